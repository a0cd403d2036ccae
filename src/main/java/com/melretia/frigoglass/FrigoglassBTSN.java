/*
 * Collects the Bluetooth serial number of the device to pair with a cooler, either from a barcode
 * scanner activity or from a manual-entry dialog, and both paths end in updateBTSN. The device
 * type and cooler serial arrive as intent extras in onCreate and are kept in fields that the
 * delayed launch later reads again. updateBTSN upper-cases the serial, shows it in edt_BTSN, then
 * parses that field as a long and turns it into a MAC address. It checks whether the cooler is
 * already associated with that MAC and whether the device is free. Only then, after a short delay,
 * does it open the association screen for the selected device type and finish.
 */
package com.melreTia.frigoglass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.iot.codescanner.CaptureActivity;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

import java.nio.charset.StandardCharsets;

public class FrigoglassBTSN extends Activity implements OnClickListener {

	private static final String TAG = "FrigoglassBTSN";

	/**
	 * Defaults to 0, which matches none of the TYPE_ constants, so a missing extra gives the
	 * generic title and makes the delayed launch in updateBTSN do nothing.
	 */
	private int Selected_Device = 0;
	/**
	 * Stays empty when no extra is supplied; it is passed to the association lookup and forwarded
	 * to the next screen.
	 */
	private String CoolerSN = "";
	private EditText edt_CoolerSN = null;
	private EditText edt_BTSN = null;
	private Language language = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before any language.get call, including those in the key and menu handlers
		// that may run later.
		language = Language.getInstance(this, LanguageUtils.getLanguageFile());

		// With no intent extras, both fields keep their defaults.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				Selected_Device = getIntent().getExtras().getInt(FrigoglassConstant.KEY_SELECTED_DEVICE, 0);
				CoolerSN = getIntent().getExtras().getString(FrigoglassConstant.KEY_COOLERSN, "");
			}
		}

		// For example, an extra of 2 (TYPE_SOLLATEK_FFMB) gives the FFM-B title; any value other
		// than 1, 2 or 3 falls to the generic one.
		if (Selected_Device == FrigoglassConstant.TYPE_SMART_TAG) {
			setTitle("Scan Smart Tag SN");
		} else if (Selected_Device == FrigoglassConstant.TYPE_SOLLATEK_FFMB) {
			setTitle("Scan Sollatek FFM-B SN");
		} else if (Selected_Device == FrigoglassConstant.TYPE_SOLLATEK_GBR1) {
			setTitle("Scan Sollatek GBR1 SN");
		} else {
			setTitle("Scan BT SN");
		}

		setContentView(R.layout.activity_frigoglassbtsn);

		TextView txt_CoolerSN = (TextView) findViewById(R.id.txt_CoolerSN);
		txt_CoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));

		edt_CoolerSN = (EditText) findViewById(R.id.edt_CoolerSN);
		edt_CoolerSN.setText(CoolerSN);

		TextView txt_scanbarcodebtsn = (TextView) findViewById(R.id.txt_scanbarcodebtsn);
		txt_scanbarcodebtsn.setText(language.get("FrigoScanBarcodeBTSN", "PLEASE SCAN BARCODE FOR BT SN"));

		edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);

		TextView txt_BTSN = (TextView) findViewById(R.id.txt_BTSN);
		txt_BTSN.setText(language.get("FrigoBTSN", "BT SN"));

		ImageButton imageButtonScan = (ImageButton) findViewById(R.id.imageButtonScan);
		imageButtonScan.setOnClickListener(this);

		TextView txtscanbarcode = (TextView) findViewById(R.id.txtscanbarcode);
		txtscanbarcode.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));

		Button btn_enter_manually_barcode = (Button) findViewById(R.id.btn_enter_manually_barcode);
		btn_enter_manually_barcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
		btn_enter_manually_barcode.setOnClickListener(this);

		// The result is ignored here; both click handlers call it again and go on only when it
		// returns true.
		FrigoglassUtils.checkBluetooth(this, true);
	}

	/**
	 * Back is consumed by returning true after the toast, so this screen can be left only through
	 * the menu or the association flow; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean eventChanged = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
				eventChanged = true;
				break;
			default:
				eventChanged = super.onKeyDown(keyCode, event);
				break;
		}

		return eventChanged;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem action_home = menu.findItem(R.id.action_home);
		action_home.setTitle(language.get("FrigoMenuHome", "Home"));
		MenuItem action_upload_association_data = menu.findItem(R.id.action_upload_association_data);
		action_upload_association_data.setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
		MenuItem action_success_association_info = menu.findItem(R.id.action_success_association_info);
		action_success_association_info.setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
		MenuItem action_failure_association_info = menu.findItem(R.id.action_failure_association_info);
		action_failure_association_info.setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));
		MenuItem action_logout = menu.findItem(R.id.action_logout);
		action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frigoglass_general, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Handled items still fall through to the superclass call, and its return value is what
		// the caller gets.
		switch (item.getItemId()) {
			case R.id.action_logout:
				FrigoglassUtils.Logout(this, true);
				break;
			case R.id.action_home:
				FrigoglassUtils.goToHome(this);
				break;
			case R.id.action_upload_association_data:
				FrigoglassUtils.goToUploadAssociationData(this);
				break;
			case R.id.action_success_association_info:
				FrigoglassUtils.goToSuccessAssociationInfo(this);
				break;
			case R.id.action_failure_association_info:
				FrigoglassUtils.goToFailAssociationInfo(this);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Both entry paths are gated by the same Bluetooth check, so neither the scanner nor the
		// dialog opens unless it passes.
		if (v.getId() == R.id.imageButtonScan) {
			if (FrigoglassUtils.checkBluetooth(this, true)) {
				ScannerBTSN();
			}
		} else if (v.getId() == R.id.btn_enter_manually_barcode) {
			if (FrigoglassUtils.checkBluetooth(this, true)) {
				BTSNDialog();
			}
		}
	}

	/**
	 * Targets CaptureActivity explicitly and sets an action; when isIntentAvailable says no
	 * handler exists, only an alert is shown. The request code SCANNER_BT_SN_RESULT (200) is the
	 * one onActivityResult matches.
	 */
	private void ScannerBTSN() {

		Intent intent = new Intent(this, CaptureActivity.class);
		intent.setAction("eu.michalu.SCAN");

		if (FrigoglassUtils.isIntentAvailable(this, intent)) {
			// Asks the scanner for one-dimensional barcodes, shows the result for 0 ms, and
			// decodes as UTF-8.
			intent.putExtra("SCAN_MODE", "ONE_D_MODE");
			intent.putExtra("PROMPT_MESSAGE", language.get("FrigoBTSNScanMessage", "Place a BT SN Barcode inside rectangle to scan it."));
			intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
			intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
			startActivityForResult(intent, FrigoglassConstant.SCANNER_BT_SN_RESULT);
		} else {
			Common.showAlertDialog(this, language.get("FrigoScannerISNotAvailable", "Scanner is not available."), null, false);
		}
	}

	/**
	 * Any exception while building the dialog is only printed, so the user sees nothing and can
	 * try again.
	 */
	private void BTSNDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			final int MaxLength = 8;

			dialog.setContentView(R.layout.frigoglass_dialog_serialnumber);
			dialog.setTitle(language.get("FrigoEnterBTSN", "Enter BT SN"));

			final EditText edt_SerialNumber = (EditText) dialog.findViewById(R.id.edt_SerialNumber);

			edt_SerialNumber.setHint(language.get("FrigoEnterSerialNumberHint", "Enter Serial Number"));
			// Digit-only input matches the Long.parseLong in updateBTSN, and the length filter
			// stops typing after 8 characters, including pasted text.
			edt_SerialNumber.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			edt_SerialNumber.setMaxLines(1);
			edt_SerialNumber.setSingleLine(true);
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(MaxLength);
			edt_SerialNumber.setFilters(filterArray);

			Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
			btn_save.setText(language.get("SAVE", "Save"));
			btn_save.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Trimming makes whitespace-only input count as empty, so it gets the prompt
					// alert and the dialog stays open.
					if (TextUtils.isEmpty(edt_SerialNumber.getText().toString().trim())) {
						Common.showAlertDialog(FrigoglassBTSN.this, language.get("FrigoPleaseEnterBTSN", "Please Enter BT SN"), null, false);
					} else {
						// The dialog closes after updateBTSN returns, even when updateBTSN has
						// just shown an invalid-serial or not-available alert.
						updateBTSN(edt_SerialNumber.getText().toString().trim());
						dialog.dismiss();
					}
				}
			});

			Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
			btn_close.setText(language.get("CLOSE", "Close"));
			btn_close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		// Only the BT serial request code is handled. data is read only on RESULT_OK; any other
		// result, such as a cancelled scan, shows the not-scanned alert.
		switch (requestCode) {
			case FrigoglassConstant.SCANNER_BT_SN_RESULT:
				if (resultCode == RESULT_OK) {
					String contents = data.getStringExtra("SCAN_RESULT");
					MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + contents);
					if (!TextUtils.isEmpty(contents)) {
						updateBTSN(contents);
					} else {
						Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "BT SN is not Valid."), null, false);
					}
				} else {
					Common.showAlertDialog(this, language.get("FrigoBTSNNotScan", "BT SN is not Scan."), null, false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Example: "12345678" is shown as is, passes the isWrongBTSN check, and parses to 12345678L.
	 * That value goes through getSerialToMac and getMacFormat and is upper-cased. If the cooler is
	 * already associated with that MAC, the blocking dialog is shown; if not and the device is
	 * available, the launch is scheduled; otherwise an alert is shown.
	 */
	private void updateBTSN(String BTSN) {
		// An empty argument only clears the field, with no alert.
		if (TextUtils.isEmpty(BTSN)) {
			edt_BTSN.setText("");
		} else {
			edt_BTSN.setText(BTSN.toUpperCase());

			if (FrigoglassUtils.isWrongBTSN(BTSN.toUpperCase())) {
				Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "BT SN is not Valid."), null, false);
			} else {
				try {
					// Parses the field rather than the argument, so it uses the upper-cased text.
					// A scanned value with letters that passes isWrongBTSN throws here and ends in
					// the invalid alert below.
					long serial = Long.parseLong(edt_BTSN.getText().toString());
					final String MACAddress = Utils.getMacFormat(Utils.getSerialToMac(serial)).toUpperCase();
					MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + MACAddress);

					if (Utils.isAssociated(getApplicationContext(), CoolerSN, MACAddress)) {
						deviceAlreadyAssociated();
					} else {
						if (Utils.isDeviceAvailableForAssociation(getApplicationContext(), MACAddress)) {
							// The delay is COMMAND_DELAY * 6 = 600 ms. The Handler is created on
							// the calling thread, which is the UI thread in both entry paths.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Each branch passes the same four extras to its own screen
									// and finishes this one, so Back from there does not return
									// here. A type outside 1 to 3 launches nothing.
									if (Selected_Device == FrigoglassConstant.TYPE_SMART_TAG) {
										Intent intent = new Intent(FrigoglassBTSN.this, FrigoglassSmartTagAssociation.class);
										intent.putExtra(FrigoglassConstant.KEY_SELECTED_DEVICE, Selected_Device);
										intent.putExtra(FrigoglassConstant.KEY_COOLERSN, CoolerSN);
										// Read again when the Runnable runs, so it reflects the
										// field at that moment, not when the launch was scheduled.
										intent.putExtra(FrigoglassConstant.KEY_BTSN, edt_BTSN.getText().toString());
										intent.putExtra(FrigoglassConstant.KEY_MACADDRESS, MACAddress);
										startActivity(intent);
										finish();
									} else if (Selected_Device == FrigoglassConstant.TYPE_SOLLATEK_FFMB) {
										Intent intent = new Intent(FrigoglassBTSN.this, FrigoglassFFMBAssociation.class);
										intent.putExtra(FrigoglassConstant.KEY_SELECTED_DEVICE, Selected_Device);
										intent.putExtra(FrigoglassConstant.KEY_COOLERSN, CoolerSN);
										intent.putExtra(FrigoglassConstant.KEY_BTSN, edt_BTSN.getText().toString());
										intent.putExtra(FrigoglassConstant.KEY_MACADDRESS, MACAddress);
										startActivity(intent);
										finish();
									} else if (Selected_Device == FrigoglassConstant.TYPE_SOLLATEK_GBR1) {
										Intent intent = new Intent(FrigoglassBTSN.this, FrigoglassGBR1Association.class);
										intent.putExtra(FrigoglassConstant.KEY_SELECTED_DEVICE, Selected_Device);
										intent.putExtra(FrigoglassConstant.KEY_COOLERSN, CoolerSN);
										intent.putExtra(FrigoglassConstant.KEY_BTSN, edt_BTSN.getText().toString());
										intent.putExtra(FrigoglassConstant.KEY_MACADDRESS, MACAddress);
										startActivity(intent);
										finish();
									}
								}
							}, FrigoglassConstant.COMMAND_DELAY * 6);
						} else {
							Common.showAlertDialog(this, language.get("FrigoDeviceNotAvailableForAssociation", "Device is not available for association."), null, false);
						}
					}
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
					Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "BT SN is not Valid."), null, false);
				}
			}
		}
	}

	private void deviceAlreadyAssociated() {
		// Cannot be dismissed by touch or Back, so OK is the only way out. It returns to
		// FGAssociationCoolerSN with only the device type, not the cooler SN.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(language.get("SORRY", "Sorry"));
		alertDialog.setMessage(language.get("FrigoCoolerSNAlreadyAssociated", "Cooler Already Associated, Please Do With Other Cooler."));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, language.get("OK", "Ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(FrigoglassBTSN.this, com.melretia.frigoglass.FGAssociationCoolerSN.class);
				intent.putExtra(FrigoglassConstant.KEY_SELECTED_DEVICE, Selected_Device);
				startActivity(intent);
				finish();
			}
		});
		alertDialog.show();
	}
}
