/*
 * Wraps an Iterable so elements can be filtered in a chain and then collected. Each filter call
 * copies the matches into a new list and wraps that list, so later steps never touch the original
 * iterable. Two static array helpers sit beside the wrapper.
 */
package com.brivibex.dordelix.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArraysHelper<T> {

    private final Iterable<T> iterable;

    private ArraysHelper(Iterable<T> iterable) {
        this.iterable = iterable;
    }

    private static <T> List<T> collectMatching(Iterable<T> iterable, Prediction<T> predicate) {
        final List<T> result = new ArrayList<>();
        for (T t : iterable) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }

        return result;
    }

    /**
     * Returns a new array one slot longer with e in the last slot, leaving the input unchanged; a
     * length-2 input gives a length-3 copy with e at index 2.
     */
    public static <T> T[] concat(T[] arrays, final T e) {
        T[] copiedArray = Arrays.copyOf(arrays, arrays.length + 1);
        copiedArray[arrays.length] = e;
        return copiedArray;
    }

    /**
     * A null array counts as empty and yields false.
     */
    public static boolean containsInt(final int[] array, final int i) {
        if (array != null) {
            for (int element : array) {
                if (element == i) {
                    return true;
                }
            }
        }

        return false;
    }

    public static <T> ArraysHelper<T> from(Iterable<T> iterable) {
        return new ArraysHelper<>(iterable);
    }

    public final ArraysHelper<T> filter(Prediction<T> predicate) {
        return from(collectMatching(iterable, predicate));
    }

    public final List<T> toList() {
        final List<T> result = new ArrayList<>();
        for (T t : iterable) {
            result.add(t);
        }

        return result;
    }
}
