/*
 * Keeps a per-device list of repair alarms, cached per signed-in user and keyed by serial number,
 * and refreshes it from the device. A public request call queues the refresh on the device's own
 * executor and reports loading, then success with the alarm list or an error. The nested sync
 * class does the work: GEN2 controllers have their instantaneous alarm bitmask turned into events
 * that rebuild the list from empty, while other generations download events and read back the
 * cached list. Each path locks the alarm cache while editing it and drops alarms older than a
 * configured number of hours.
 */
package com.brivibex.dordelix.service;

import android.content.Context;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.repair.RepairAlarm;
import com.brivibex.dordelix.model.repair.RepairAlarms;
import com.brivibex.dordelix.model.repair.RepairGeneratorConstants;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceEventsHelper;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.NexoControllerConfiguration;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RepairToolsController extends BasicController {

  /**
   * Created lazily by getInstance and reused after that.
   */
  private static RepairToolsController instance;

  /**
   * Blocking operations that run on the caller's thread; the outer controller calls them from a
   * device executor.
   */
  public class RepairToolsControllerSync {

    /**
     * Looks up the cache for the given email on every call instead of holding one, so alarms of
     * one account are not read under another.
     */
    protected RepairAlarmsCache getAlarmsCache(final String userEmail) {
      return RepairAlarmsCache.getInstance(getContext(), userEmail);
    }

    public List<RepairAlarm> refreshAlarms(final NexoIdentifier identifier)
            throws NexoBleError {
      // Non-GEN2 devices are refreshed by downloading their event log first; GEN2 devices go
      // through the configuration read in the else branch.
      if (identifier.getControllerGeneration() != NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
        // Download specific events for this device
        DeviceDataController
                .getInstance(getContext())
                .getSync()
                .downloadEvents(identifier, null);

        // The unlock sits in finally so an exception while reading does not leave the cache
        // locked; the download above runs before the lock is taken.
        try {
          final RepairAlarms currentAlarms = getAlarmsCache(getAuthenticatedUserEmail()).getAndLock();

          // A device seen for the first time gets an empty list, so the pruning and return below
          // never see null.
          if (!currentAlarms.getAlarms().containsKey(identifier.getSerialNumber()))
            currentAlarms.getAlarms().put(identifier.getSerialNumber(), new ArrayList<RepairAlarm>());

          // Expired alarms are pruned on every read, so the returned list can shrink even when no
          // new events arrived.
          removeExpiredAlarms(currentAlarms.getAlarms().get(identifier.getSerialNumber()));

          // The caller gets a read-only view over the cached list itself, not a copy.
          return Collections.unmodifiableList(currentAlarms.getAlarms().get(identifier.getSerialNumber()));
        } finally {
          getAlarmsCache(getAuthenticatedUserEmail()).unlock();
        }
      } else {
        // GEN2: the procedure manager for this device supplies the controller configuration whose
        // bitmask drives the two-argument overload.
        return refreshAlarms(identifier,
                ProceduresManagerProvider.getProcedureManager(identifier, getContext()).getConfiguration(identifier));
      }
    }

    /**
     * Passes false, so alarms already in the list stay until a clearing event or expiry removes
     * them.
     */
    public void registerAlarmsFromEvents(final NexoIdentifier identifier, final List<NexoEvent> events) {
        updateAlarmsFromEvents(identifier, events, false);
    }

    private String getAuthenticatedUserEmail() {
      return CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
    }

    /**
     * Applies events to the device's alarm list in order under the cache lock, then writes it back
     * and saves. With forceSetInternal true the list starts empty, so it ends up holding only what
     * the given events raise.
     */
    private void updateAlarmsFromEvents(final NexoIdentifier identifier, final List<NexoEvent> events,
                                        boolean forceSetInternal) {
        final RepairAlarms currentAlarms = getAlarmsCache(getAuthenticatedUserEmail()).getAndLock();

        if (!currentAlarms.getAlarms().containsKey(identifier.getSerialNumber()) || forceSetInternal) {
          currentAlarms.getAlarms().put(identifier.getSerialNumber(), new ArrayList<RepairAlarm>());
        }

        // Expiry runs before the events, so an alarm raised again in this batch gets a fresh
        // timestamp and is kept.
        removeExpiredAlarms(currentAlarms.getAlarms().get(identifier.getSerialNumber()));

        // Order matters because a later event can undo an earlier one: RSF then RSF CLR leaves no
        // rsf alarm, while RSF CLR then RSF leaves one. POWER ON or SW RESET empties the list, and
        // later events in the same batch can add alarms again. Codes not matched here are ignored.
        for (final NexoEvent event : events) {
          // Add/update
          if ("DOOR FAIL".equals(event.getEventCode()) || "DOOR SW BROKEN".equals(event.getEventCode())) {
            // Node devices map both door failure codes to a single doorOpenNode alarm; other types
            // keep a separate alarm for each code.
            if (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
              addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorOpenNode);
            } else {
              if ("DOOR FAIL".equals(event.getEventCode())) {
                addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorBroken);
              } else if ("DOOR SW BROKEN".equals(event.getEventCode())) {
                addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorSwitchBroken);
              }
            }
          } else if ("DOOR CLEAR".equals(event.getEventCode())) {
            // DOOR CLEAR removes each door alarm kind that the failure codes can raise for this
            // device type.
            if (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
              // Remove
              removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorOpenNode);
            } else {
              // Remove
              removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorBroken);
              removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.doorSwitchBroken);
            }
          } else if ("RSF".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.rsf);
          } else if ("RSF CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.rsf);
          } else if ("HT".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.ht);
          } else if ("HT CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.ht);
          } else if ("PF1".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf1);
          } else if ("PF1 CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf1);
          } else if ("PF2".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf2);
          } else if ("PF2 CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf2);
          } else if ("PF3".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf3);
          } else if ("PF3 CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.pf3);
          } else if ("FRZ UP".equals(event.getEventCode())) {
            addOrUpdateAlarm(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.frzup);
          } else if ("FRZ UP CLR".equals(event.getEventCode())) {
            removeAlarmsOfType(currentAlarms.getAlarms().get(identifier.getSerialNumber()), RepairGeneratorConstants.WizardType.frzup);
          } else if ("POWER ON".equals(event.getEventCode()) || "SW RESET".equals(event.getEventCode())) {
            // Clear all
            currentAlarms.getAlarms().get(identifier.getSerialNumber()).clear();
          }
        }

        // The edited object is written back and the lock released before the cache is saved to
        // storage.
        getAlarmsCache(getAuthenticatedUserEmail()).setAndUnlock(currentAlarms);
        getAlarmsCache(getAuthenticatedUserEmail()).save();
    }

    /**
     * Converts the GEN2 instantaneous alarm bitmask into events and rebuilds the list from empty
     * with them, then reads the list back through getUnlocked without taking the lock.
     */
    public List<RepairAlarm> refreshAlarms(final NexoIdentifier identifier, final NexoControllerConfiguration configuration) {
        updateAlarmsFromEvents(identifier, DeviceEventsHelper.getInstance(getContext()).convertGen2EventsBitmaskToEventsList(configuration.getInstantaneousAlarmBitmask()), true);
        return Collections.unmodifiableList(getAlarmsCache(getAuthenticatedUserEmail()).getUnlocked().getAlarms().get(identifier.getSerialNumber()));
    }

    /**
     * Keeps one alarm per type: the first alarm of the type is replaced by a new one with the same
     * type and the current time, which restarts its expiry; if none exists a new alarm is
     * appended.
     */
    private void addOrUpdateAlarm(final List<RepairAlarm> alarms, final RepairGeneratorConstants.WizardType type) {
      for (int i = 0; i < alarms.size(); ++i) {
        if (alarms.get(i).getWizardForAlarm() == type) {
          final RepairAlarm updatedAlarm = new RepairAlarm();
          updatedAlarm.setWizardForAlarm(alarms.get(i).getWizardForAlarm());
          updatedAlarm.setModified(new Date());

          alarms.set(i, updatedAlarm);
          return;
        }
      }

      final RepairAlarm newAlarm = new RepairAlarm();
      newAlarm.setModified(new Date());
      newAlarm.setWizardForAlarm(type);
      alarms.add(newAlarm);
    }

    /**
     * Removes every alarm of the type through the iterator, which avoids the
     * ConcurrentModificationException a removal inside a for-each would throw.
     */
    private void removeAlarmsOfType(final List<RepairAlarm> alarms, final RepairGeneratorConstants.WizardType type) {
      final Iterator<RepairAlarm> it = alarms.iterator();

      while (it.hasNext()) {
        final RepairAlarm alarm = it.next();
        if (alarm.getWizardForAlarm() == type)
          it.remove();
      }
    }

    private void removeExpiredAlarms(final List<RepairAlarm> alarms) {
      final Iterator<RepairAlarm> it = alarms.iterator();

      while (it.hasNext()) {
        final RepairAlarm alarm = it.next();

        // Elapsed milliseconds since the last change are compared with the hours value converted
        // to milliseconds: a value of 2 gives 2*60*60*1000 = 7,200,000, so an alarm changed 2 h 1
        // min ago is removed and one exactly 2 h old is kept.
        if (System.currentTimeMillis() - alarm.getModified().getTime() > getResources().getInteger(R.integer.REPAIR_TOOL_ALARM_EXPIRATION_TIME_HOURS) * 60 * 60 * 1000) {
          it.remove();
        }
      }
    }
  }

  /**
   * Creates the controller on the first call and returns the same one afterwards; a context passed
   * to later calls is not used.
   */
  public static RepairToolsController getInstance(final Context context) {
    if (instance == null) {
      instance = new RepairToolsController(context);
    }

    return instance;
  }

  private RepairToolsControllerSync sync = new RepairToolsControllerSync();

  private RepairToolsController(final Context context) {
    super(context);
  }

  public RepairToolsControllerSync getSync() {
    return sync;
  }

  /**
   * Returns the request id at once; the refresh runs later on the executor tied to this device's
   * tag, and callers follow the outcome through that id.
   */
  public int requestRefreshAlarms(final NexoIdentifier identifier) {
    final Requests.RefreshAlarmsRequest request = RequestManager.getInstance().createRequest(Requests.RefreshAlarmsRequest.class);
    NexoBleDeviceOperationsExecutor.getInstance(getContext())
        .getDeviceExecutor(identifier.getTag())
        .execute(() -> performRefreshAlarms(request, identifier));
    return request.getRequestId();
  }

  /**
   * Marks the request loading, then commits success with the alarm list or an error built from the
   * NexoBleError; other exception types are not caught here.
   */
  private void performRefreshAlarms(final Requests.RefreshAlarmsRequest request, final NexoIdentifier identifier) {
    commitRequestLoading(request);
    try {
      final List<RepairAlarm> alarms = getSync().refreshAlarms(identifier);
      commitRequestSuccess(request, alarms);
    } catch (NexoBleError e) {
      commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), identifier, e));
    }
  }
}
