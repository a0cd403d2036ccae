/*
 * Replaces a null list with a new empty ArrayList; a non-null list is returned as it is.
 */
package com.brivibex.dordelix.utils;

import java.util.ArrayList;
import java.util.List;

public final class AssertionUtils {

    private AssertionUtils() {   }

    public static <T> List<T> assertNonNullList(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
