package com.melreTia.common;

/**
 * Section header row of a sectioned list.
 */
public class HeaderSection implements Item {

    private final String title;

    public HeaderSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
