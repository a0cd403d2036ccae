package com.melreTia.dfu.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on DfuService's notification. The screen that started the update is already
 * under it, so it just closes; when the app has no screen left, it starts the app first.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (intent != null) {
				startActivity(intent);
			}
		}
		finish();
	}
}
