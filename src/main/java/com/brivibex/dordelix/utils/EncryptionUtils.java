/*
 * Encrypts and decrypts strings and streams with AES/CBC/PKCS5Padding under a password. Each
 * encryption draws a random 32-byte salt and a 16-byte IV, derives the key from the salt through
 * deriveKey, and writes salt then IV ahead of the ciphertext. The decrypt methods read that same
 * header back, so encrypted output only opens with the matching decrypt and the same password.
 * sha1 is a separate hex digest helper.
 */
package com.brivibex.dordelix.utils;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    /**
     * PBKDF2 with HMAC-SHA1, 100 iterations and the given salt yields 256 bits, which are
     * rewrapped as an AES key; the same salt and password always give the same key. Failures
     * become RuntimeException.
     */
    private static SecretKey deriveKey(final byte[] salt, String keyString) {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            final KeySpec spec = new PBEKeySpec(keyString.toCharArray(), salt, 100, 256);
            final SecretKey key = factory.generateSecret(spec);
            return new SecretKeySpec(key.getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static InputStream decrypt(InputStream in, String keyString) {
        return decrypt(in, keyString, true);
    }

    /**
     * The salt and IV are written to out in the clear before the cipher stream is returned. The
     * caller must close the returned stream so that the final padded block is written.
     */
    public static OutputStream encrypt(OutputStream out, final String keyString) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final SecureRandom random = new SecureRandom();

            final byte[] salt = new byte[32];
            random.nextBytes(salt);
            final SecretKey key = deriveKey(salt, keyString);

            final byte[] iv = new byte[16];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            out.write(salt);
            out.write(iv);

            return new CipherOutputStream(out, cipher);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hashes the bytes of input in the platform default charset and formats each digest byte as
     * two lowercase hex digits, giving 40 characters; a byte of -1 becomes "ff".
     */
    public static String sha1(String input) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            final byte[] rawResult = messageDigest.digest(input.getBytes());

            final StringBuilder builder = new StringBuilder(40);
            for (byte b : rawResult) {
                builder.append(String.format("%02x", b & 0xff));
            }

            return builder.toString();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException();
        }
    }

    /**
     * When throwErrorOnFailure is false, setup errors return null instead of throwing.
     */
    public static InputStream decrypt(InputStream in, String keyString, boolean throwErrorOnFailure) {
        try {
            byte[] salt = new byte[32], iv = new byte[16];

            try {
                // DataInputStream does not buffer, so each wrapper consumes only its 32 or 16
                // bytes and the cipher stream begins right at the ciphertext.
                new DataInputStream(in).readFully(salt);
                new DataInputStream(in).readFully(iv);
            } catch (EOFException e) {
                // A stream shorter than the header is left to fail when read.
            }

            final SecretKey key = deriveKey(salt, keyString);
            final IvParameterSpec spec = new IvParameterSpec(iv);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            return new CipherInputStream(in, cipher);
        } catch (IOException | GeneralSecurityException e) {
            if (throwErrorOnFailure) {
                throw new RuntimeException(e);
            } else {
                return null;
            }
        }
    }

    /**
     * Expects Base64 of salt, IV and ciphertext laid out as encrypt(String, String) builds them. A
     * wrong password usually fails padding in doFinal and surfaces as RuntimeException. The text
     * is decoded with the platform default charset, which matches encrypt.
     */
    public static String decrypt(String cipherText, String keyString) {
        final byte[] cipherData = Base64.decode(cipherText, Base64.NO_WRAP);
        final byte[] salt = Arrays.copyOfRange(cipherData, 0, 32);
        final byte[] iv = Arrays.copyOfRange(cipherData, 32, 32 + 16);
        final byte[] cipherBytes = Arrays.copyOfRange(cipherData, 32 + 16, cipherData.length);
        final SecretKey key = deriveKey(salt, keyString);

        final IvParameterSpec spec = new IvParameterSpec(iv);

        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            final byte[] plainText = cipher.doFinal(cipherBytes);
            return new String(plainText);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException();
        }
    }

    public static String encrypt(String input, final String keyString) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final SecureRandom random = new SecureRandom();

            final byte[] salt = new byte[32];
            random.nextBytes(salt);
            final SecretKey key = deriveKey(salt, keyString);

            final byte[] iv = new byte[16];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] cipherBytes = cipher.doFinal(input.getBytes());

            // Layout example: 5 input bytes pad to one 16-byte block, so combined is 32 + 16 + 16
            // = 64 bytes and the Base64 text is 88 characters long.
            final byte[] combined = new byte[32 + 16 + cipherBytes.length];
            System.arraycopy(salt, 0, combined, 0, salt.length);
            System.arraycopy(iv, 0, combined, salt.length, iv.length);
            System.arraycopy(cipherBytes, 0, combined, iv.length + salt.length, cipherBytes.length);

            final String cipherText = Base64.encodeToString(combined, Base64.NO_WRAP);
            return cipherText;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

}
