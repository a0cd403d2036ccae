/*
 * Wakes the device at a set time so that postponed cloud calls are retried: schedule arms the
 * alarm, cancelAll removes it, and onReceive has CloudController run the cached calls.
 */
package com.brivibex.dordelix.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloudCallRetryAlarmReceiver extends BroadcastReceiver {

  /**
   * Sets automatic cloud call retry for a certain timestamp.
   */
  public static void schedule(final Context context, final long timestamp) {
    // Request code 0 and the same explicit intent give every call a matching PendingIntent, so a
    // new schedule replaces the earlier alarm and cancelAll finds it.
    final PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, CloudCallRetryAlarmReceiver.class), 0);

    final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP reads timestamp as wall-clock milliseconds since the epoch.
    manager.set(AlarmManager.RTC_WAKEUP, timestamp, intent);
  }

  public static void cancelAll(final Context context) {
    final PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, CloudCallRetryAlarmReceiver.class), 0);

    final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    manager.cancel(intent);
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    CloudController.getInstance(context).executeCachedCalls(false);
  }
}
