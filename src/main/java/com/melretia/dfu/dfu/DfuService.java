/*
 * Runs the library's firmware update service, pointing its notification at NotificationActivity.
 */
package com.melreTia.dfu.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
