/*
 * Each method delegates to the wrapped platform range, and results that are ranges are wrapped
 * again.
 */
package com.brivibex.dordelix.utils;

/**
 * An immutable closed range [lower, upper]. It follows android.util.Range, which does the work.
 */
public final class Range<T extends Comparable<? super T>> {
    private final android.util.Range<T> range;

    public Range(T lower, T upper) {
        // The platform constructor throws when either bound is null or lower is greater than
        // upper.
        this(new android.util.Range<>(lower, upper));
    }

    private Range(android.util.Range<T> range) {
        this.range = range;
    }

    public static <T extends Comparable<? super T>> Range<T> create(T lower, T upper) {
        return new Range<>(lower, upper);
    }

    public T getLower() {
        return range.getLower();
    }

    public T getUpper() {
        return range.getUpper();
    }

    public boolean contains(T value) {
        return range.contains(value);
    }

    /**
     * True when other lies wholly inside this range; shared end points count.
     */
    public boolean contains(Range<T> other) {
        return range.contains(other.range);
    }

    /**
     * The smallest range that holds both this range and the other.
     */
    public Range<T> extend(Range<T> other) {
        // For [1, 3] and [5, 8] this gives [1, 8], gap included.
        return new Range<>(range.extend(other.range));
    }

    @Override
    public boolean equals(Object obj) {
        // Ranges with equal bounds are equal whatever created them.
        return obj instanceof Range && range.equals(((Range<?>) obj).range);
    }

    @Override
    public int hashCode() {
        return range.hashCode();
    }

    @Override
    public String toString() {
        return range.toString();
    }
}
