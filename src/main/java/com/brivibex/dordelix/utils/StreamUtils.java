package com.brivibex.dordelix.utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Fills the whole buffer; throws EOFException when the stream ends first.
     */
    public static void readFully(InputStream input, byte[] buffer) throws IOException {
        IOUtils.readFully(input, buffer);
    }

    /**
     * Skips exactly count bytes; throws EOFException when the stream ends first.
     */
    public static void skipFully(InputStream input, long count) throws IOException {
        IOUtils.skipFully(input, count);
    }
}
