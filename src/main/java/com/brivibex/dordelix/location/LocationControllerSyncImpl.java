/*
 * Pairs signal-strength (RSSI) readings of devices with location fixes that are close in time,
 * keeps the best-scoring pair per device in the persistent LocationEventCache, and passes new best
 * pairs to a LocationDataSender. An unblocked reading above minRssi is buffered and marks the
 * device's first sighting. It also starts updates through either the fused provider or
 * LocationManager, and the fixes they deliver are buffered too. A throttled save task, and a
 * delayed stop task that each new reading pushes back, merge the buffers into the cache, rescore,
 * send and prune. eventsLock guards the buffers and the stopExecutor monitor guards the client and
 * stop task; where both are held, eventsLock is taken first.
 */
package com.brivibex.dordelix.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.brivibex.dordelix.core.JsonMapperProvider;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.LocationEvents;
import com.brivibex.dordelix.model.location.LocationGeoEvent;
import com.brivibex.dordelix.model.location.LocationRSSIEvent;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.utils.ArraysHelper;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.DateFormatter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationControllerSyncImpl implements LocationControllerSync {

	private final Context appContext;
	private final LocationDataSender dataSender;
	/**
	 * Minutes after a device's first sighting during which its readings are still processed; also
	 * subtracted from expirationMinutes to get how long raw events and scores are kept.
	 */
	private final int maxProcessingMinutes;
	private final int expirationMinutes;
	/**
	 * Scores below this count as accurate enough to stop collecting for a device; lower scores are
	 * better, since computeScore sums normalized distances.
	 */
	private final float maxScore;
	/**
	 * Largest gap, in seconds, between an RSSI reading and a fix that can still be paired.
	 */
	private final int maxTimeDifferenceSeconds;
	private final int maxAccuracy;
	private final int minRssi;

	private GoogleApiClient apiClient;

	/**
	 * In-memory buffers of readings not yet merged into the cache; guarded by eventsLock and
	 * emptied by flushPendingEvents.
	 */
	private List<LocationGeoEvent> geoEvents = new ArrayList<>();
	private List<LocationRSSIEvent> rssiEvents = new ArrayList<>();

	private final ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * True while a flush is scheduled on saveExecutor, so a burst of readings schedules one flush
	 * rather than one each.
	 */
	private final AtomicBoolean savePending = new AtomicBoolean(false);
	private final Object eventsLock = new Object();

	/**
	 * Runs the delayed stopAndFlush; its monitor also guards apiClient and stopTask.
	 */
	private final ScheduledExecutorService stopExecutor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> stopTask;
	private LocationCallback fusedCallback = new LocationCallback() {

		private void dispatchLocations(LocationResult result) {
			for (Location loc : result.getLocations()) {
				recordLocation(loc);
			}
		}

		@Override
		public void onLocationResult(final LocationResult result) {
			// Moves the batch off the main looper, where updates are delivered, onto the request
			// executor before scoring runs.
			RequestManager.getInstance().getRequestExecutor().execute(() -> dispatchLocations(result));
		}
	};
	private LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			// Runs on the main looper the listener is registered with.
			recordLocation(location);
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onProviderDisabled(final String provider) {
		}
	};

	LocationControllerSyncImpl(final Context context, final LocationDataSender dataSender) {
		// Keeping the application context avoids holding on to a shorter-lived context.
		appContext = context.getApplicationContext();
		this.dataSender = dataSender;
		this.maxTimeDifferenceSeconds = getResources().getInteger(R.integer.CONFIG_LOCATION_MAX_TIME_DIFFERENCE_SECONDS);
		this.maxAccuracy = getResources().getInteger(R.integer.CONFIG_LOCATION_MAX_ACCURACY);
		this.minRssi = getResources().getInteger(R.integer.CONFIG_LOCATION_MIN_RSSI);
		this.maxProcessingMinutes = getResources().getInteger(R.integer.CONFIG_LOCATION_DATA_MAX_PROCESSING_TIME_MINUTES);
		this.expirationMinutes = getResources().getInteger(R.integer.CONFIG_LOCATION_DATA_EXPIRATION_TIME_MINUTES);
		// getFraction with base 1 returns the resource value unscaled.
		this.maxScore = getResources().getFraction(R.fraction.CONFIG_LOCATION_ACCURATE_LOCATION_MAX_SCORE, 1, 1);
	}

	private Context getAppContext() {
		return appContext;
	}

	private Resources getResources() {
		return appContext.getResources();
	}

	private void onSaveTimeout() {
		// Cleared before the flush, so a reading that arrives during it can schedule a new flush.
		savePending.set(false);
		flushPendingEvents(false);
	}

	private void stopAndFlush() {
		// An interrupt from scheduleStop means a newer start replaced this stop; stop*Updates then
		// skip unregistering. The flush and clear still run.
		// eventsLock is taken before stopExecutor, the same order as addRssiEvent.
		synchronized (eventsLock) {
			synchronized (stopExecutor) {
				stopLocationUpdates();
				flushPendingEvents(true);
				clearEvents();
			}
		}
	}

	private void saveEventsIfChanged() {
		// Used for blocked readings: nothing new is buffered, but expired data is still pruned,
		// and the cache is written back only if something was removed.
		LocationEvents locationEvents = LocationEventCache.getInstance(getAppContext()).getAndLock();
		boolean greatestScore = LocationControllerSyncImpl.this.pruneExpiredEvents(locationEvents);
		if (greatestScore) {
			LocationEventCache.getInstance(getAppContext()).setAndUnlock(locationEvents);
			LocationEventCache.getInstance(getAppContext()).save();
		} else {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	private void scheduleSave() {
		if (savePending.compareAndSet(false, true)) {

			// Readings that arrive within the throttling delay are flushed together.
			saveExecutor.schedule(() -> onSaveTimeout(), getResources().getInteger(R.integer.CONFIG_LOCATION_EVENTS_SAVE_THROTTLING_SECONDS), TimeUnit.SECONDS);
		}
	}

	private void scheduleStop() {
		synchronized (stopExecutor) {
			// Each start pushes the stop back, so updates keep running until
			// CONFIG_LOCATION_STOP_UPDATES_SECONDS after the latest unblocked reading.
			if (stopTask != null) {
				stopTask.cancel(true);
			}
			stopTask = stopExecutor.schedule(() -> stopAndFlush(), getResources().getInteger(R.integer.CONFIG_LOCATION_STOP_UPDATES_SECONDS), TimeUnit.SECONDS);
		}
	}

	private void startLocationUpdates() {
		if (LocationControllerProvider.getInstance(appContext).isUsingNativeLocationApi()) {
			startPlatformUpdates();
		} else {
			startFusedUpdates();
		}
	}

	private void startFusedUpdates() {
		synchronized (stopExecutor) {
			// A client is built only when none exists or the last one is neither connected nor
			// connecting, so repeated readings reuse running updates.
			if (apiClient == null || (!apiClient.isConnected() && !apiClient.isConnecting())) {
				// Sends any unsent best scores before a new session starts collecting.
				sendAndSave(false);
				apiClient = new GoogleApiClient.Builder(getAppContext()).addApi(LocationServices.API).build();
				// blockingConnect blocks the calling thread until the connection resolves, and
				// both eventsLock and this monitor are held meanwhile.
				ConnectionResult result = apiClient.blockingConnect();
				if (result.isSuccess()) {
					LocationRequest request = new LocationRequest();
					request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					// Config seconds times 1000 gives the interval in milliseconds.
					request.setInterval(getResources().getInteger(R.integer.CONFIG_LOCATION_GEO_EVENTS_INTERVAL_SECONDS) * 1000);
					FusedLocationProviderClient lpc = LocationServices.getFusedLocationProviderClient(getAppContext());
					lpc.requestLocationUpdates(request, this.fusedCallback, Looper.getMainLooper());
				} else {
					// Dropping the failed client lets the next reading try to connect again.
					apiClient = null;
				}
			}
			scheduleStop();
		}
	}

	private void startPlatformUpdates() {
		synchronized (stopExecutor) {
			sendAndSave(false);
			LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				// A missing provider makes requestLocationUpdates throw IllegalArgumentException;
				// each call is caught on its own so the other provider still registers. The
				// interval is in milliseconds and the minimum distance is in meters.
				try {
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.CONFIG_LOCATION_GEO_EVENTS_INTERVAL_SECONDS) * 1000, getResources().getInteger(R.integer.CONFIG_LOCATION_GEO_EVENTS_DISTANCE_METERS), this.platformListener, Looper.getMainLooper());
				} catch (IllegalArgumentException ignored) {
				}
				try {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.CONFIG_LOCATION_GEO_EVENTS_INTERVAL_SECONDS) * 1000, getResources().getInteger(R.integer.CONFIG_LOCATION_GEO_EVENTS_DISTANCE_METERS), this.platformListener, Looper.getMainLooper());
				} catch (IllegalArgumentException ignored) {
				}
			}
			scheduleStop();
		}
	}

	private void stopLocationUpdates() {
		if (LocationControllerProvider.getInstance(appContext).isUsingNativeLocationApi()) {
			stopPlatformUpdates();
		} else {
			stopFusedUpdates();
		}
	}

	private void stopFusedUpdates() {
		// Thread.interrupted also clears the interrupt flag before the flush and clear run.
		if (!Thread.interrupted() && apiClient != null && apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this.fusedCallback);
			apiClient.disconnect();
			apiClient = null;
		}
	}

	private void stopPlatformUpdates() {
		if (!Thread.interrupted()) {
			LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				lm.removeUpdates(this.platformListener);
			}
		}
	}

	@Override
	public ScoredLocationEvent getCurrentBestScoredLocation(final NexoIdentifier identifier) {
		// Read-only: the cache is unlocked without being written back.
		LocationEvents locationEvents = LocationEventCache.getInstance(getAppContext()).getAndLock();
		try {
			return locationEvents.getHighestScore(identifier);
		} finally {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	@Override
	public void sendLocationEvents(final boolean force) {
		synchronized (eventsLock) {
			sendAndSave(force);
		}
	}

	/**
	 * Location.getTime is epoch milliseconds, so the timestamp is comparable with RSSI timestamps.
	 */
	private void recordLocation(Location loc) {
		final LocationGeoEvent l = new LocationGeoEvent();
		l.setAccuracy(loc.getAccuracy());
		l.setLatitude(loc.getLatitude());
		l.setLongitude(loc.getLongitude());
		l.setTimestamp(new Date(loc.getTime()));
		addGeoEvent(l);
	}

	private void recordFirstSeen(NexoIdentifier nexoIdentifier) {
		LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
		// Only the first sighting is stored, so the maxProcessingMinutes window counts from it
		// even while readings keep arriving.
		if (event.getDeviceFirstSeenDate(nexoIdentifier) == null) {
			event.addDeviceFirstSeenDate(nexoIdentifier, new Date());
			LocationEventCache.getInstance(getAppContext()).setAndUnlock(event);
			LocationEventCache.getInstance(getAppContext()).save();
		} else {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	private boolean isSendBlocked(NexoIdentifier nexoIdentifier) {
		try {
			LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
			if (!DeviceInfoController.getInstance(getAppContext()).getSync().canSendLocationEvents(nexoIdentifier)) {
				return true;
			}
			Date firstSeen = event.getDeviceFirstSeenDate(nexoIdentifier);
			// Blocked once maxProcessingMinutes have passed since the first sighting; with 15
			// minutes, a device first seen 16 minutes ago is ignored until pruneExpiredFirstSeen
			// drops the date.
			if ((firstSeen != null) && (new Date()).after(new Date(firstSeen.getTime() + (maxProcessingMinutes * 60 * 1000)))) {
				return true;
			}
			// Blocked also when a stored best score is from a permitted device, is younger than
			// expirationMinutes and is below maxScore; with 60 minutes, a score of 0.8 computed 20
			// minutes ago and maxScore 1.0, new readings are dropped.
			ScoredLocationEvent scoredEvent = event.getHighestScore(nexoIdentifier);
			// an accurate, still valid location is already known
			return scoredEvent != null
					&& DeviceInfoController.getInstance(getAppContext()).getSync().canSendLocationEvents(scoredEvent.getNexoIdentifier())
					&& (new Date()).before(new Date(scoredEvent.getScoreCalculatedTime().getTime() + (expirationMinutes * 60 * 1000)))
					&& scoredEvent.getScore() < maxScore;
		} finally {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	private boolean pruneExpiredGeoEvents(LocationEvents event) {
		boolean greatestScore = false;
		// Example: expirationMinutes 60 and maxProcessingMinutes 15 give 45 * 60 * 1000 =
		// 2,700,000 ms.
		int expirationTimeWithProcessingBufferMillis = (expirationMinutes - maxProcessingMinutes) * 60 * 1000;
		// The head, the earliest-added event, is checked first, and the full scan runs only when
		// it has expired.
		if (event.getGeoEvents().size() > 0 && System.currentTimeMillis() > event.getGeoEvents().getFirst().getTimestamp().getTime() + expirationTimeWithProcessingBufferMillis) {
			Iterator<LocationGeoEvent> geoIterator = event.getGeoEvents().iterator();

			while (geoIterator.hasNext()) {
				LocationGeoEvent g = geoIterator.next();
				if (System.currentTimeMillis() > g.getTimestamp().getTime() + expirationTimeWithProcessingBufferMillis) {
					geoIterator.remove();
					greatestScore = true;
				}
			}
		}

		return greatestScore;
	}

	private boolean pruneExpiredScores(LocationEvents event) {
		boolean greatestScore = false;
		int expirationTimeWithProcessingBufferMillis = (expirationMinutes - maxProcessingMinutes) * 60 * 1000;
		if (event.getHighestScores() != null) {
			Iterator<Map.Entry<NexoIdentifier, ScoredLocationEvent>> scoreIterator = event.getHighestScores().entrySet().iterator();

			while (scoreIterator.hasNext()) {
				Map.Entry<NexoIdentifier, ScoredLocationEvent> se = scoreIterator.next();
				// Scores expire relative to when they were calculated, not to when their readings
				// were taken.
				if (System.currentTimeMillis() > se.getValue().getScoreCalculatedTime().getTime() + expirationTimeWithProcessingBufferMillis) {
					scoreIterator.remove();
					greatestScore = true;
				}
			}
		}

		return greatestScore;
	}

	private void addGeoEvent(final LocationGeoEvent locationEvent) {
		// Location accuracy is a radius in meters, so larger is worse; fixes at or above
		// maxAccuracy are dropped.
		if (locationEvent.getAccuracy() < maxAccuracy) {
			synchronized (eventsLock) {
				geoEvents.add(locationEvent);
				scheduleSave();
			}
		}
	}

	private boolean pruneExpiredRssiEvents(LocationEvents event) {
		boolean greatestScore = false;
		int expirationTimeWithProcessingBufferMillis = (expirationMinutes - maxProcessingMinutes) * 60 * 1000;
		if (event.getRSSIEvents().size() > 0 && System.currentTimeMillis() > event.getRSSIEvents().getFirst().getTimestamp().getTime() + expirationTimeWithProcessingBufferMillis) {
			Iterator<LocationRSSIEvent> geoIterator = event.getRSSIEvents().iterator();

			while (geoIterator.hasNext()) {
				LocationRSSIEvent r = geoIterator.next();
				if (System.currentTimeMillis() > r.getTimestamp().getTime() + expirationTimeWithProcessingBufferMillis) {
					geoIterator.remove();
					greatestScore = true;
				}
			}
		}

		return greatestScore;
	}

	/**
	 * For each device with readings, every fix is scored against every reading for that device,
	 * and the lowest valid score becomes a candidate for the stored best.
	 */
	private void updateHighestScores(final LocationEvents event) {
		Map<NexoIdentifier, List<LocationRSSIEvent>> rssiEventMap = groupByIdentifier(event.getRSSIEvents());
		Collection<LocationGeoEvent> geoEvents = event.getGeoEvents();
		for (NexoIdentifier id : rssiEventMap.keySet()) {
			ScoredLocationEvent currentHighestScore = null;
			for (LocationGeoEvent geoEvent : geoEvents) {
				List<LocationRSSIEvent> rssiEventsForNexo = rssiEventMap.get(id);
				if (rssiEventsForNexo != null) {
					for (LocationRSSIEvent rssiEvent : rssiEventsForNexo) {
						float score = computeScore(rssiEvent, geoEvent);
						// Lower is better: a pair replaces the current choice only when its score
						// is smaller; NaN marks a pair too far apart in time.
						if (!Float.isNaN(score) && (currentHighestScore == null || currentHighestScore.getScore() > score)) {
							currentHighestScore = new ScoredLocationEvent();
							currentHighestScore.setNexoIdentifier(id);
							currentHighestScore.setLocationGeoEvent(geoEvent);
							currentHighestScore.setLocationRSSIEvent(rssiEvent);
							currentHighestScore.setScore(score);
							currentHighestScore.setScoreCalculatedTime(new Date());
						}
					}
				}
			}

			ScoredLocationEvent existingHighestScore = event.getHighestScore(id);
			// The stored best is replaced only by a strictly lower score.
			if (currentHighestScore != null && (existingHighestScore == null || existingHighestScore.getScore() > currentHighestScore.getScore())) {
				if (existingHighestScore != null) {
					// Carrying the sent state forward makes sendPendingScores skip the replacement
					// unless forced.
					currentHighestScore.setPreviousSent(existingHighestScore.isSent() || existingHighestScore.isPreviousSent());
				}
				event.setHighestScore(currentHighestScore);
			}
		}

		// Runs after scoring, so every buffered pair has been considered before unpaired readings
		// are dropped.
		pruneUnpairedEvents(event);
	}

	private void flushPendingEvents(boolean forceSend) {
		synchronized (eventsLock) {
			// Nothing is read or written when both buffers are empty.
			if (geoEvents.size() > 0 || rssiEvents.size() > 0) {
				LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
				if (geoEvents.size() > 0) {
					event.getGeoEvents().addAll(geoEvents);
				}
				if (rssiEvents.size() > 0) {
					event.getRSSIEvents().addAll(rssiEvents);
				}
				updateHighestScores(event);
				// Uses the caller's flag: false from the throttled save, true from stopAndFlush.
				sendPendingScores(event, forceSend);
				LocationEventCache.getInstance(getAppContext()).setAndUnlock(event);
				LocationEventCache.getInstance(getAppContext()).save();
				// The buffers are cleared only after the merged data has been saved.
				geoEvents.clear();
				rssiEvents.clear();
			}
		}
	}

	private void addRssiEvent(final LocationRSSIEvent locationRSSIEvent) {
		synchronized (eventsLock) {
			// The check runs before buffering, so readings for a blocked or already well-located
			// device never start location updates.
			boolean isSendBlocked = isSendBlocked(locationRSSIEvent.getNexoIdentifier());

			if (!isSendBlocked) {
				rssiEvents.add(locationRSSIEvent);
				recordFirstSeen(locationRSSIEvent.getNexoIdentifier());
				scheduleSave();
				startLocationUpdates();
			} else {
				saveEventsIfChanged();
			}
		}
	}

	void onRssiReceived(final NexoIdentifier nexoIdentifier, int rssi) {
		// Strictly above minRssi; equal or weaker readings are discarded.
		if (rssi > minRssi) {
			final LocationRSSIEvent e = new LocationRSSIEvent();
			e.setTimestamp(new Date());
			e.setNexoIdentifier(nexoIdentifier);
			e.setRSSI(rssi);
			addRssiEvent(e);
		}
	}

	private float computeScore(final LocationRSSIEvent rssiEvent, final LocationGeoEvent geoEvent) {
		// Example: readings 15 s apart with maxTimeDifferenceSeconds 30 give a time term of 15000
		// / 30000 = 0.5, which is added to the RSSI and accuracy terms.
		long timeDiff = Math.abs(rssiEvent.getTimestamp().getTime() - geoEvent.getTimestamp().getTime());
		float timeScore = timeDiff / (maxTimeDifferenceSeconds * 1000.0F);
		float rssiScore = (float) rssiEvent.getRSSI() / (float) minRssi;
		float accuracyScore = (float) (geoEvent.getAccuracy() / maxAccuracy);

		// Integer seconds decide validity: 29.9 s becomes 29, which is below 30 and kept; 30.0 s
		// gives 30 and yields NaN.
		return (timeDiff / 1000) < maxTimeDifferenceSeconds
				? (timeScore + rssiScore + accuracyScore)
				: Float.NaN;
	}

	LocationGeoEvent getBestLocation(NexoIdentifier identifier) {
		try {
			LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
			ScoredLocationEvent sle = event.getHighestScore(identifier);
			return sle == null ? null : sle.getLocationGeoEvent();
		} finally {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	private boolean pruneExpiredEvents(LocationEvents event) {
		// True when a pruner removed anything, which tells the caller to save.
		return pruneExpiredFirstSeen(event) || pruneExpiredGeoEvents(event) || pruneExpiredRssiEvents(event) || pruneExpiredScores(event);
	}

	File exportEvents(final boolean temporary) throws RequestError {
		File f;
		try {
			// getExternalFilesDir can return null when shared storage is unavailable; mkdirs is
			// skipped in that case.
			File externalFilesDir = getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (temporary) {
				externalFilesDir = new File(externalFilesDir, getResources().getString(R.string.LOG_FILE_TEMPORARY_DIRECTORY));
			}
			f = new File(externalFilesDir, getResources().getString(R.string.LOCATION_EVENTS_FILE_NAME_STUB, DateFormatter.FILENAME_DATE_FORMAT.format(new Date())));
			if (externalFilesDir != null) {
				//noinspection ResultOfMethodCallIgnored
				externalFilesDir.mkdirs();
			}
			LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
			JsonMapperProvider.getJsonMapper().writeValue(f, event);
			// Registers the file with the media scanner so it shows up outside the app.
			MediaScannerConnection.scanFile(getAppContext(), new String[]{f.toString()}, null, null);
		} catch (IOException e) {
			// Any write failure surfaces as a RequestError of type FILE_NOT_FOUND.
			throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
		} finally {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
		return f;
	}

	private void sendAndSave(boolean forceSend) {
		LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
		// The cache is written back and saved only when something was sent or pruned.
		if (sendPendingScores(event, forceSend)) {
			LocationEventCache.getInstance(getAppContext()).setAndUnlock(event);
			LocationEventCache.getInstance(getAppContext()).save();
		} else {
			LocationEventCache.getInstance(getAppContext()).unlock();
		}
	}

	private boolean pruneExpiredFirstSeen(LocationEvents event) {
		boolean greatestScore = false;
		// Uses the full expiration time, with no processing buffer subtracted, so a device can be
		// processed again expirationMinutes after its first sighting.
		int expirationTimeWithProcessingBufferMillis = expirationMinutes * 60 * 1000;
		if (event.getDeviceFirstSeenDates() != null) {
			Iterator<Map.Entry<NexoIdentifier, Date>> scoreIterator = event.getDeviceFirstSeenDates().entrySet().iterator();

			while (scoreIterator.hasNext()) {
				Map.Entry<NexoIdentifier, Date> se = scoreIterator.next();
				if (System.currentTimeMillis() > se.getValue().getTime() + expirationTimeWithProcessingBufferMillis) {
					scoreIterator.remove();
					greatestScore = true;
				}
			}
		}

		return greatestScore;
	}

	private Map<NexoIdentifier, List<LocationRSSIEvent>> groupByIdentifier(Collection<LocationRSSIEvent> rssiEvents) {
		return CollectionsUtils.createMultimap(rssiEvents, LocationRSSIEvent::getNexoIdentifier);
	}

	private boolean sendPendingScores(final LocationEvents event, final boolean forceSend) {
		boolean sentScores = false;
		boolean removedExpired;
		if (event.getHighestScores() != null) {
			for (ScoredLocationEvent sle : event.getHighestScores().values()) {
				// Sends a score when the device may send, the score is not yet sent, and either no
				// earlier best for the device was sent or the caller forces it.
				if (DeviceInfoController.getInstance(getAppContext()).getSync().canSendLocationEvents(sle.getNexoIdentifier()) && !sle.isSent() && (!sle.isPreviousSent() || forceSend)) {
					dataSender.sendData(sle);
					// Marked on the cached object, which the caller writes back when this method
					// returns true.
					sle.setSent(true);
					sentScores = true;
				}
			}
		}
		// The result is true if anything was sent or pruned, so the caller knows to save.
		removedExpired = pruneExpiredEvents(event);

		return sentScores || removedExpired;
	}

	/**
	 * Only raw readings are dropped; best scores and first-sighting dates stay in the cache.
	 */
	private void clearEvents() {
		LocationEvents event = LocationEventCache.getInstance(getAppContext()).getAndLock();
		event.getRSSIEvents().clear();
		event.getGeoEvents().clear();
		LocationEventCache.getInstance(getAppContext()).setAndUnlock(event);
		LocationEventCache.getInstance(getAppContext()).save();
	}

	/**
	 * Example with a 30 s window: the newest reading is at 100 s and fixes are at 60 s and 90 s,
	 * so only the 90 s fix stays; a reading at 50 s is then dropped, since it is 40 s from that
	 * fix.
	 */
	private void pruneUnpairedEvents(final LocationEvents event) {
		ArrayDeque<LocationRSSIEvent> rssid = event.getRSSIEvents();
		List<LocationGeoEvent> filteredGeoEvents;
		if (rssid.size() > 0) {
			LocationRSSIEvent r = rssid.getLast();
			// Fixes are filtered first, so the reading pass below compares against the newest
			// surviving fix.
			filteredGeoEvents = ArraysHelper.from(event.getGeoEvents()).filter(g -> isWithinTimeWindow(r, g)).toList();
			event.getGeoEvents().clear();
			event.getGeoEvents().addAll(filteredGeoEvents);
		}

		ArrayDeque<LocationGeoEvent> geod = event.getGeoEvents();
		List<LocationRSSIEvent> filteredRssiEvents;
		if (geod.size() > 0) {
			LocationGeoEvent g = geod.getLast();
			filteredRssiEvents = ArraysHelper.from(event.getRSSIEvents()).filter(r -> isWithinTimeWindow(g, r)).toList();
			event.getRSSIEvents().clear();
			event.getRSSIEvents().addAll(filteredRssiEvents);
		}
	}

	private boolean isWithinTimeWindow(LocationRSSIEvent r, LocationGeoEvent g) {
		// Strict bound, the same cutoff computeScore uses: a gap of exactly
		// maxTimeDifferenceSeconds is outside.
		return g != null && Math.abs(g.getTimestamp().getTime() - r.getTimestamp().getTime()) < maxTimeDifferenceSeconds * 1000;
	}

	private boolean isWithinTimeWindow(LocationGeoEvent g, LocationRSSIEvent r) {
		return r != null && Math.abs(r.getTimestamp().getTime() - g.getTimestamp().getTime()) < maxTimeDifferenceSeconds * 1000;
	}
}
