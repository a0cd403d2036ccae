package com.brivibex.dordelix.utils;

import org.apache.commons.lang3.StringUtils;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * True when the text is not empty and holds only ASCII letters and digits.
     */
    public static boolean matchesLetterOrDigit(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    /**
     * Pads on the left with padChar up to length; longer text is returned as it is.
     */
    public static String padStart(String text, int length, char padChar) {
        return StringUtils.leftPad(text, length, padChar);
    }

    /**
     * The first maxLength characters; null stays null.
     */
    public static String truncateToLength(String text, int maxLength) {
        return StringUtils.left(text, maxLength);
    }

    /**
     * Keeps only the printable ASCII characters, dropping whitespace, control characters (such as
     * NUL padding) and anything outside the 128 ASCII codes.
     */
    public static String ASCII_128_NO_WHITESPACES(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > ' ' && c < 127) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
