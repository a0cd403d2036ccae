/*
 * Static helpers for sorting, grouping, filtering, mapping and splitting collections, and for
 * boxing byte arrays. The two sort methods share private compare helpers that put nulls first and
 * only then consult the comparators or extracted keys. FilterFunction and TransformFunction are
 * the callbacks most methods take.
 */
package com.brivibex.dordelix.utils;

import com.brivibex.dordelix.utils.function.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CollectionsUtils {

    private CollectionsUtils() { }

    /**
     * Sorts a copy, so the input is untouched. Comparators run in iteration order and the first
     * non-zero result decides; because Collections.sort is stable, complete ties keep their input
     * order. The result is unmodifiable.
     */
    public static <T> List<T> compoundSort(Collection<T> collection, final Collection<Comparator<T>> comparators) {
        List<T> sortedList = new ArrayList<>(collection);
        Collections.sort(sortedList, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return compareByComparators(comparators, o1, o2);
            }
        });
        return Collections.unmodifiableList(sortedList);
    }

    /**
     * Sums the lengths first so one array is allocated, then copies each piece at a running
     * offset: {1,2} and {3} give length 3, with {3} placed at index 2.
     */
    public static byte[] concatByteArrays(byte[]... byteArrays) {
        int length = 0;
        for (byte[] byteArray : byteArrays) {
            length += byteArray.length;
        }

        byte[] result = new byte[length];
        int startIndex = 0;
        for (byte[] byteArray : byteArrays) {
            System.arraycopy(byteArray, 0, result, startIndex, byteArray.length);
            startIndex += byteArray.length;
        }
        return result;
    }

    public static List<Byte> convertByteArrayToList(byte[] array) {
        List<Byte> list = new LinkedList<>();

        for (byte b : array) {
            list.add(b);
        }

        return list;
    }

    /**
     * Groups non-null values by their extracted key and creates each list when its key first
     * appears; null values are skipped. The outer map is unmodifiable, but the lists inside it are
     * not.
     */
    public static <KEY, VALUE> Map<KEY, List<VALUE>> createMultimap(Collection<VALUE> collection, TransformFunction<VALUE, KEY> keyExtractor) {
        final Map<KEY, List<VALUE>> map = new HashMap<>();
        for (VALUE value : collection) {
            if (value != null) {
                final KEY key = keyExtractor.transform(value);
                List<VALUE> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(key, list);
                }

                list.add(value);
            }
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * Null elements are skipped before the checker runs, so the checker never receives null.
     */
    public static <T> T firstOrNull(Collection<T> collection, FilterFunction<T> checker) {
        for (T t : collection) {
            if (t != null && checker.filter(t)) {
                return t;
            }
        }
        return null;
    }

    public static <T> T firstOrNull(final List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * The consumer is checked before iterating, so a null consumer fails even for an empty list.
     */
    public static <T> void forEach(List<T> list, Consumer<? super T> consumer) {
        Objects.requireNonNull(consumer);
        for (T item : list) {
            consumer.accept(item);
        }
    }

    /**
     * Null elements are dropped whatever the filter would say, and the result is a new list.
     */
    public static <T> List<T> filter(Collection<T> list, FilterFunction<T> filterFunction) {
        List<T> result = new ArrayList<>();
        for (T t : list) {
            if (t != null && filterFunction.filter(t)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * A null list maps to null rather than to an empty list, and null elements are passed to the
     * transform.
     */
    public static <T, S> List<S> map(List<T> list, TransformFunction<T, S> transformFunction) {
        if (list == null) {
            return null;
        }

        List<S> result = new ArrayList<>();
        for (T t : list) {
            result.add(transformFunction.transform(t));
        }
        return result;
    }

    /**
     * Sorts a copy by one extracted Comparable key, with null elements first, into an unmodifiable
     * list; the extracted keys themselves are not null-checked.
     */
    public static <T, COMPARABLE extends Comparable<COMPARABLE>> List<T> naturalSort(Collection<T> collection, final TransformFunction<T, COMPARABLE> comparableExtractor) {
        List<T> sortedList = new ArrayList<>(collection);
        Collections.sort(sortedList, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return compareByTransform(comparableExtractor, o1, o2);
            }
        });
        return Collections.unmodifiableList(sortedList);
    }

    /**
     * Splits the list into consecutive sublist views of at most n elements: size 5 with n 2 gives
     * [0,2), [2,4) and [4,5). As views, they reflect later changes to the list and become invalid
     * once its size changes.
     */
    public static <E> List<List<E>> partition(int n, List<E> list) {
        final List<List<E>> partitions = new LinkedList<>();

        for (int i = 0; i < list.size(); i += n) {
            partitions.add(
                    list.subList(i, Math.min(i + n, list.size()))
            );
        }

        return partitions;
    }

    /**
     * Replaces only the first element the filter accepts and appends otherwise; unlike filter, the
     * function here can receive null elements.
     */
    public static <T> void replaceIfOrAdd(List<T> list, FilterFunction<T> filterFunction, T newValue) {
        for (int i = 0; i < list.size(); i++) {
            if (filterFunction.filter(list.get(i))) {
                list.set(i, newValue);
                return;
            }
        }

        list.add(newValue);
    }

    /**
     * Writes the pair in both directions so that either map can look up the other side.
     */
    public static <T, S> void safeBiMapPut(Map<T, S> map, Map<S, T> reverse, T newKey, S newValue) {
        map.put(newKey, newValue);
        reverse.put(newValue, newKey);
    }

    /**
     * Creates the key's list on first use and then appends, so duplicate values are kept.
     */
    public static <KEY, VALUE> void safeMultimapPut(Map<KEY, List<VALUE>> map, KEY key, VALUE value) {
        List<VALUE> list = map.get(key);

        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }

        list.add(value);
    }

    public static Byte[] toObjects(byte[] bytesPrim) {
        final Byte[] bytes = new Byte[bytesPrim.length];

        for (int i = 0, len = bytesPrim.length; i < len; i++) {
            bytes[i] = bytesPrim[i];
        }

        return bytes;
    }

    /**
     * A null array gives an empty array, and a null element throws NullPointerException when
     * unboxed.
     */
    public static byte[] toPrimitives(Byte[] bytesObject) {
        if (bytesObject == null) {
            return new byte[0];
        }

        final byte[] bytes = new byte[bytesObject.length];

        for (int i = 0; i < bytesObject.length; i++) {
            bytes[i] = bytesObject[i];
        }

        return bytes;
    }

    /**
     * Nulls sort before non-null objects. Otherwise the extracted keys are compared through an
     * unchecked Comparable cast.
     */
    private static <E, T> int compareByTransform(TransformFunction<E, T> comparableExtractor, E object1, E object2) {
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 == null) {
            return -1;
        }
        if (object2 == null) {
            return 1;
        }
        T comparable1 = comparableExtractor.transform(object1);
        T comparable2 = comparableExtractor.transform(object2);
        return ((Comparable<T>) comparable1).compareTo(comparable2);
    }

    private static <T> int compareByComparators(Collection<Comparator<T>> comparators, T object1, T object2) {
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 == null) {
            return -1;
        }
        if (object2 == null) {
            return 1;
        }
        for (Comparator<T> comparator : comparators) {
            int compare = comparator.compare(object1, object2);
            if (compare != 0) {
                return compare;
            }
        }

        return 0;
    }

    public interface FilterFunction<VALUE> {
        boolean filter(VALUE value);
    }

    public interface TransformFunction<VALUE, RESULT> {
        RESULT transform(VALUE value);
    }
}
