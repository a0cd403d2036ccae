/*
 * Equality and hashing delegated to java.util.Objects, both tolerant of null.
 */
package com.brivibex.dordelix.utils;

import java.util.Objects;

public final class ObjectHelper {

    private ObjectHelper() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * The hash depends on argument order.
     */
    public static int hashCode(Object... values) {
        return Objects.hash(values);
    }
}
