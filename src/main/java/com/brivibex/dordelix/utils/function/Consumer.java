/*
 * An action run on one value, returning nothing.
 */
package com.brivibex.dordelix.utils.function;

public interface Consumer<T> {
    void accept(T t);
}
