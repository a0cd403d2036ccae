/*
 * Keeps one LocationEventCache per process, built lazily from the first context passed in and
 * stored with CacheEncoding.NONE under the name from STORAGE_LOCATION_EVENTS_FILENAME; contexts
 * passed later are ignored.
 */
package com.brivibex.dordelix.location;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.location.LocationEvents;

/**
 * Persistent cache of {@link LocationEvents}.
 */
public class LocationEventCache extends BasicCache<LocationEvents> {

	private static LocationEventCache instance;

	private LocationEventCache(final Context appContext) {
		super(appContext, appContext.getString(R.string.STORAGE_LOCATION_EVENTS_FILENAME), CacheEncoding.NONE);
	}

	public static synchronized LocationEventCache getInstance(final Context context) {
		if (instance == null) {
			instance = new LocationEventCache(context);
		}
		return instance;
	}
}
