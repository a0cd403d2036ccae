/*
 * Wraps a value with a creation timestamp and a lifetime in milliseconds. getValue returns null
 * once the lifetime has passed, while lastKnownValue keeps the latest non-null value whether or
 * not it has expired. Static helpers read from a wrapper that may be null and fall back to null, 0
 * or a default. For parcels, the two longs are written first and then both values wrapped through
 * Parceler, and the parcel constructor reads them back in that same order.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.Parcels;

public class ExpiringData<T> implements Parcelable {
    public static final Creator<ExpiringData> CREATOR = new Creator<ExpiringData>() {
        @Override
        public ExpiringData createFromParcel(Parcel in) {
            return new ExpiringData(in);
        }

        @Override
        public ExpiringData[] newArray(int size) {
            return new ExpiringData[size];
        }
    };
    private long timestamp;
    private long expirationDuration;
    private T value;
    /**
     * Updated by setValue only for non-null values, so it survives both expiry and setValue(null).
     */
    private T lastKnownValue;

    public ExpiringData() {
    }

    /**
     * Stamps the current wall-clock time. For example, a duration of 5000 makes the value expire 5
     * seconds after this call.
     */
    public static <T> ExpiringData<T> create(T value, long duration) {
        final ExpiringData<T> expiringData = new ExpiringData<>();
        expiringData.setTimestamp(System.currentTimeMillis());
        expiringData.setExpirationDuration(duration);
        expiringData.setValue(value);
        return expiringData;
    }

    /**
     * A null wrapper gives 0, a time that is already in the past.
     */
    public static <T> long getExpirationTimestampSafely(ExpiringData<T> data) {
        if (data != null) {
            return data.getTimestamp() + data.getExpirationDuration();
        } else {
            return 0;
        }
    }

    public static <T> T getValueSafely(ExpiringData<T> expiringData) {
        if (expiringData != null) {
            return expiringData.getValue();
        } else {
            return null;
        }
    }

    /**
     * Returns the default both for a null wrapper and for a value that is expired or null.
     */
    public static <T> T getValueSafely(ExpiringData<T> expiringData, T defaultValue) {
        if (expiringData != null && expiringData.getValue() != null) {
            return expiringData.getValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * The null check comes before unboxing, so an expired or missing Boolean yields the default
     * instead of throwing.
     */
    public static boolean getValueSafely(ExpiringData<Boolean> expiringData, boolean defaultValue) {
        if (expiringData != null && expiringData.getValue() != null) {
            return expiringData.getValue();
        } else {
            return defaultValue;
        }
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public T getLastKnownValue() {
        return lastKnownValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getValue() {
        final long now = System.currentTimeMillis();
        // The comparison is strict, so at exactly timestamp + duration the value counts as
        // expired. With the creation time as the timestamp, a duration of 0 or less expires at
        // once.
        if (timestamp + expirationDuration > now) {
            return value;
        } else {
            return null;
        }
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public void setLastKnownValue(T lastKnownValue) {
        this.lastKnownValue = lastKnownValue;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(T value) {
        this.value = value;
        if (value != null) {
            lastKnownValue = value;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeLong(expirationDuration);

        // Each value goes through Parcels.wrap so that Parceler can write it. The parcel
        // constructor must unwrap the values in this same order.
        dest.writeParcelable(Parcels.wrap(value), 0);
        dest.writeParcelable(Parcels.wrap(lastKnownValue), 0);
    }

    protected ExpiringData(Parcel in) {
        timestamp = in.readLong();
        expirationDuration = in.readLong();

        value = Parcels.unwrap(in.readParcelable(ExpiringData.class.getClassLoader()));
        lastKnownValue = Parcels.unwrap(in.readParcelable(ExpiringData.class.getClassLoader()));
    }
}
