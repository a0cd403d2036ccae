package com.melreTia.common;

/**
 * One parameter row (name and value) of a sectioned event/alarm list.
 */
public class EventAlarmChangeModel implements Item {

    private final String title;
    private final String value;

    public EventAlarmChangeModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
