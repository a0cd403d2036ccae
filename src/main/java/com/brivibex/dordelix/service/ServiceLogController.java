/*
 * Records service events (parameter changes, boolean flags, firmware updates) per controller in
 * the user's service log cache and sends them to the cloud later. Entry points hand work to the
 * request executor; each logging path appends events under the cache lock, saves, then sets a
 * wake-up alarm. When the alarm fires, the broadcast receiver asks the controller to upload every
 * controller's event list and replace the log with an empty one. enqueueServeLogToCloud drains the
 * log the same way but hands events to the cloud upload queue.
 */
package com.brivibex.dordelix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.log.ServiceEvent;
import com.brivibex.dordelix.model.log.ServiceLog;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.utils.ListHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServiceLogController extends BasicController {

  /**
   * Target of the alarm set in scheduleUploadAlarm; it only forwards to the controller, which
   * moves the upload onto the request executor, so onReceive returns without waiting for the
   * network.
   */
  public static class ServiceLogUploadAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      ServiceLogController.getInstance(context).uploadServiceLog();
    }
  }

  private static ServiceLogController instance;

  /**
   * Created lazily on the first call and reused; a context passed later is not used.
   */
  public static ServiceLogController getInstance(final Context context) {
    if (instance == null) {
      instance = new ServiceLogController(context);
    }

    return instance;
  }

  private ServiceLogControllerSync sync = new ServiceLogControllerSync();

  private ServiceLogController(final Context context) {
    super(context);
  }

  public ServiceLogControllerSync getSync() {
    return sync;
  }

  /**
   * Returns immediately; logging and then alarm scheduling run on the request executor in that
   * order.
   */
  public void requestLogParametersUpdatedWithDelayedUpload(final NexoIdentifier identifier, final List<NexoParameter> updatedParameters) {
    RequestManager.getInstance().getRequestExecutor()
        .execute(() -> logParametersUpdatedAndScheduleUpload(identifier, updatedParameters));
  }

  /**
   * Logs the version under code FWU on the executor, then schedules the upload alarm.
   */
  public void requestLogUpdateFirmware(final NexoIdentifier nexoIdentifier, final String version) {
    RequestManager.getInstance().getRequestExecutor()
        .execute(() -> logFirmwareUpdateEvent(nexoIdentifier, version));
  }

  private void logParametersUpdatedAndScheduleUpload(final NexoIdentifier identifier, final List<NexoParameter> parameters) {
    getSync().logParametersUpdated(identifier, parameters);
    getSync().scheduleUploadAlarm();
  }

  private void uploadServiceLog() {
    RequestManager.getInstance().getRequestExecutor().execute(this::performServiceLogUpload);
  }

  /**
   * Visible only within the package; logs the named flag and schedules the upload on the request
   * executor.
   */
  void logBooleanEvent(final NexoIdentifier nexoIdentifier, final String name, final boolean value) {
    RequestManager.getInstance().getRequestExecutor()
        .execute(() -> logBooleanEventAndScheduleUpload(nexoIdentifier, name, value));
  }

  private void logBooleanEventAndScheduleUpload(
      final NexoIdentifier nexoIdentifier,
      final String name,
      final boolean value
  ) {
    getSync().logBooleanEvent(nexoIdentifier, name, value);
    getSync().scheduleUploadAlarm();
  }

  private void logFirmwareUpdateEvent(final NexoIdentifier nexoIdentifier, final String version) {
    getSync().logFirmwareUpdateEvent(nexoIdentifier, version);
    getSync().scheduleUploadAlarm();
  }

  private void performServiceLogUpload() {
    getSync().uploadServiceLogs();
  }

  public class ServiceLogControllerSync {

    private String getAuthenticatedUserEmail() {
      return CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
    }

    ServiceLogCache getLogCache(final String userEmail) {
      return ServiceLogCache.getInstance(getContext(), userEmail);
    }

    /**
     * Uploads each controller's event list, then replaces the whole log with an empty one and
     * saves it. The lock from getAndLock is held across all uploads until setAndUnlock.
     */
    void uploadServiceLogs() {
      for (Map.Entry<NexoController, List<ServiceEvent>> entry : getLogCache(getAuthenticatedUserEmail()).getAndLock().getServiceEventsMap().entrySet()) {
        CloudController.getInstance(getContext()).uploadServiceLogToCloud(entry.getKey(), entry.getValue());
      }

      getLogCache(getAuthenticatedUserEmail()).setAndUnlock(new ServiceLog());
      getLogCache(getAuthenticatedUserEmail()).save();
    }

    /**
     * Same drain as uploadServiceLogs, but each list goes to the cloud upload queue instead of
     * being sent directly.
     */
    public void enqueueServeLogToCloud() {
      for (Map.Entry<NexoController, List<ServiceEvent>> entry : getLogCache(getAuthenticatedUserEmail()).getAndLock().getServiceEventsMap().entrySet()) {
        CloudController.getInstance(getContext()).enqueueServiceLogUploadToCloud(entry.getKey(), entry.getValue());
      }

      getLogCache(getAuthenticatedUserEmail()).setAndUnlock(new ServiceLog());
      getLogCache(getAuthenticatedUserEmail()).save();
    }

    /**
     * Builds one event per parameter, each stamped with the current time, and appends them in one
     * locked update. The code is upper-cased, the display value is read in Celsius, and the raw
     * value and firmware id are kept alongside.
     */
    public void logParametersUpdated(final NexoIdentifier identifier, final List<NexoParameter> parameters) {
      final List<ServiceEvent> events = new ArrayList<>();

      for (NexoParameter parameter : parameters) {
        final ServiceEvent event = new ServiceEvent();
        event.setCode(parameter.getCode().toUpperCase());
        event.setValue(DeviceParameterReader.getParameterStringValue(parameter, NexoControllerAssets.TemperatureUnit.CELSIUS, false, true));
        event.setPeriodTimeUTC(new Date());
        // getOffset gives milliseconds, including daylight saving at that instant; dividing by
        // 60000 stores minutes, so an offset of 7,200,000 ms becomes 120.
        event.setUtcOffSet(TimeZone.getDefault().getOffset(event.getPeriodTimeUTC().getTime()) / 60000);
        event.setRawValue(parameter.getValue());
        event.setFirmwareCode(parameter.getId());
        events.add(event);
      }

      appendEvents(identifier, events);
    }

    /**
     * Stores the flag as the text true or false under the caller's code, with no raw value or
     * firmware code.
     */
    void logBooleanEvent(final NexoIdentifier identifier, final String code, final boolean value) {
      final ServiceEvent event = new ServiceEvent();
      event.setCode(code);
      event.setValue(Boolean.toString(value));
      event.setPeriodTimeUTC(new Date());
      event.setUtcOffSet(TimeZone.getDefault().getOffset(event.getPeriodTimeUTC().getTime()) / 60000);
      appendEvents(identifier, ListHelper.newArrayList(event));
    }

    void logFirmwareUpdateEvent(final NexoIdentifier identifier, final String value) {
      final ServiceEvent event = new ServiceEvent();
      event.setCode("FWU");
      event.setValue(value);
      event.setPeriodTimeUTC(new Date());
      event.setUtcOffSet(TimeZone.getDefault().getOffset(event.getPeriodTimeUTC().getTime()) / 60000);
      appendEvents(identifier, ListHelper.newArrayList(event));
    }

    /**
     * The log map is keyed by the controller record that DeviceInfoController builds from the
     * identifier, so lookups rely on NexoController equality; the first event for a controller
     * creates its list.
     */
    private void appendEvents(final NexoIdentifier identifier, final List<ServiceEvent> eventsToAppend) {
      final ServiceLog serviceLog = getLogCache(getAuthenticatedUserEmail()).getAndLock();

      // Do we have the identifier in the service log map?
      final NexoController nexoController = DeviceInfoController.getInstance(getContext()).getSync().generateNexoControllerData(identifier);
      List<ServiceEvent> events = serviceLog.getServiceEventsMap().get(nexoController);
      if (events == null) {
        events = ListHelper.newArrayList();
        serviceLog.getServiceEventsMap().put(nexoController, events);
      }

      events.addAll(eventsToAppend);

      getLogCache(getAuthenticatedUserEmail()).setAndUnlock(serviceLog);
      getLogCache(getAuthenticatedUserEmail()).save();
    }

    /**
     * The PendingIntent is built the same way on every call, so AlarmManager.set replaces any
     * alarm still pending, and a burst of logging pushes the upload to one throttling delay after
     * the last event.
     */
    void scheduleUploadAlarm() {
      final Intent intent = new Intent(getContext(), ServiceLogUploadAlarmReceiver.class);

      final PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
      final AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

      // getSystemService can return null, and then this call schedules no upload.
      if (alarmManager != null) {
        // RTC_WAKEUP fires at a wall-clock time even while the device sleeps; the resource is in
        // seconds, so a value of 30 gives now plus 30,000 ms.
        alarmManager.set(
          AlarmManager.RTC_WAKEUP,
          System.currentTimeMillis() + 1000 * getResources().getInteger(R.integer.CONFIG_SERVICE_LOG_UPLOAD_THROTTLING_SECONDS),
          pendingIntent);
      }
    }
  }
}
