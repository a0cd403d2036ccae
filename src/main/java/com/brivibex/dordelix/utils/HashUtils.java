package com.brivibex.dordelix.utils;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.ByteBuffer;

public final class HashUtils {

    private HashUtils() {
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String value) {
        return DigestUtils.md5Hex(value);
    }

    /**
     * The first four bytes of the MD5, read big-endian; may be negative.
     */
    public static int md5AsInt(String value) {
        return ByteBuffer.wrap(DigestUtils.md5(value)).getInt();
    }

    /**
     * A 128-bit hash of the number, as 32 hex characters.
     */
    public static String hash128(long value) {
        return md5(String.valueOf(value));
    }
}
