package com.brivibex.dordelix.utils;

import java.util.ArrayList;
import java.util.Arrays;

public final class ListHelper {

    private ListHelper() {
    }

    /**
     * A new mutable list holding the given items in order.
     */
    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
