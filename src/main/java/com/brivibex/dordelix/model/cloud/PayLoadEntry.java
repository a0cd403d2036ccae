/*
 * One time-bucketed record inside a PayLoad, holding an optional shelf id, a UTC period timestamp,
 * markers, a count, a data string and a UTC offset. shelfId is an Integer, so it can be null,
 * while count and utcOffSet default to zero.
 */
package com.brivibex.dordelix.model.cloud;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class PayLoadEntry {
	private Integer shelfId;
	private Date periodTimeUTC;
	private PayLoadMarkers markers;
	private int count;
	private String data;
	private int utcOffSet;

	public int getCount() {
		return count;
	}

	public String getData() {
		return data;
	}

	public PayLoadMarkers getMarkers() {
		return markers;
	}

	
    /**
     * Jackson writes and parses the period as a string with millisecond precision in GMT, whatever
     * the device's time zone; the setter carries the same format so both directions agree.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
	public Date getPeriodTimeUTC() {
		return periodTimeUTC;
	}

	public Integer getShelfId() {
		return shelfId;
	}

	public int getUtcOffSet() {
		return utcOffSet;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMarkers(PayLoadMarkers markers) {
		this.markers = markers;
	}

    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
	public void setPeriodTimeUTC(Date periodTimeUTC) {
		this.periodTimeUTC = periodTimeUTC;
	}

	public void setShelfId(Integer shelfId) {
		this.shelfId = shelfId;
	}

	public void setUtcOffSet(int utcOffSet) {
		this.utcOffSet = utcOffSet;
	}
}
