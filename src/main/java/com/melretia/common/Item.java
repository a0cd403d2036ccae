package com.melreTia.common;

/**
 * One row of a sectioned list: a section header or an entry.
 */
public interface Item {

    boolean isSection();
}
