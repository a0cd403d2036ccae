/*
 * Opens a Bluetooth scanner dialog and waits for the user to pick a device. It copies the firmware
 * file details from the intent that launched it into a new intent for DfuService, adds the chosen
 * device's address, starts the service and closes. Cancelling the dialog closes the activity
 * without starting anything.
 */
package com.melreTia.dfu.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.melreTia.dfu.scanner.ScannerFragment;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuInitiatorActivity extends Activity implements ScannerFragment.OnDeviceSelectedListener  {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (!intent.hasExtra(DfuBaseService.EXTRA_FILE_PATH)) {
			// This should not happen. The file should always be specified when starting the DfuService
			finish();
		}
		if (savedInstanceState == null) { // this ensures the dialog is not created twice when e.g. screen orientation has changed
			final ScannerFragment dialog = ScannerFragment.getInstance(null); // no filter so DFU devices are also displayed
			dialog.show(getFragmentManager(), null);
		}
	}
	
	@Override
	public void onDeviceSelected(final BluetoothDevice device, final String name) {
		final Intent intent = getIntent();
		String deviceName = intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME);
		final String filePath = intent.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
		final String initFilePath = intent.getStringExtra(DfuBaseService.EXTRA_INIT_FILE_PATH);
		final String deviceAddress = device.getAddress();
		// The name from the launching intent wins. If it is absent, the scanner's name is used,
		// and if that is also null, the literal "N/A".
		if (deviceName == null)
			deviceName = name != null ? name : "N/A";

		// Without these extras the file type defaults to DfuBaseService.TYPE_AUTO and keepBond to
		// false.
		final int fileType = intent.getIntExtra(DfuBaseService.EXTRA_FILE_TYPE, DfuBaseService.TYPE_AUTO);
		final boolean keepBond = intent.getBooleanExtra(DfuBaseService.EXTRA_KEEP_BOND, false);

		// Start DfuService and finish
		final Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName);
		service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, fileType);
		service.putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath);
		// The init file path is forwarded only when the launching intent carried it, so the
		// service never receives an explicit extra for a missing init file.
		if (intent.hasExtra(DfuService.EXTRA_INIT_FILE_PATH))
			service.putExtra(DfuBaseService.EXTRA_INIT_FILE_PATH, initFilePath);
		service.putExtra(DfuBaseService.EXTRA_KEEP_BOND, keepBond);
		startService(service);

		finish();
	}

	@Override
	public void onDialogCanceled() {
		// Closing here leaves the service unstarted, because only onDeviceSelected starts it.
		finish();
	}
}
