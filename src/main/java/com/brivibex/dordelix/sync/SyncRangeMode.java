/*
 * An immutable sync range made of a type, a span and a unit. REGULAR carries a zero span and a
 * null unit, FULL covers 30 days, and any other span is built through the public constructor.
 */
package com.brivibex.dordelix.sync;

import java.util.concurrent.TimeUnit;

public class SyncRangeMode {
    /**
     * A caller reading getTimeUnit on REGULAR gets null.
     */
    public static final SyncRangeMode REGULAR = new SyncRangeMode(Type.REGULAR, 0, null);
    public static final SyncRangeMode FULL = new SyncRangeMode(Type.FULL, 30, TimeUnit.DAYS);

    private final Type type;
    private final int timeSpan;
    private final TimeUnit timeUnit;

    public SyncRangeMode(Type type, int timeSpan, TimeUnit timeUnit) {
        this.type = type;
        this.timeSpan = timeSpan;
        this.timeUnit = timeUnit;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        REGULAR, FULL, TIME_SPAN,
    }
}
