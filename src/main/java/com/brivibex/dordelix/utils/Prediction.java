/*
 * A test on one value, returning true when it matches.
 */
package com.brivibex.dordelix.utils;

public interface Prediction<T> {
    boolean apply(T t);
}
