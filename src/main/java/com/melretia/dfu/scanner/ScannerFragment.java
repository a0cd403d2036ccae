/*
 * Runs a platform BLE scan while the dialog is open and adds each device once, as the row
 * "name\naddress". The row reads "N/A" when the scan record carries no name. The devices list and
 * the adapter rows stay index for index, and both the click handler and the listener depend on
 * that. The scan starts as the dialog is built and stops on a pick, on a cancel and when the view
 * is destroyed. stopScan clears scanner, so stopping a second time does nothing. The hosting
 * activity must implement OnDeviceSelectedListener, because onAttach casts it.
 */
package com.melreTia.dfu.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.widget.ArrayAdapter;

import com.bugfender.sdk.MyBugfender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Scans for BLE devices (only those advertising the given service when one is given) and lists
 * them; a pick or a cancel is reported to the hosting activity.
 */
public class ScannerFragment extends DialogFragment {

	private static final String TAG = ScannerFragment.class.getName();
	private static final String PARAM_UUID = "param_uuid";

	public interface OnDeviceSelectedListener {
		void onDeviceSelected(BluetoothDevice device, String name);

		void onDialogCanceled();
	}

	private OnDeviceSelectedListener listener;
	/**
	 * Devices in the order they were first seen. Index i here is row i of adapter.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			// A device advertises again and again, so only its first result adds a row.
			if (devices.contains(device)) {
				return;
			}
			devices.add(device);
			final String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
			adapter.add((name != null ? name : "N/A") + "\n" + device.getAddress());
		}
	};

	public static ScannerFragment getInstance(final UUID uuid) {
		final ScannerFragment fragment = new ScannerFragment();
		final Bundle args = new Bundle();
		// A null uuid leaves the arguments empty, and startScan then scans with no filter.
		if (uuid != null) {
			args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the listener throws ClassCastException here.
		listener = (OnDeviceSelectedListener) activity;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The adapter must exist before startScan below, because scan results are added to it.
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Select device")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface d, final int which) {
						stopScan();
						final BluetoothDevice device = devices.get(which);
						final String item = adapter.getItem(which);
						// The name is the text before the newline that onScanResult puts in the
						// row. The placeholder N/A is reported as null.
						final String name = item.substring(0, item.indexOf('\n'));
						listener.onDeviceSelected(device, "N/A".equals(name) ? null : name);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface d, final int which) {
						// This calls cancel() rather than dismiss(), so that onCancel runs and the
						// listener hears of it.
						d.cancel();
					}
				})
				.create();
		startScan();
		return dialog;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		stopScan();
		listener.onDialogCanceled();
	}

	@Override
	public void onDestroyView() {
		stopScan();
		super.onDestroyView();
	}

	private void startScan() {
		try {
			final BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter bluetoothAdapter = manager != null ? manager.getAdapter() : null;
			scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
			// When there is no Bluetooth service, no adapter or no LE scanner (for example, when
			// Bluetooth is off), no scan starts and the list stays empty.
			if (scanner == null) {
				return;
			}
			// A null filter list scans for every device.
			List<ScanFilter> filters = null;
			final ParcelUuid uuid = getArguments() != null ? (ParcelUuid) getArguments().getParcelable(PARAM_UUID) : null;
			if (uuid != null) {
				filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(uuid).build());
			}
			scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
		} catch (SecurityException e) {
			// A missing scan permission is only logged, and the dialog stays empty.
			MyBugfender.Log.e(TAG, e);
		}
	}

	private void stopScan() {
		if (scanner == null) {
			return;
		}
		try {
			scanner.stopScan(scanCallback);
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
		// Cleared so that the second stop (onCancel, then onDestroyView) returns early.
		scanner = null;
	}
}
