/*
 * Keeps a per-user store of Nexo device records keyed by serial number, answers queries about them
 * and updates them from scans, connections and cloud data. The public request methods hand work to
 * the RequestManager executor, and the inner DeviceInfoControllerSync holds the logic that reads
 * and writes the store. Every write follows one pattern: getOrCreateDeviceInfo takes the store
 * lock, the caller changes the record, and finishUpdate releases the lock, schedules a save and,
 * if asked, a delayed discovery broadcast. Plain lookups read through getUnlocked without taking
 * the lock. When the signed-in user changes, the store for the new user is loaded and every device
 * in it is reset to DISCONNECTED.
 */
package com.brivibex.dordelix.nexo.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.cloud.RolesHelper;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.core.ProcessStatusMonitor;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.ConnectionAttemptRecord;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDeviceInfoStorage;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParserProvider;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.brivibex.dordelix.model.device.ExpiringData.getValueSafely;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.CONNECTED;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.CONNECTING;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.DISCONNECTED;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.RESTARTING;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.SEARCHING;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.SYNCING;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState.SYNCED;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState.UNSYNCED;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.NEXO_NODE;
import static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.NEXO_THERMOSTAT;
import static com.brivibex.dordelix.utils.ArraysHelper.from;
import static com.brivibex.dordelix.utils.CloneUtils.copyOfValue;

/**
 * Singleton controller whose state, apart from a few configuration flags and the notification
 * handler, lives in the single DeviceInfoControllerSync created in the constructor.
 */
public class DeviceInfoController extends BasicController {
  /**
   * Created lazily by getInstance on first use and reused afterwards, so every caller shares one
   * sync object and one cache.
   */
  private static DeviceInfoController instance;
  private       DeviceInfoControllerSync sync;
  private       DeviceInfoNotificationsHandler notificationsHandler;
  /**
   * When true, canSendLocationEvents returns true for every device without looking up its record.
   */
  private       boolean alwaysAllowSendingLocation;
  /**
   * Null means updateSyncState uses the default expiry for sync state; once a value is set, that
   * duration is used instead.
   */
  private       Long customSyncStateExpirationDurationMs;

  /**
   * Returns the shared controller and creates it with the given context only on the first call.
   */
  public static DeviceInfoController getInstance(Context context) {
    if (instance == null) {
      instance = new DeviceInfoController(context);
    }

    return instance;
  }

  private DeviceInfoController(Context context) {
    super(context);
    this.sync = new DeviceInfoControllerSync();
  }

  public DeviceInfoControllerSync getSync() {
    return sync;
  }

  /**
   * Queues cleanTemporaryData on the request executor and returns at once, so the timestamps are
   * reset asynchronously.
   */
  public void requestCleanDevicesInfoTemporaryData() {
    RequestManager.getInstance().getRequestExecutor().execute(this::cleanTemporaryData);
  }

  private void cleanTemporaryData() {
    getSync().resetTimestamps();
  }

  /**
   * The flag is passed unchanged to closeNotifications, where true clears the background
   * notification flags and false clears the foreground ones.
   */
  public void requestCloseShowingNotifications(boolean isDeletePressed) {
    RequestManager.getInstance().getRequestExecutor().execute(() -> closeShowingNotifications(isDeletePressed));
  }

  private void closeShowingNotifications(boolean isDeletePressed) {
    getSync().closeNotifications(isDeletePressed);
  }

  /**
   * Receiver for the deletion of a shown notification; it always passes true, so only background
   * notification flags are cleared.
   */
  public static final class DeviceInfoDeleteNotificationsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      DeviceInfoController.getInstance(context).requestCloseShowingNotifications(true);
    }
  }

  /**
   * The request id is returned before the lookup runs; the device record is delivered later
   * through commitRequestSuccess on the executor thread.
   */
  public int requestDeviceInfo(NexoIdentifier nexoIdentifier) {
    Requests.DeviceInfoRequest r = RequestManager.getInstance().createRequest(Requests.DeviceInfoRequest.class);
    RequestManager.getInstance().getRequestExecutor().execute(() -> fetchDeviceInfo(r, nexoIdentifier));
    return r.getRequestId();
  }

  private void fetchDeviceInfo(Requests.DeviceInfoRequest r, NexoIdentifier nexoIdentifier) {
    // copyDeviceInfo creates the record if it does not exist, so the request never completes with
    // a missing entry for a non-null identifier.
    commitRequestSuccess(r, getSync().copyDeviceInfo(nexoIdentifier));
  }

  /**
   * Stores a new RSSI asynchronously through storeRssi, which also schedules a non-urgent
   * broadcast.
   */
  public void requestUpdateRssi(NexoIdentifier nexoIdentifier, int rssi) {
    RequestManager.getInstance().getRequestExecutor().execute(() -> updateRssi(nexoIdentifier, rssi));
  }

  private void updateRssi(NexoIdentifier nexoIdentifier, int rssi) {
    getSync().storeRssi(nexoIdentifier, rssi);
  }

  public void setAlwaysAllowSendingLocation(boolean alwaysAllowSendingLocation) {
    this.alwaysAllowSendingLocation = alwaysAllowSendingLocation;
  }

  public void setCustomSyncStateExpirationDurationMs(long customSyncStateExpirationDurationMs) {
    this.customSyncStateExpirationDurationMs = customSyncStateExpirationDurationMs;
  }

  /**
   * The handler is used only while the app is in the background; when it is null,
   * notifyDeviceInfoChanged posts an event instead.
   */
  public void setDeviceInfoNotificationsHandler(DeviceInfoNotificationsHandler handler) {
    this.notificationsHandler = handler;
  }

  /**
   * Inner class that holds the cache and the broadcast state; its methods are the only code here
   * that reads or changes device records.
   */
  public class DeviceInfoControllerSync {
    /**
     * Guards the broadcast fields scheduler, broadcastScheduled and broadcastPending; it does not
     * guard the device store, which has its own lock.
     */
    private final Object lock = new Object();

    /**
     * The resources give ages in seconds; multiplying by 1000 gives milliseconds, so a value of 30
     * becomes 30000. isDeviceVisible picks one of the two ages depending on whether auto-sync is
     * on.
     */
    private final int maxAgeMs = getResources().getInteger(R.integer.BLE_DISCOVERED_DEVICES_MAX_AGE_SECONDS) * 1000;
    private final int autoSyncMaxAgeMs = getResources().getInteger(R.integer.BLE_DISCOVERED_DEVICES_MAX_AGE_IN_AUTOSYNC_SECONDS) * 1000;
    /**
     * Connection attempts that ended longer ago than this are ignored by the failure checks and
     * removed by pruneConnectionAttempts.
     */
    private final int connectionAttemptsValidityMs = getResources().getInteger(R.integer.BLE_CONNECTION_ATTEMPTS_VALIDITY_DURATION_SECONDS) * 1000;
    /**
     * Replaced by cacheFor whenever the current user email is no longer valid for it.
     */
    private       DevicesInfoCache cache;

    // state of the delayed discovery broadcast
    private ScheduledExecutorService scheduler;
    /**
     * True while a publishPending call is queued; it stops more calls from being scheduled within
     * the same one-second window.
     */
    private boolean broadcastScheduled;
    /**
     * Collects whether any update in the current window was urgent; publishPending passes it to
     * broadcastLatest and then clears it.
     */
    private boolean broadcastPending;

    DeviceInfoControllerSync() {
    }

    /**
     * True only when the record exists, is flagged as connected for identification and is in a
     * state other than DISCONNECTED, RESTARTING or SEARCHING.
     */
    boolean isIdentifying(final NexoIdentifier nexoIdentifier) {
      boolean inIdentification = false;
      // This call locks the store and creates a missing record, so the finally block must release
      // the lock even if the check throws.
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);

      try {
        if (nexoDeviceInfo != null && nexoDeviceInfo.isConnectedForIdentification() && nexoDeviceInfo.getDeviceState() != DISCONNECTED
                && nexoDeviceInfo.getDeviceState() != RESTARTING && nexoDeviceInfo.getDeviceState() != SEARCHING) {
          inIdentification = true;
        }
      } finally {
        // Releases the lock without any broadcast, since nothing was changed.
        finishUpdate(false, false);
      }

      return inIdentification;
    }

    NexoDeviceInfo copyDeviceInfo(NexoIdentifier nexoIdentifier) {
      try {
        // The copy is taken while the store is locked, and the finally block unlocks after
        // copyOfValue returns or throws.
        return copyOfValue(getOrCreateDeviceInfo(nexoIdentifier, false), new TypeReference<NexoDeviceInfo>() {});
      } finally {
        finishUpdate(false, false);
      }
    }

    public String getFirmwareVersion(final NexoIdentifier nexoIdentifier) {
      // Unlocked read; returns null both when the device is unknown and when its firmware version
      // was never stored.
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        return nexoDeviceInfo.getFirmwareVersion();
      }

      return null;
    }

    public void clearMacAddress(final NexoIdentifier nexoIdentifier) {
      // Creates the record if needed, so a MAC address is cleared even on a device seen for the
      // first time; the broadcast is non-urgent.
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setMacAddress(null);
      finishUpdate(true, false);
    }

    List<NexoDeviceInfo> retrieveKnownDevices() {
      // Works on the output of getAllDevices, so the filter runs without holding the store lock.
      return from(getAllDevices()).filter(NexoDeviceInfo::isConnectedForIdentification).toList();
    }

    /**
     * Builds the list of devices that need a commissioning notification, marks them as shown for
     * the current foreground or background mode, and then shows them through the handler or posts
     * an alert event.
     */
    void notifyDeviceInfoChanged() {
      synchronized (this) {
        // Returns before taking any lock when no user is signed in or the user's roles exclude
        // these notifications, so no unlock is needed on that path.
        AuthenticatedUser user = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser();

        if (user == null || !RolesHelper.canReceiveDeviceInfoNotification(user.getUserRoles())) {
          return;
        }

        boolean background = !ProcessStatusMonitor.getInstance().isForeground();
        List<NexoDeviceInfo> showNexoDeviceInfoList = new ArrayList<>();
        boolean hasChanges = false;

        // getAndLock holds the store lock for the whole loop; finishUpdate below releases it.
        for (NexoDeviceInfo deviceInfo : cacheFor(currentUserEmail()).getAndLock().getNexoDeviceInfoMap().values()) {
          // A device whose notification the user closed is skipped while its notificationClosed
          // value reads as true.
          if (ExpiringData.getValueSafely(deviceInfo.getNotificationClosed(), false)) {
            continue;
          }

          // A device already shown in the other mode is skipped, so one device is never flagged as
          // shown in both modes by this method.
          if (background ? deviceInfo.isForegroundNotificationShowing() : deviceInfo.isBackgroundNotificationShowing()) {
            continue;
          }

          // hasChanges becomes true only when a device is not yet marked as shown in the current
          // mode; a device already shown is still added to the list but alone does not trigger a
          // new notification.
          if (deviceInfo.needsCommissioningUpdate() || deviceInfo.isUncommissioned()) {
            if (background ? !deviceInfo.isBackgroundNotificationShowing() : !deviceInfo.isForegroundNotificationShowing()) {
              hasChanges = true;
            }

            if (background) {
              deviceInfo.setBackgroundNotificationShowing(true);
            } else {
              deviceInfo.setForegroundNotificationShowing(true);
            }

            // The copy is added to the list so that the handler and the event receive records that
            // are taken while the lock is still held.
            NexoDeviceInfo nexoDeviceInfo = copyOfValue(deviceInfo, new TypeReference<NexoDeviceInfo>() {});
            showNexoDeviceInfoList.add(nexoDeviceInfo);
          }
        }

        // Unlocks and schedules a non-urgent broadcast, because the showing flags were changed.
        finishUpdate(true, false);

        // Nothing is shown unless at least one device changed its showing flag in this pass.
        if (showNexoDeviceInfoList.size() > 0 && hasChanges) {
          if (background && notificationsHandler != null) {
            long expirationDate = Long.MAX_VALUE;

            // For example, an uncommissioned device whose commissioning type expires at 5000 and a
            // device needing an update whose asset id expires at 3000 give 3000; a device that
            // matches neither condition leaves the value unchanged.
            for (NexoDeviceInfo deviceInfo : showNexoDeviceInfoList) {
              // expirationDate starts at the latest possible time and moves to the earliest
              // expiration among the relevant fields, so the notification expires with the data.
              if (deviceInfo.isUncommissioned() && (expirationDate > ExpiringData.getExpirationTimestampSafely(deviceInfo.getCommissioningType()))) {
                expirationDate = ExpiringData.getExpirationTimestampSafely(deviceInfo.getCommissioningType());
              } else if (deviceInfo.needsCommissioningUpdate() && (expirationDate > ExpiringData.getExpirationTimestampSafely(deviceInfo.getAssetId()))) {
                expirationDate = ExpiringData.getExpirationTimestampSafely(deviceInfo.getAssetId());
              }
            }

            notificationsHandler.showNotification(showNexoDeviceInfoList, expirationDate);
          } else {
            Event event = Event.createDeviceInfoAlertEvent(showNexoDeviceInfoList);
            RequestManager.getInstance().postEvent(event);
          }
        }
      }
    }

    /**
     * Clears the chosen showing flag on every device that has it and marks those devices as
     * closed, so notifyDeviceInfoChanged skips them while that marker holds.
     */
    void closeNotifications(boolean background) {
      for (NexoDeviceInfo deviceInfo : cacheFor(currentUserEmail()).getAndLock().getNexoDeviceInfoMap().values()) {
        if (background ? deviceInfo.isBackgroundNotificationShowing() : deviceInfo.isForegroundNotificationShowing()) {
          if (background) {
            deviceInfo.setBackgroundNotificationShowing(false);
          } else {
            deviceInfo.setForegroundNotificationShowing(false);
          }
          deviceInfo.setNotificationClosed(NexoDeviceInfo.createDefaultExpiring(Boolean.TRUE));
        }
      }

      // Unlocks the store taken by getAndLock in the loop header; the broadcast is non-urgent.
      finishUpdate(true, false);
    }

    /**
     * Without the override flag, unknown devices are not allowed to send location events.
     */
    public boolean canSendLocationEvents(NexoIdentifier nexoIdentifier) {
      if (alwaysAllowSendingLocation) {
        return true;
      }

      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        return nexoDeviceInfo.canSendLocationEvents();
      }

      return false;
    }

    NexoDeviceInfo.NexoSyncState getSyncState(NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        // Falls back to UNSYNCED when the stored sync state is missing, as getValueSafely is given
        // that default.
        return getValueSafely(nexoDeviceInfo.getNexoSyncState(), UNSYNCED);
      }

      return UNSYNCED;
    }

    public void updateSyncState(NexoIdentifier nexoIdentifier, NexoDeviceInfo.NexoSyncState nexoSyncState) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      // A custom duration set through setCustomSyncStateExpirationDurationMs takes precedence over
      // the default expiry.
      if (customSyncStateExpirationDurationMs != null) {
        nexoDeviceInfo.setNexoSyncState(NexoDeviceInfo.createAnyExpiring(nexoSyncState, customSyncStateExpirationDurationMs));
      } else {
        nexoDeviceInfo.setNexoSyncState(NexoDeviceInfo.createDefaultExpiring(nexoSyncState));
      }

      // A sync state change is urgent, so the pending broadcast is published as urgent.
      finishUpdate(true, true);
    }

    /**
     * Always returns a controller object carrying the identifier; firmware and asset id are filled
     * only when a record exists.
     */
    public NexoController generateNexoControllerData(NexoIdentifier nexoIdentifier) {
      NexoController nexoController = new NexoController();
      nexoController.setNexoIdentifier(nexoIdentifier);
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        nexoController.setFirmwareVersion(nexoDeviceInfo.getFirmwareVersion());
        nexoController.setCustomerAssetId(getValueSafely(nexoDeviceInfo.getAssetId()));
      }

      return nexoController;
    }

    public CommissioningType getCommissioningType(final NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        return ExpiringData.getValueSafely(nexoDeviceInfo.getCommissioningType());
      }

      return null;
    }

    /**
     * Derives the commissioning type from the serial number read from the device and always stores
     * that serial number as the asset id, even when it is empty.
     */
    void updateAssetData(final NexoIdentifier nexoIdentifier, final String serialNumber, final byte isFullOemCommissioned) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);

      // An empty or null serial number marks the device as DECOMMISSIONED.
      if (TextUtils.isEmpty(serialNumber)) {
        nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(CommissioningType.DECOMMISSIONED));
      } else {
        // A serial that differs from the identifier's own serial means FULL_OEM when the marker
        // byte equals the configured value, otherwise IN_STORE; a serial equal to the identifier's
        // serial means PARTIAL_OEM.
        if (!TextUtils.equals(serialNumber, nexoDeviceInfo.getNexoIdentifier().getSerialNumber())) {
          // The byte is widened to int before the comparison, so a configured value above 127 can
          // only match if the byte was negative.
          if (isFullOemCommissioned == getResources().getInteger(R.integer.CONFIG_COMMISSIONING_FULL_OEM_MARKER)) {
            nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(CommissioningType.FULL_OEM_COMMISSIONED));
          } else {
            nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(CommissioningType.IN_STORE_COMMISSIONED));
          }
        } else {
          nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(CommissioningType.PARTIAL_OEM_COMMISSIONED));
        }
      }

      nexoDeviceInfo.setAssetId(NexoDeviceInfo.createDefaultExpiring(serialNumber));

      finishUpdate(true, true);
    }

    public void updateFirmwareVersion(final NexoIdentifier nexoIdentifier, final String firmwareVersion) {
      // The record stays under the key of the given identifier's serial number; only the
      // identifier stored in it is switched to the branded form when the firmware is branded.
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setFirmwareVersion(firmwareVersion);
      if (FirmwareHelper.getInstance(getContext()).isFirmwareBranded(firmwareVersion)) {
        nexoDeviceInfo.setNexoIdentifier(nexoIdentifier.convertToBrandedControllerIdentifier());
      }
      // Firmware changes do not trigger a discovery broadcast, only a save.
      finishUpdate(false, false);
    }

    public void updateBackgroundUpgradeFirmwareInfo(final NexoIdentifier nexoIdentifier, final String firmwareVersion, final int pageNumber) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      // Stores the firmware name and the page reached for a background upgrade, without any
      // broadcast.
      nexoDeviceInfo.setBackgroundUpgradeFirmwareCurrentPage(pageNumber);
      nexoDeviceInfo.setBackgroundUpgradeFirmwareName(firmwareVersion);
      finishUpdate(false, false);
    }

    public void updateBuzzerState(final NexoIdentifier nexoIdentifier, final boolean buzzerState) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setLastBuzzerStateOn(buzzerState);
      finishUpdate(true, true);
    }

    public void updateLightsState(final NexoIdentifier nexoIdentifier, final boolean lightsState) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setLastLightStateOn(lightsState);
      finishUpdate(true, true);
    }

    public void updateCommissioningType(final NexoIdentifier nexoIdentifier, final CommissioningType commissioningType) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(commissioningType));
      finishUpdate(true, true);
    }

    /**
     * A direct state change always triggers an urgent broadcast, unlike notifyOfSeenDevice, which
     * does so only when it changes the state itself.
     */
    public void updateDeviceState(final NexoIdentifier nexoIdentifier, final NexoDeviceInfo.NexoDeviceState nexoDeviceState) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setDeviceState(nexoDeviceState);
      finishUpdate(true, true);
    }

    public NexoDeviceInfo.NexoDeviceState getDeviceState(final NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        return nexoDeviceInfo.getDeviceState();
      }

      return null;
    }

    /**
     * Only nodes and thermostats keep this flag; other types return before any lock is taken, so
     * no finishUpdate is needed on that path.
     */
    public void updateShouldExtendTimeout(final NexoIdentifier nexoIdentifier, final boolean shouldExtendTimeout) {
      if (nexoIdentifier.getNexoType() != NEXO_NODE && nexoIdentifier.getNexoType() != NEXO_THERMOSTAT) {
        return;
      }

      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setShouldExtendTimeout(shouldExtendTimeout);
      finishUpdate(false, false);
    }

    public void updateLastSensorDataUpdate(final NexoIdentifier nexoIdentifier, final Date lastSensorDataUpdate) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setLastSensorDataUpdate(lastSensorDataUpdate);
      finishUpdate(false, false);
    }

    public void updateNexoNodeState(final NexoIdentifier nexoIdentifier, final NodeState nodeState) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      // The node state is stored with a short expiry, like RSSI and MAC address.
      nexoDeviceInfo.setNodeState(NexoDeviceInfo.createShortExpiring(nodeState));
      finishUpdate(false, false);
    }

    public void updateAssetId(final NexoIdentifier nexoIdentifier, final String assetId) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setAssetId(NexoDeviceInfo.createDefaultExpiring(assetId));
      finishUpdate(true, true);
    }

    public void updateAssetOwnerId(final NexoIdentifier nexoIdentifier, final int assetId) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setAssetOwnerId(NexoDeviceInfo.createDefaultExpiring(assetId));
      finishUpdate(true, true);
    }

    /**
     * Returns the value read back from the record after the lock has been released.
     */
    public NexoDevicePeriod updateDevicePeriod(final NexoIdentifier nexoIdentifier, final NexoDevicePeriod nexoDevicePeriod) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setDevicePeriod(nexoDevicePeriod);
      finishUpdate(false, false);
      return nexoDeviceInfo.getDevicePeriod();

    }

    public NexoDevicePeriod getDevicePeriod(final NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        return nexoDeviceInfo.getDevicePeriod();
      }
      return null;

    }

    /**
     * Records a BLE sighting: updates the MAC address, RSSI and last seen time, resets the state
     * of idle devices and infers commissioning from the advertisement data.
     */
    public void notifyOfSeenDevice(final NexoIdentifier nexoIdentifier, final int rssi, final String macAddress) {
      // The discovery flag makes getOrCreateDeviceInfo replace the identifier in an existing
      // record with the one just seen, in branded form if the stored firmware is branded.
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, true);

      // On a first sighting there is no stored MAC, so prevMac is null and the change is logged
      // for any non-null address.
      String prevMac = getValueSafely(nexoDeviceInfo.getMacAddress());
      if (!TextUtils.equals(prevMac, macAddress)) {
        RoomLogController.getInstance(getContext()).requestLogNexoDeviceMacChanged(nexoIdentifier, prevMac, macAddress);
        // Called before the new MAC is stored, so the record passed still holds the previous
        // address.
        NexoBleDeviceConnectionManager.getInstance(getContext()).notifyMacAddressChanged(nexoIdentifier, nexoDeviceInfo);
      }

      boolean stateChanged = false;
      // A device that is CONNECTING keeps its state; any other non-DISCONNECTED state, such as
      // CONNECTED or SYNCING, falls back to DISCONNECTED and makes the broadcast urgent.
      if (nexoDeviceInfo.getDeviceState() != CONNECTING) {
        if (nexoDeviceInfo.getDeviceState() != DISCONNECTED) {
          nexoDeviceInfo.setDeviceState(DISCONNECTED);
          stateChanged = true;
        }
      }
      nexoDeviceInfo.setRssi(NexoDeviceInfo.createShortExpiring(rssi));
      nexoDeviceInfo.setMacAddress(NexoDeviceInfo.createShortExpiring(macAddress));
      nexoDeviceInfo.setLastSeenTime(new Date());

      CommissioningType commissioningType = getValueSafely(nexoDeviceInfo.getCommissioningType());

      // An unknown or DECOMMISSIONED type is upgraded to IN_STORE_COMMISSIONED when the
      // advertisement parser reports the device as commissioned; other types are left as they are.
      if ((commissioningType == CommissioningType.DECOMMISSIONED || commissioningType == null) && NexoBleDeviceParserProvider.getInstance().isCommissioned(nexoIdentifier)) {
        nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(CommissioningType.IN_STORE_COMMISSIONED));
      }

      // For EMS3000 devices the owner id and commissioning type come from the advertised name, and
      // they override the value set just above.
      if (nexoDeviceInfo.getNexoIdentifier().getNexoType() == NexoDeviceInfo.NexoType.EMS3000 && NexoBleDeviceParserProvider.getInstance().isCommissioned(nexoIdentifier)) {
        nexoDeviceInfo.setAssetOwnerId(NexoDeviceInfo.createDefaultExpiring(NexoBleDeviceParserProvider.getInstance().getCustomerId(nexoDeviceInfo.getNexoIdentifier().getName())));
        nexoDeviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(NexoBleDeviceParserProvider.getInstance().getCommissioningType(nexoDeviceInfo.getNexoIdentifier().getName())));
      }

      finishUpdate(true, stateChanged);
    }

    /**
     * Runs on the scheduler thread about one second after the first scheduleBroadcast call of a
     * window.
     */
    private void publishPending() {
      synchronized (lock) {
        // Cleared before broadcasting, so an update arriving during the broadcast schedules a new
        // run.
        broadcastScheduled = false;
        // The urgent flag is read while the lock is held, so an urgent request made before this
        // line is not lost.
        DeviceDiscoveryController.getInstance(getContext()).broadcastLatest(broadcastPending);
        broadcastPending = false;
      }
    }

    // Coalesces broadcasts: at most one is scheduled, one second later
    private void scheduleBroadcast(boolean urgent) {
      synchronized (lock) {
        if (urgent) {
          // Urgency accumulates: if any of several calls within the window is urgent, the single
          // broadcast is urgent.
          broadcastPending = true;
        }
        if (!broadcastScheduled) {
          // The scheduler is created on first use and then reused.
          if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
          }
          scheduler.schedule(this::publishPending, 1000, TimeUnit.MILLISECONDS);
          broadcastScheduled = true;
        }
      }
    }

    /**
     * Returns the devices visible for discovery sorted by priority ascending, then RSSI
     * descending; for example, priority 0 devices at -50 and -80 come before a priority 2 device,
     * and the -50 device comes first.
     */
    public List<NexoDeviceInfo> retrieveDiscoveredDevices() {
      String currentUserEmail = currentUserEmail();
      // No signed-in email gives an empty list instead of a query.
      if (currentUserEmail != null) {
        return CollectionsUtils.compoundSort(CollectionsUtils.filter(getAllDevices(), this::isDiscoverable),
          Arrays.<Comparator<NexoDeviceInfo>>asList(this::comparePriority, DeviceInfoControllerSync::compareRssi));
      } else
        return new ArrayList<>();
    }

    /**
     * Keeps only devices in states other than DISCONNECTED, SEARCHING and RESTARTING.
     */
    public List<NexoDeviceInfo> retrieveActiveDevices() {
      return from(getAllDevices())
        .filter(DeviceInfoControllerSync::isOperational)
        .toList();
    }

    /**
     * Shared source for the list queries; it reads the map under the store lock and releases it
     * before returning.
     */
    private Collection<NexoDeviceInfo> getAllDevices() {
      NexoDeviceInfoStorage nexoDeviceInfoStorage = cacheFor(currentUserEmail()).getAndLock();
      // The values are copied into a new list before conversion, so later changes to the map do
      // not affect the returned collection.
      List<NexoDeviceInfo> result = new ArrayList<>(nexoDeviceInfoStorage.getNexoDeviceInfoMap().values());
      Collection<NexoDeviceInfo> allDevices = copyOfValue(result, new TypeReference<Collection<NexoDeviceInfo>>() {});
      cacheFor(currentUserEmail()).unlock();
      return allDevices;
    }

    public NexoDeviceInfo retrieveNexoDeviceInfo(NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        nexoDeviceInfo = copyOfValue(nexoDeviceInfo, new TypeReference<NexoDeviceInfo>() {});
      }

      return nexoDeviceInfo;
    }

    /**
     * Like retrieveNexoDeviceInfo, but a partial identifier matches the first stored serial number
     * that it fits.
     */
    public NexoDeviceInfo retrieveNexoDeviceInfoWithPartial(NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfoPartial(nexoIdentifier);

      if (nexoDeviceInfo != null) {
        nexoDeviceInfo = copyOfValue(nexoDeviceInfo, new TypeReference<NexoDeviceInfo>() {});
      }

      return nexoDeviceInfo;
    }

    /**
     * Returns false when no device is discovered, so an empty list never counts as all synced.
     */
    boolean areAllDevicesSynced() {
      List<NexoDeviceInfo> nexoDeviceInfoList = retrieveDiscoveredDevices();

      if (nexoDeviceInfoList != null && nexoDeviceInfoList.size() > 0) {
        for (NexoDeviceInfo nexoDeviceInfo : nexoDeviceInfoList) {
          // A missing sync state compares as not SYNCED and ends the check with false.
          if (getValueSafely(nexoDeviceInfo.getNexoSyncState()) != SYNCED) {
            return false;
          }
        }

        return true;
      } else {
        return false;
      }
    }

    public boolean isDiscovered(final NexoIdentifier nexoIdentifier) {
      // Uses the stricter visibility rule, which excludes SEARCHING and RESTARTING devices that
      // the discovery list still includes.
      return isDeviceVisible(findDeviceInfo(nexoIdentifier), false);
    }

    /**
     * Searches only the discovered devices, in their sorted order, and returns the first one whose
     * last known MAC address equals the given one.
     */
    public NexoIdentifier retrieveIdentifierFromMac(String macAddress) {
      List<NexoDeviceInfo> nexoDeviceInfoList = retrieveDiscoveredDevices();

      for (NexoDeviceInfo nexoDeviceInfo : nexoDeviceInfoList) {
        if (nexoDeviceInfo.getMacAddress() != null) {
          String currentMac = nexoDeviceInfo.getMacAddress().getLastKnownValue();
          if (TextUtils.equals(macAddress, currentMac)) {
            return nexoDeviceInfo.getNexoIdentifier();
          }
        }
      }

      return null;
    }

    public String getCurrentMacAddress(final NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(nexoIdentifier);

      if (nexoDeviceInfo != null && nexoDeviceInfo.getMacAddress() != null) {
        return getValueSafely(nexoDeviceInfo.getMacAddress());
      } else {
        return null;
      }
    }

    /**
     * Records activity by refreshing the last seen time, which keeps a DISCONNECTED device within
     * the visibility age.
     */
    public void notifyOfDeviceActivity(final NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setLastSeenTime(new Date());
      finishUpdate(true, false);
    }

    /**
     * Null input gives false; otherwise any failed attempt that ended within the validity interval
     * returns true, whatever its position in the list.
     */
    public boolean hasConnectionFailedRecently(NexoDeviceInfo nexoDeviceInfo) {
      if (nexoDeviceInfo == null) {
        return false;
      }

      // Any failed connection attempt within the validity interval counts
      for (ConnectionAttemptRecord connAttempt : nexoDeviceInfo.getConnectionAttemptRecords()) {
        long deltaTime = System.currentTimeMillis() - connAttempt.getEndTimestamp().getTime();
        if (deltaTime < connectionAttemptsValidityMs) {
          if (!connAttempt.isSuccess()) {
            return true;
          }
        }
      }

      return false;
    }

    /**
     * A null reason makes the check count any unsuccessful attempt, regardless of its error
     * reason.
     */
    boolean hasRecentFailures(NexoIdentifier id, int consecutiveFailureCount) {
      return hasFailedAttemptsWithReason(id, null, consecutiveFailureCount);
    }

    /**
     * True only when each of the newest consecutiveFailureCount attempts is recent and matches:
     * failed when reason is null, or has exactly that error reason otherwise.
     */
    private boolean hasFailedAttemptsWithReason(NexoIdentifier id, ConnectionAttemptRecord.ConnectionErrorReason reason, int consecutiveFailureCount) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(id);

      if (nexoDeviceInfo == null) {
        return false;
      }

      List<ConnectionAttemptRecord> connectAttemptList = nexoDeviceInfo.getConnectionAttemptRecords();
      // Fewer stored attempts than requested gives false; a count of zero passes this check and
      // returns true for any known device.
      if (connectAttemptList.size() < consecutiveFailureCount) {
        return false;
      }

      // Check the last N attempts, newest first
      for (int attemptIndex = 0; attemptIndex < consecutiveFailureCount; attemptIndex++) {
        // Index 0 reads the last element; for example, with 5 attempts and a count of 3 the
        // attempts at positions 4, 3 and 2 are checked.
        ConnectionAttemptRecord connAttempt = connectAttemptList.get(connectAttemptList.size() - (attemptIndex + 1));
        long deltaTime = System.currentTimeMillis() - connAttempt.getEndTimestamp().getTime();
        // An attempt older than the validity interval breaks the streak, so older failures do not
        // count.
        if (deltaTime > connectionAttemptsValidityMs) {
          return false;
        }

        if (reason != null) {
          if (connAttempt.getErrorReason() != reason) {
            return false;
          }
        } else {
          if (connAttempt.isSuccess()) {
            return false;
          }
        }
      }

      return true;
    }

    boolean hasRecentErrors(NexoIdentifier id, int consecutiveFailureCount) {
      return hasFailedAttemptsWithReason(id, ConnectionAttemptRecord.ConnectionErrorReason.DISCOVERY_ERROR, consecutiveFailureCount);
    }

    boolean hasRecentIssues(NexoIdentifier id, int consecutiveFailureCount) {
      return hasFailedAttemptsWithReason(id, ConnectionAttemptRecord.ConnectionErrorReason.TIMEOUT, consecutiveFailureCount);
    }

    /**
     * Unknown devices and a missing RSSI both give 0.
     */
    int retrieveRssi(NexoIdentifier id) {
      NexoDeviceInfo nexoDeviceInfo = findDeviceInfo(id);

      if (nexoDeviceInfo != null) {
        return getValueSafely(nexoDeviceInfo.getRssi(), 0);
      }

      return 0;
    }

    void updateTemperatures(NexoIdentifier nexoIdentifier, float rsfTimeParam, float alarmDelayParam, float buzzerDuration) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setLastNumberValueForRsfTimeParam(rsfTimeParam);
      nexoDeviceInfo.setLastNumberValueForAlarmDelayParam(alarmDelayParam);
      nexoDeviceInfo.setLastNumberValueForBuzzerDurationParam(buzzerDuration);
      finishUpdate(false, false);
    }

    /**
     * RSSI is stored with a short expiry, and the broadcast is non-urgent.
     */
    void storeRssi(NexoIdentifier id, int rssi) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(id, false);
      nexoDeviceInfo.setRssi(NexoDeviceInfo.createShortExpiring(rssi));
      finishUpdate(true, false);
    }

    /**
     * Pruning runs first and releases its own lock, then the record is locked again to append the
     * new attempt at the end of the list.
     */
    void addConnectionAttemptRecord(ConnectionAttemptRecord record) {
      pruneConnectionAttempts(record.getNexoIdentifier());
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(record.getNexoIdentifier(), false);
      // Appending at the end keeps the list ordered from oldest to newest, which both pruning and
      // hasFailedAttemptsWithReason depend on.
      nexoDeviceInfo.getConnectionAttemptRecords().add(record);
      finishUpdate(true, false);
    }

    boolean containsDevice(NexoIdentifier nexoIdentifier) {
      return findDeviceInfo(nexoIdentifier) != null;
    }

    /**
     * Forgets the asset id read from the controller (its owner is not ours).
     */
    void resetAssetId(NexoIdentifier nexoIdentifier) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(nexoIdentifier, false);
      nexoDeviceInfo.setAssetId(null);
      finishUpdate(true, true);
    }

    /**
     * An unauthorized device gets priority 3 and sorts after all others in the discovery list.
     */
    void markUnauthorized(NexoIdentifier id) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(id, false);
      nexoDeviceInfo.setUnauthorizedAccess(NexoDeviceInfo.createDefaultExpiring(true));
      finishUpdate(true, true);
    }

    /**
     * Removes expired attempts from the front of the list and stops at the first recent one; for
     * example, with a validity of 60 s, attempts that ended 90 s, 70 s, 30 s and 100 s ago lose
     * the first two, and the fourth is kept.
     */
    void pruneConnectionAttempts(NexoIdentifier id) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(id, false);
      for (Iterator<ConnectionAttemptRecord> it = nexoDeviceInfo.getConnectionAttemptRecords().iterator(); it.hasNext(); ) {
        ConnectionAttemptRecord entry = it.next();
        if (System.currentTimeMillis() - entry.getEndTimestamp().getTime() <= connectionAttemptsValidityMs) {
          break;
        } else {
          it.remove();
        }
      }
      finishUpdate(true, false);
    }

    /**
     * Sets the flag that isIdentifying and retrieveKnownDevices read.
     */
    void updateSignalingState(NexoIdentifier id, boolean v) {
      NexoDeviceInfo nexoDeviceInfo = getOrCreateDeviceInfo(id, false);
      nexoDeviceInfo.setConnectedForIdentification(v);
      finishUpdate(false, false);
    }

    /**
     * Sets every stored timestamp to zero and clears connection history, so these values are
     * treated as stale and DISCONNECTED devices fall out of the visible list until seen again.
     */
    void resetTimestamps() {
      try {
        // getAndLock is called inside try, so finishUpdate in finally unlocks even if the loop
        // fails partway.
        for (NexoDeviceInfo nexoDeviceInfo : cacheFor(currentUserEmail()).getAndLock().getNexoDeviceInfoMap().values()) {
          if (nexoDeviceInfo.getRssi() != null) {
            nexoDeviceInfo.getRssi().setTimestamp(0);
          }
          if (nexoDeviceInfo.getMacAddress() != null) {
            nexoDeviceInfo.getMacAddress().setTimestamp(0);
          }
          if (nexoDeviceInfo.getNodeState() != null) {
            nexoDeviceInfo.getNodeState().setTimestamp(0);
          }
          if (nexoDeviceInfo.getCommissioningType() != null) {
            nexoDeviceInfo.getCommissioningType().setTimestamp(0);
          }
          if (nexoDeviceInfo.getAssetId() != null) {
            nexoDeviceInfo.getAssetId().setTimestamp(0);
          }
          if (nexoDeviceInfo.getAssetOwnerId() != null) {
            nexoDeviceInfo.getAssetOwnerId().setTimestamp(0);
          }
          if (nexoDeviceInfo.getUnauthorizedAccess() != null) {
            nexoDeviceInfo.getUnauthorizedAccess().setTimestamp(0);
          }
          if (nexoDeviceInfo.getNexoSyncState() != null) {
            nexoDeviceInfo.getNexoSyncState().setTimestamp(0);
          }

          // A last seen time at epoch zero is always older than the maximum age in
          // isDeviceVisible.
          nexoDeviceInfo.setLastSeenTime(new Date(0));
          nexoDeviceInfo.setLastSensorDataUpdate(new Date(0));

          if (nexoDeviceInfo.getConnectionAttemptRecords() != null) {
            nexoDeviceInfo.getConnectionAttemptRecords().clear();
          }
        }
      } finally {
        finishUpdate(true, false);
      }
    }

    /**
     * Each call reads the current user again, so the cache used can change between calls if the
     * user changes.
     */
    private String currentUserEmail() {
      return CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
    }

    // Releases the lock taken by getAndLock, schedules a save and optionally a broadcast
    private void finishUpdate(boolean broadcast, boolean urgent) {
      // Must follow every getOrCreateDeviceInfo or getAndLock in this class; a missing call would
      // leave the store locked.
      cacheFor(currentUserEmail()).unlock();
      cacheFor(currentUserEmail()).scheduleSave();

      if (broadcast) {
        scheduleBroadcast(urgent);
      }
    }

    /**
     * A DISCONNECTED device is visible only if it was seen within the maximum age; for example,
     * with a maximum age of 30000 ms, a sighting 10 s ago is visible and one 40 s ago is not. For
     * other states, discovery accepts any non-null state, while the stricter check also excludes
     * SEARCHING and RESTARTING.
     */
    private boolean isDeviceVisible(NexoDeviceInfo deviceInfo, boolean discovery) {
      if (deviceInfo == null) {
        return false;
      }

      NexoDeviceInfo.NexoDeviceState deviceState = deviceInfo.getDeviceState();
      Date deviceLastSeenTime = deviceInfo.getLastSeenTime();
      int currentMaxAge = MainPreferences.isAutoSync(getContext()) ? autoSyncMaxAgeMs : maxAgeMs;

      if (deviceState == DISCONNECTED) {
        return deviceLastSeenTime != null && ((System.currentTimeMillis() - deviceLastSeenTime.getTime()) < currentMaxAge);
      } else {
        return discovery ? deviceState != null : deviceState != null && deviceState != SEARCHING && deviceState != RESTARTING;
      }
    }

    private boolean isDiscoverable(NexoDeviceInfo deviceInfo) {
      return isDeviceVisible(deviceInfo, true);
    }

    /**
     * The arguments are compared in reverse order, so higher RSSI values sort first; a missing
     * RSSI counts as 0.
     */
    private static int compareRssi(final NexoDeviceInfo nexoDeviceInfo1, final NexoDeviceInfo nexoDeviceInfo2) {
      return getValueSafely(nexoDeviceInfo2.getRssi(), 0).compareTo(getValueSafely(nexoDeviceInfo1.getRssi(), 0));
    }

    private int comparePriority(final NexoDeviceInfo nexoDeviceInfo1, final NexoDeviceInfo nexoDeviceInfo2) {
      return Integer.compare(priorityOf(nexoDeviceInfo1), priorityOf(nexoDeviceInfo2));
    }

    // Lower values sort first
    private int priorityOf(final NexoDeviceInfo nexoDeviceInfo) {
      // Checked first, so an unauthorized device gets 3 even when it is synced or busy.
      if (isUnauthorized(nexoDeviceInfo)) {
        return 3;
      } else if (getValueSafely(nexoDeviceInfo.getNexoSyncState(), UNSYNCED) == SYNCED && !nexoDeviceInfo.isUncommissioned()) {
        return 2;
      } else if (nexoDeviceInfo.getDeviceState() == SYNCING ||
        nexoDeviceInfo.getDeviceState() == AUTO_COMMISSIONING ||
        nexoDeviceInfo.getDeviceState() == CONNECTING ||
        nexoDeviceInfo.getDeviceState() == CONNECTED ||
        nexoDeviceInfo.getDeviceState() == SEARCHING) {
        return 0;
      } else {
        return 1;
      }
    }

    private boolean isUnauthorized(final NexoDeviceInfo nexoDeviceInfo) {
      if (nexoDeviceInfo != null) {
        return getValueSafely(nexoDeviceInfo.getUnauthorizedAccess(), false);
      }

      return false;
    }

    private static boolean isOperational(final NexoDeviceInfo d) {
      return d != null && d.getDeviceState() != DISCONNECTED && d.getDeviceState() != SEARCHING && d.getDeviceState() != RESTARTING;
    }

    /**
     * Reads the map without taking the lock and looks up the record by serial number; a null
     * identifier gives null.
     */
    private NexoDeviceInfo findDeviceInfo(NexoIdentifier nexoIdentifier) {
      DevicesInfoCache stateCache = cacheFor(currentUserEmail());
      NexoDeviceInfoStorage nexoDeviceInfoStorage = stateCache.getUnlocked();
      if (nexoIdentifier != null) {
        return nexoDeviceInfoStorage.getNexoDeviceInfoMap().get(nexoIdentifier.getSerialNumber());
      }
      return null;
    }

    private NexoDeviceInfo findDeviceInfoPartial(NexoIdentifier nexoIdentifier) {
      if (nexoIdentifier != null) {
        DevicesInfoCache stateCache = cacheFor(currentUserEmail());
        NexoDeviceInfoStorage nexoDeviceInfoStorage = stateCache.getUnlocked();

        // A full identifier uses the direct serial-number lookup, the same as findDeviceInfo.
        if (!nexoIdentifier.isPartial()) {
          return nexoDeviceInfoStorage.getNexoDeviceInfoMap().get(nexoIdentifier.getSerialNumber());
        }

        // For a partial identifier the first matching key in the map's iteration order wins.
        for (String serialCode : nexoDeviceInfoStorage.getNexoDeviceInfoMap().keySet()) {
          if (nexoIdentifier.matchSerialNumber(serialCode)) {
            return nexoDeviceInfoStorage.getNexoDeviceInfoMap().get(serialCode);
          }
        }
      }
      return null;
    }

    /**
     * Returns the record for the identifier's serial number, creating it if absent, with the store
     * still locked; the caller must finish with finishUpdate.
     */
    private NexoDeviceInfo getOrCreateDeviceInfo(NexoIdentifier nexoIdentifier, final boolean isDiscoveryAction) {
      DevicesInfoCache stateCache = cacheFor(currentUserEmail());
      NexoDeviceInfoStorage nexoDeviceInfoStorage = stateCache.getAndLock();

      if (nexoDeviceInfoStorage.getNexoDeviceInfoMap().get(nexoIdentifier.getSerialNumber()) == null) {
        NexoDeviceInfo newInstance = new NexoDeviceInfo(nexoIdentifier);
        nexoDeviceInfoStorage.getNexoDeviceInfoMap().put(nexoIdentifier.getSerialNumber(), newInstance);
      } else if (isDiscoveryAction) {
        NexoDeviceInfo existingNodeInfo = nexoDeviceInfoStorage.getNexoDeviceInfoMap().remove(nexoIdentifier.getSerialNumber());
        if (existingNodeInfo != null) {
          FirmwareHelper firmwareHelper = FirmwareHelper.getInstance(getContext());
          String currentNodeFirmware = existingNodeInfo.getFirmwareVersion();
          NexoIdentifier newNexoIdentifier = firmwareHelper.isFirmwareBranded(currentNodeFirmware) ? nexoIdentifier.convertToBrandedControllerIdentifier() : nexoIdentifier;
          existingNodeInfo.setNexoIdentifier(newNexoIdentifier);
          nexoDeviceInfoStorage.getNexoDeviceInfoMap().put(nexoIdentifier.getSerialNumber(), existingNodeInfo);
        }
      }

      return nexoDeviceInfoStorage.getNexoDeviceInfoMap().get(nexoIdentifier.getSerialNumber());
    }

    /**
     * Loads the cache for a new user, or when the current cache is not valid for the given email,
     * and resets every device in it to DISCONNECTED before it is used.
     */
    DevicesInfoCache cacheFor(String email) {
      if (cache == null || !cache.isValidUser(email)) {
        cache = DevicesInfoCache.getInstance(getContext(), email);
        resetAllDisconnected();
      }

      return cache;
    }

    /**
     * Takes the lock, marks every stored device DISCONNECTED and stores the map back with
     * setAndUnlock, so no device keeps a connection state from an earlier session.
     */
    private void resetAllDisconnected() {
      NexoDeviceInfoStorage store = cache.getAndLock();
      Map<String, NexoDeviceInfo> all = store.getNexoDeviceInfoMap();
      // Iterates over a copy of the map, so the put calls on the original map do not change the
      // map being looped over.
      Map<String, NexoDeviceInfo> clone = new HashMap<>(all);
      for (Map.Entry<String, NexoDeviceInfo> e : clone.entrySet()) {
        e.getValue().setDeviceState(DISCONNECTED);
        all.put(e.getKey(), e.getValue());
      }
      store.setNexoDeviceInfoMap(all);
      cache.setAndUnlock(store);
    }
  }

  /**
   * Callback for showing a notification while in the background; expirationDate is the earliest
   * relevant expiry found, or Long.MAX_VALUE if no device matched the expiry checks.
   */
  public interface DeviceInfoNotificationsHandler {
    void showNotification(List<NexoDeviceInfo> deviceInfoList, long expirationDate);
  }
}
