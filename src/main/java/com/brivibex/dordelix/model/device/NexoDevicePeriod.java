/*
 * Keeps a device's period counter together with the time it was read, and turns other counter
 * values back into wall-clock dates. Each counter step costs 2 * 60 seconds, and the hourly form
 * treats 30 steps as one index. The counters wrap at thresholds read from app integer resources,
 * so every conversion needs a Context. A counter value above the current one is taken to come from
 * before a wrap.
 */
package com.brivibex.dordelix.model.device;

import android.content.Context;
import android.content.res.Resources;

import com.brivibex.dordelix.engine.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * DTO class for device period.
 */
@Parcel(Parcel.Serialization.BEAN)
public class NexoDevicePeriod {

    /**
     * Placeholder with zero counters and the epoch as its read time.
     */
    public static NexoDevicePeriod UNKNOWN_DEVICE_PERIOD =
            new NexoDevicePeriod(0, 0, new Date(0));

    private int mPeriod;
    private int mHourlyPeriod;
    private Date mPeriodObtained;

    public NexoDevicePeriod() {
    }

    /**
     * Counts back from the read time, subtracting the period taken modulo the threshold from
     * mPeriod at 120 seconds per step. Example with threshold 1000 and mPeriod 10: period 4 gives
     * 6 steps, or 720 s earlier. Period 995 exceeds 10, so it counts as wrapped, giving 10 - (995
     * - 1000) = 15 steps, or 1800 s earlier.
     */
    public Date computeDateTimeForPeriod2Min(Context context, int period) {
        final Resources resources = context.getResources();
        final int rollOverThreshold = resources.
                getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        final int strippedPeriod = period % rollOverThreshold;

        final int elapsedPeriod;
        if (strippedPeriod > mPeriod) {
            // device counter has rolled over
            elapsedPeriod = ((mPeriod - (strippedPeriod - rollOverThreshold)) * 2) * 60;
        } else {
            elapsedPeriod = (mPeriod - strippedPeriod) * 2 * 60;
        }
        // mPeriodObtained must be set, because a null read time fails here. The 1000L factor moves
        // the product into long arithmetic.
        return new Date(mPeriodObtained.getTime() - elapsedPeriod * 1000L);
    }

    /**
     * Works like the two-minute version, but period is an hour index compared with mPeriod / 30,
     * and each hour is subtracted as 30 steps. Example: mPeriod 95 gives index 3, so period 2 is
     * not wrapped and the elapsed time is (95 - 60) * 120 = 4200 s, which is 70 minutes.
     */
    public Date computeDateTimeForPeriodHourly(Context context, int period) {
        final Resources resources = context.getResources();
        final int rollOverThreshold = resources.
                getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);
        final int strippedPeriod = period % rollOverThreshold;

        final int elapsedPeriod;
        if (strippedPeriod > mPeriod / 30) {
            // device counter has rolled over
            elapsedPeriod = ((mPeriod - ((strippedPeriod - rollOverThreshold) * 30)) * 2) * 60;
        } else {
            elapsedPeriod = ((mPeriod - (strippedPeriod * 30)) * 2) * 60;
        }
        return new Date(mPeriodObtained.getTime() - elapsedPeriod * 1000L);
    }

    /**
     * A null list gives an empty list; otherwise there is one date per entry, in input order.
     */
    public List<Date> computeDateTimeForPeriod2Min(Context context, List<Integer> periodList) {
        final List<Date> dateList = new ArrayList<>();
        if (periodList != null) {
            for (int period : periodList) {
                dateList.add(computeDateTimeForPeriod2Min(context, period));
            }
        }
        return dateList;
    }

    public List<Date> computeDateTimeForPeriodHourly(Context context, List<Integer> periodList) {
        final List<Date> dateList = new ArrayList<>();
        if (periodList != null) {
            for (int period : periodList) {
                dateList.add(computeDateTimeForPeriodHourly(context, period));
            }
        }
        return dateList;
    }

    /**
     * Inverse of computeDateTimeForPeriodHourly().
     */
    public int computeHourlyPeriodForDateTime(Context context, Date dateTime) {
        // Counts whole hours from dateTime up to the read time with truncating division, then
        // subtracts them from the current index mPeriod / 30. Example: with mPeriod 95 (index 3),
        // a time 70 minutes before the read time gives 1 hour and so index 2, which maps back to
        // the date in the hourly example above. A time 5 hours earlier gives -2, which is then
        // raised by the threshold.
        final Resources resources = context.getResources();
        final int rollOverThreshold = resources.
                getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);

        int result;
        long t0 = mPeriodObtained.getTime();
        long tx = dateTime.getTime();

        long secondsDifference = (t0 - tx) / 1000;
        long hoursDifference = secondsDifference / (60 * 60);

        result = mPeriod / 30 - (int) hoursDifference;

        if (result < 0) {
            // device has rolled over
            result += rollOverThreshold;
        }

        return result;
    }

    public int getHourlyPeriod() {
        return mHourlyPeriod;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public Date getPeriodObtained() {
        return mPeriodObtained;
    }

    public void setHourlyPeriod(int hourlyPeriod) {
        mHourlyPeriod = hourlyPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public void setPeriodObtained(Date periodObtained) {
        mPeriodObtained = periodObtained;
    }

    /**
     * Unlike the empty constructor, this one sets the read time, which every conversion method
     * needs.
     */
    public NexoDevicePeriod(int period, int hourlyPeriod, Date periodObtained) {
        mPeriod = period;
        mHourlyPeriod = hourlyPeriod;
        mPeriodObtained = periodObtained;
    }

}
