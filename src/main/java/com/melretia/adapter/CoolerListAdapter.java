/*
 * Binds each locally stored cooler record to a row showing its smart device and hub, and drives
 * adding and removing those associations. Adding starts from the row's association button: a type
 * dialog opens a Bluetooth LE scan dialog, and picking a found device either hands it to the
 * shared SmartDeviceManager for a connection or, for hub types, posts the association to the
 * server and updates the cooler row in SQLite. Removing starts from a row's remove icon: after
 * confirmation it posts a delete request, moves the device's whitelist entry back to the
 * unassigned table and blanks the matching fields. The flows pass state through static fields:
 * Utils.CoolerSerial, Utils.progressDialog and Common.mLeDeviceListAdapter.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.melreTia.main.HomeActivity;
import com.melreTia.main.R;
import com.melreTia.main.StoreDetailsActivity;
import com.iot.codescanner.CaptureActivity;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The adapter keeps its own reference to the same list it gives to ArrayAdapter, so edits through
 * that reference change what getItem and getCount see.
 */
public class CoolerListAdapter extends ArrayAdapter<SqLiteCoolerModel> implements OnClickListener {
	/**
	 * The same list object ArrayAdapter holds; row positions from view tags index straight into
	 * it.
	 */
	private List<SqLiteCoolerModel> list = null;
	private Context appContext = null;

	private CharSequence InstallationType[] = new CharSequence[]{"SMART TAG", "SMART BEACON", "SMART VISION"};
	private Builder builder = null;
	private ScrollView scrollView = null;
	/**
	 * The activity that owns every dialog, progress spinner and scanner callback created here;
	 * openScanDialog casts it to ScannerCallback.
	 */
	private Activity parentActivity = null;
	/**
	 * Set to the row position when a hub removal starts and reset to 0 when a device removal
	 * starts.
	 */
	private int coolerRecordIndex = 0;
	/**
	 * Blocking spinner for removal requests only; adding a hub uses the shared
	 * Utils.progressDialog instead.
	 */
	private ProgressDialog progressDialog = null;
	private Button smartDeviceSetupButton = null;
	private Button smartHubSetupButton = null;
	private final Handler mHandler= new Handler();
	/**
	 * Supplied by the caller; connect hands every selected non-hub device to it.
	 */
	private SmartDeviceManager connectionManager;
	/**
	 * Replaced by a new scanner each time openScanDialog runs, so stop calls only reach the most
	 * recent scan.
	 */
	private BluetoothLeScanner mScanner;
	/**
	 * The scan dialog currently or last shown; connect, the item listener and
	 * dismissDialogStopScan all close it through this field.
	 */
	private Dialog scanDialog;
	private static final String TAG = CoolerListAdapter.class.getName();
	/**
	 * Both progress dialogs are tied to parentActivity rather than context, since a dialog window
	 * needs an activity to be shown.
	 */
	public CoolerListAdapter(List<SqLiteCoolerModel> list, Context context, Activity parentActivity,
							 SmartDeviceManager cnManager ) {
		super(context, 0, list);
		this.list = list;
		this.appContext = context;
		this.parentActivity = parentActivity;
		builder = new Builder(parentActivity);
		builder.setTitle("INSTALL");
		coolerRecordIndex = 0;
		// Utils.progressDialog is static, so each new adapter replaces the spinner any earlier
		// adapter created. It is the one the add-association flow shows and dismisses.
		Utils.progressDialog = new ProgressDialog(parentActivity);
		Utils.progressDialog.setMessage("Please Wait..");
		Utils.progressDialog.setCancelable(true);
		Utils.progressDialog.setCanceledOnTouchOutside(false);
		progressDialog = new ProgressDialog(parentActivity);
		progressDialog.setMessage("Please Wait..");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		this.connectionManager = cnManager;
	}

	/**
	 * Fills one row from the cooler at position and wires its three buttons. Every view is reset
	 * on every call, so a recycled row never keeps text or visibility from the cooler it showed
	 * before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; otherwise the existing row is reused and
		// fully overwritten below.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cooler_list, parent, false);
		}

		// A null item leaves the row as it came in, which may still show a previous cooler if the
		// view was recycled.
		final SqLiteCoolerModel sqLiteCoolerModel = getItem(position);

		if(sqLiteCoolerModel != null) {
			TextView coolerSerial= (TextView) convertView.findViewById(R.id.cooler_serial);
			if(TextUtils.isEmpty((CharSequence) sqLiteCoolerModel.getCoolerId())){
				coolerSerial.setText("");
			}
			else{
				coolerSerial.setText(sqLiteCoolerModel.getCoolerId());
			}

			TextView cooler_techincalid= (TextView) convertView.findViewById(R.id.cooler_techincalid);
			if(TextUtils.isEmpty((CharSequence) sqLiteCoolerModel.getTechnicalId())){
				cooler_techincalid.setText("");
			}
			else{
				cooler_techincalid.setText(sqLiteCoolerModel.getTechnicalId());
			}


			TextView coolerModel= (TextView) convertView.findViewById(R.id.cooler_model);
			if(TextUtils.isEmpty((CharSequence) sqLiteCoolerModel.getCoolerType())){
				coolerModel.setText("");
			}
			else{
				coolerModel.setText(sqLiteCoolerModel.getCoolerType());
			}

			final TextView deviceSerial= (TextView) convertView.findViewById(R.id.device_serial_txt);
			// Missing device fields show "-"; missing cooler fields above show an empty string
			// instead.
			deviceSerial.setText(TextUtils.isEmpty(sqLiteCoolerModel.getSmartDeviceSerial())?"-":sqLiteCoolerModel.getSmartDeviceSerial());
			ImageView smartDeviceRemoveAssociationImg = (ImageView)convertView.findViewById(R.id.association_remove_smart_device);
			ImageView smartHubRemoveAssociationImg = (ImageView)convertView.findViewById(R.id.association_remove_smart_hub);
			// The device remove icon stays invisible, not gone, when the cooler has no device
			// serial, so the row layout does not shift.
			if(!TextUtils.isEmpty(sqLiteCoolerModel.getSmartDeviceSerial())) {
				smartDeviceRemoveAssociationImg.setImageResource(R.drawable.remove_association);
				smartDeviceRemoveAssociationImg.setVisibility(View.VISIBLE);
			}else {
				smartDeviceRemoveAssociationImg.setImageResource(android.R.color.transparent);
				smartDeviceRemoveAssociationImg.setVisibility(View.INVISIBLE);
			}
			final TextView deviceMac= (TextView) convertView.findViewById(R.id.device_mac_txt);
			deviceMac.setText(TextUtils.isEmpty(sqLiteCoolerModel.getSmartDeviceMac())?"-":sqLiteCoolerModel.getSmartDeviceMac());

			final TextView deviceModel= (TextView) convertView.findViewById(R.id.device_model_txt);
			deviceModel.setText(TextUtils.isEmpty(sqLiteCoolerModel.getTagType())?"-":sqLiteCoolerModel.getTagType());

			TextView hubMac= (TextView) convertView.findViewById(R.id.hub_mac_txt);
			hubMac.setText("-");

			final Button associationBtn= (Button) convertView.findViewById(R.id.devic_association);
			// Listeners read the position back from the tag instead of the captured parameter, so
			// a recycled row always acts on its current cooler.
			associationBtn.setTag(position);

			associationBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					final Dialog deviceAssociationtypeSelector = new Dialog(parentActivity);
					// This local shadows the getView parameter and is taken from the button's tag
					// at click time.
					final int position = (Integer) v.getTag();
					deviceAssociationtypeSelector.requestWindowFeature(Window.FEATURE_NO_TITLE);
					deviceAssociationtypeSelector.setContentView(R.layout.device_association_type_selector);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(deviceAssociationtypeSelector.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER;
					TextView title = (TextView) deviceAssociationtypeSelector.findViewById(R.id.device_association_selector_dialog_title);
					title.setText("Association Type");
					TextView txtCancel = (TextView) deviceAssociationtypeSelector.findViewById(R.id.device_association_selector_dialog_cancel);
					txtCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});
					final Button hubAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.hub_association);
					final Button beaconAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.beacon_association);
					final Button tagAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.tag_association);
					final Button visionAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.vision_association);
                    final Button sollatekFFA_association = (Button) deviceAssociationtypeSelector.findViewById(R.id.sollatekFFA_association);
					SqLiteCoolerModel coolerModelForAssociation =  getItem(position);
					// Stores the chosen cooler in a static field; the device list confirmation and
					// createSmartHubAssociation read it later, after the scan dialog returns.
					Utils.CoolerSerial=  coolerModelForAssociation.getCoolerId();


					// A cooler whose tag type contains "Beacon" gets every association option
					// disabled. Matching is by substring, so "Smart Beacon" also counts.
					if(!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Beacon") > -1){
						hubAssociation.setEnabled(false);
						beaconAssociation.setEnabled(false);
						tagAssociation.setEnabled(false);
						visionAssociation.setEnabled(false);
						sollatekFFA_association.setEnabled(false);
					}
					else if((!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Tag") > -1) ||
							(!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Vision") > -1)||
                            (!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("FFM-B") > -1)){
						// Tag, Vision or FFM-B coolers can only gain a hub, and only while no
						// controller type is stored; for example, "Smart Tag" with an empty
						// controller type enables the hub button alone.
						beaconAssociation.setEnabled(false);
						// Controller type comes from the cooler captured at bind time, while tag
						// type comes from the item at the tag's position.
						if(TextUtils.isEmpty(sqLiteCoolerModel.getControllerType()))
							hubAssociation.setEnabled(true);
						else
							hubAssociation.setEnabled(false);

						tagAssociation.setEnabled(false);
						visionAssociation.setEnabled(false);
                        sollatekFFA_association.setEnabled(false);
					}

					else if(!TextUtils.isEmpty(sqLiteCoolerModel.getControllerType())){
						// A cooler with a hub and no recognised tag type may add a tag, vision or
						// FFM-B device but not a beacon or second hub. With neither a tag type nor
						// a controller, the buttons keep their layout defaults.
						beaconAssociation.setEnabled(false);
						hubAssociation.setEnabled(false);
						tagAssociation.setEnabled(true);
						visionAssociation.setEnabled(true);
                        sollatekFFA_association.setEnabled(true);
					}

					// Each option opens the scan dialog with its own title and ScanType, then
					// closes this selector. The scan dialog is opened first, so it exists before
					// the selector disappears.
					tagAssociation.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openScanDialog("Smart Tag Association", ScanType.SmartTagInstallation);
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});

					visionAssociation.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openScanDialog("Smart Vision Association", ScanType.SmartVisionInstallation);
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});
                    sollatekFFA_association.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openScanDialog("Sollatek FFM-B Association", ScanType.FFMBInstallation);
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});
					beaconAssociation.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openScanDialog("Smart Beacon Association", ScanType.SmartBeaconInstallation);
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});
					hubAssociation.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openScanDialog("Smart Hub Association", ScanType.SmartHubInstallation);
							try {
								if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
									deviceAssociationtypeSelector.dismiss();
								}
							} catch (Exception ex) {
								MyBugfender.Log.e(TAG, ex);
							}

						}
					});
					// Back and outside touches are ignored, so only the cancel text or an option
					// closes the selector.
					deviceAssociationtypeSelector.setCancelable(false);
					deviceAssociationtypeSelector.show();
					// The full-width layout params are applied after show(), when the dialog
					// window has its final attributes.
					deviceAssociationtypeSelector.getWindow().setAttributes(lp);

				}
			});
			TextView hubSerial= (TextView) convertView.findViewById(R.id.hub_serial_txt);
			hubSerial.setText(TextUtils.isEmpty(sqLiteCoolerModel.getControllerId())?"-":sqLiteCoolerModel.getControllerId());
			// The hub remove icon follows the same rule as the device icon, keyed on the
			// controller id.
			if(!TextUtils.isEmpty(sqLiteCoolerModel.getControllerId())) {
				smartHubRemoveAssociationImg.setImageResource(R.drawable.remove_association);
				smartHubRemoveAssociationImg.setVisibility(View.VISIBLE);
			}else {
				smartHubRemoveAssociationImg.setImageResource(android.R.color.transparent);
				smartHubRemoveAssociationImg.setVisibility(View.INVISIBLE);
			}


			// The association button is greyed and disabled when both a hub and a device are
			// present, or when the device serial contains "Beacon"; otherwise it is red and
			// enabled.
			if(!TextUtils.isEmpty(sqLiteCoolerModel.getControllerId()) && !TextUtils.isEmpty(sqLiteCoolerModel.getSmartDeviceSerial())) {
				associationBtn.setEnabled(false);
				associationBtn.setBackgroundColor(Color.GRAY);
			}
			else if(sqLiteCoolerModel.getSmartDeviceSerial() != null && sqLiteCoolerModel.getSmartDeviceSerial().indexOf("Beacon") > -1) {
				associationBtn.setEnabled(false);
				associationBtn.setBackgroundColor(Color.GRAY);
			}else {
				associationBtn.setEnabled(true);
				associationBtn.setBackgroundColor(Color.RED);
			}

			// Same tag pattern as the association button, so the removal acts on the row's current
			// position.
			smartDeviceRemoveAssociationImg.setTag(position);
			smartDeviceRemoveAssociationImg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try{
						int position = (Integer) v.getTag();
						// Publishes this row's device text views through static Utils fields; this
						// adapter itself never reads them back.
						Utils.SmartDeviceSerialView = deviceSerial;
						Utils.SmartDeviceMacView =  deviceMac;
						Utils.SmartDeviceModelView =  deviceModel;
						// Connectivity is checked before confirming, so offline users get an
						// explanation instead of a dialog that cannot complete.
						boolean isNetworkAvailable = Utils.isNetworkAvailable(appContext);
						if(isNetworkAvailable ) {
							// Device removal resets coolerRecordIndex to 0; only hub removal
							// records a real position.
							coolerRecordIndex = 0;
							Builder cancelDialog = new Builder(parentActivity);
							AlertDialog alertDialog = cancelDialog.create();
							alertDialog.setTitle("Info");
							alertDialog.setMessage("Are you sure to remove association from "+list.get(position).getCoolerId()+"?");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// false selects device removal: the request sends the MAC, and
									// the device fields are blanked on success.
									RemoveAssociation(list.get(position), position, false);


								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alertDialog.show();
							// Made non-cancelable after show(); only OK or Cancel closes it.
							alertDialog.setCancelable(false);

						}
						else {
							Builder cancelDialog = new Builder(parentActivity);
							AlertDialog alertDialog = cancelDialog.create();
							alertDialog.setTitle("Info");
							alertDialog.setMessage("No internet connectivity - please retry when internet is available");
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alertDialog.show();
						}

					}catch(final Exception ex){
						MyBugfender.Log.e(TAG,ex);

					}
				}
			});

			smartHubRemoveAssociationImg.setTag(position);
			smartHubRemoveAssociationImg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try{
						int	position = (Integer) v.getTag();
						// Records the row both in the static Utils index and in the adapter field
						// before confirmation.
						Utils.CoolerRecordIndex = position;
						coolerRecordIndex = position;
						boolean isNetworkAvailable = Utils.isNetworkAvailable(appContext);
						if(isNetworkAvailable ) {
							Builder cancelDialog = new Builder(parentActivity);
							AlertDialog alertDialog = cancelDialog.create();
							alertDialog.setTitle("Info");
							alertDialog.setMessage("Are you sure to remove association from "+list.get(position).getCoolerId()+"?");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// true selects hub removal: the request sends the controller
									// id as SerialNumber, and the hub fields are blanked.
									RemoveAssociation(list.get(position), position, true);


								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alertDialog.show();
							alertDialog.setCancelable(false);

						}
						else {
							Builder cancelDialog = new Builder(parentActivity);
							AlertDialog alertDialog = cancelDialog.create();
							alertDialog.setTitle("Info");
							alertDialog.setMessage("No internet connectivity - please retry when internet is available");
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alertDialog.show();
						}

					}catch(final Exception ex){
						MyBugfender.Log.e(TAG,ex);
					}
				}
			});
			TextView hubModel= (TextView) convertView.findViewById(R.id.hub_model_txt);
			// Hub model shows the controller type, or "-" when none is stored.
			hubModel.setText(TextUtils.isEmpty(sqLiteCoolerModel.getControllerType())?"-":sqLiteCoolerModel.getControllerType());
		}

		return convertView;
	}

	/**
	 * Appends rather than replaces, and does not notify; callers need notifyDataSetChanged to
	 * redraw the rows.
	 */
	public void setlist(List<SqLiteCoolerModel> newItems){
		list.addAll(newItems);
	}

	/**
	 * Empties the shared list in place; a null or already empty list is left alone. It does not
	 * notify either.
	 */
	public void clearList(){
		if(list!=null && list.size()>0) {
			list.clear();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Ends the scan and its dialog before connecting, so the radio is not scanning while the
	 * connection is made. Any exception is logged and the connection is not attempted.
	 */
	private void connect(SmartDevice device) {
		// Stop scanning once a device is selected for connection
		try {
			if (mScanner != null) {
				mScanner.stopScanDevice();
			}
			try {
				if (scanDialog != null && scanDialog.isShowing()) {
					scanDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(device!=null)
				device.setPassword(Utils.getBLEPassword(appContext , device.getAddress(),null));
			// Connecting is left entirely to the shared SmartDeviceManager; this adapter gets no
			// result back.
			connectionManager.connect(device);
		} catch (Exception e) {
			MyBugfender.Log.e(TAG,e);
		}

	}
	/**
	 * Builds and shows a full-screen scan dialog for one ScanType and starts a fresh LE scan that
	 * fills its list. Bluetooth must be on and LE supported; otherwise the user is only prompted
	 * to enable Bluetooth and no dialog appears.
	 */
	private void openScanDialog(String title, final ScanType scanType) {
		try {
			// The cast needs parentActivity to implement ScannerCallback; if it does not, the
			// exception is logged and no dialog opens.
			mScanner = new BluetoothLeScanner("CoolerListAdapter",(ScannerCallback)parentActivity,appContext,false,SPreferences.getIsLimitLocation(appContext));
			boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(appContext);
			boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(appContext);
			// The prompt is shown before the on/off check, so a user who turns Bluetooth on here
			// must reopen the dialog, because mIsBluetoothOn was read before the prompt.
			BluetoothUtils.askUserToEnableBluetoothIfNeeded(parentActivity);
			// Both flags are read once before the prompt; everything below runs only when both
			// were true at that moment.
			if (mIsBluetoothOn && mIsBluetoothLePresent) {
				scanDialog = new Dialog(parentActivity);
				if (!scanDialog.isShowing() && mScanner != null) {
					mScanner.stopScanDevice();
				}

				scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				scanDialog.setContentView(R.layout.device_scan_dialog);
				scanDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				if (title != null && title.length() > 0) {
					TextView txtTitle = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_title);
					txtTitle.setText(title);
				}

				Button btnScanBarcode = (Button) scanDialog.findViewById(R.id.btnScanBarcode);
				btnScanBarcode.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Scanner frame size from the screen: for 1080 by 2100 pixels, 1080 / 1.5
						// gives 720 and 2100 / 2.1 gives 1000.
						int WidthSize = appContext.getResources().getDisplayMetrics().widthPixels;
						WidthSize = (int) (WidthSize / 1.5F);
						int HeightSize = appContext.getResources().getDisplayMetrics().heightPixels;
						HeightSize = (int) (HeightSize / 2.1F);

						Intent intent = new Intent(parentActivity, CaptureActivity.class);
						intent.setAction("eu.michalu.SCAN");
						// Checks that some activity resolves the intent before launching, so
						// startActivityForResult never throws ActivityNotFoundException here.
						if (isIntentAvailable(parentActivity, intent)) {
							intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
							intent.putExtra("SCAN_WIDTH", HeightSize);
							intent.putExtra("SCAN_HEIGHT", WidthSize);
							intent.putExtra("PROMPT_MESSAGE", "Place a Barcode or QR inside rectangle to scan it");
							intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
							intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
							// The scan result comes back to parentActivity's onActivityResult
							// under request code 96, not to this adapter.
							parentActivity.startActivityForResult(intent, 96);
						} else {
							Toast.makeText(parentActivity, "Scanner is not available.", Toast.LENGTH_LONG).show();
						}
					}
				});

				// Clearing the new scanner's store and replacing the static list adapter drops
				// every device found by an earlier scan.
				mScanner.getDeviceStore().clear();
				Common.mLeDeviceListAdapter = null;
				Common.mLeDeviceListAdapter = new LeDeviceListAdapter(parentActivity, mScanner.getDeviceStore().getDeviceList());
				ListView deviceList = (ListView) scanDialog.findViewById(R.id.device_scan_dialog_list);
				deviceList.setCacheColorHint(0);
				deviceList.setAdapter(null);
				// The old adapter is detached first, then the new one, which reads the scanner's
				// store, is attached.
				deviceList.setAdapter(Common.mLeDeviceListAdapter);
				deviceList.setOnItemClickListener(deviceListItemClickListener);
				final ProgressBar scanProgressBar = (ProgressBar) scanDialog.findViewById(R.id.progressBar1);
				SwipeRefreshLayout layout = (SwipeRefreshLayout) scanDialog.findViewById(R.id.swipe_refresh_widget);
				// Shows the spinner when the scan actually begins; nothing here hides it again.
				mScanner.setScanStatus(new BluetoothLeScanner.ScanStatus() {
					@Override
					public void scanStarted() {
						if (scanProgressBar != null)
							scanProgressBar.setVisibility(View.VISIBLE);
					}
				});
				TextView txtCancel = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_cancel);
				txtCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mScanner != null) {
							mScanner.stopScanDevice();
						}

						if (scanDialog != null && scanDialog.isShowing()) {
							scanDialog.dismiss();
						}

					}
				});

				scanDialog.show();
				// Returning true consumes every key, so the dialog's default handling never runs;
				// only Back acts, stopping the scan before closing.
				scanDialog.setOnKeyListener(new Dialog.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											if (mScanner != null) {
												mScanner.stopScanDevice();
											}

											if (scanDialog != null && scanDialog.isShowing()) {
												scanDialog.dismiss();
											}
										}
										return true;
									}
								}
				);
				// 120000 ms is a two-minute scan.
				mScanner.startScanDevice(120000, true, scanType);// scan period in ms and scan type
			}
		}catch (Exception ex){
			MyBugfender.Log.e(TAG, ex);
		}
	}
	/**
	 * Runs when a scanned device is tapped: it asks for confirmation, then either posts a hub
	 * association or connects over BLE.
	 */
	private OnItemClickListener deviceListItemClickListener =new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			try {
				// Reads from the static list adapter built by the latest openScanDialog, so
				// positions match the list on screen.
				final SmartDevice smartDevice = Common.mLeDeviceListAdapter.getItem(position);
				if(scrollView != null){

					scrollView.fullScroll(ScrollView.FOCUS_UP);
					scrollView.pageScroll(View.FOCUS_UP);
				}
				AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
				alertDialog.setTitle("Info");
				// The cooler named here is the one stored in Utils.CoolerSerial when the
				// association type dialog opened.
				alertDialog.setMessage("Are you sure to add association to "+Utils.CoolerSerial+"?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Shows the shared spinner only if it is not already up;
							// createSmartHubAssociation dismisses it.
							if (Utils.progressDialog != null) {

								if(!Utils.progressDialog.isShowing()) {
									Utils.progressDialog.show();
								}
							}
						} catch (final Exception ex) {
							try {
								ex.printStackTrace();
							} catch (Exception e) {
								MyBugfender.Log.e(TAG, e);
								return;
							}
						}
						try{
							// All three hub generations are associated through the server instead
							// of a BLE connection, so the scan is ended here, as connect would do.
							if(smartDevice.getDeviceType() == SmartDeviceType.SmartHub || smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub
									|| smartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
								if (mScanner != null) {
									mScanner.stopScanDevice();
								}
								try {
									if (scanDialog != null && scanDialog.isShowing()) {
										scanDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								createSmartHubAssociation(smartDevice, Utils.CoolerSerial);
							}
							else {
								// Every other device type goes to connect, which stops the scan
								// and closes the dialog itself.
								connect(smartDevice);
							}
						}catch (final Exception ex){
							MyBugfender.Log.e(TAG,ex);
						}
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
				alertDialog.setCancelable(false);


			}catch(final Exception ex){
				ex.printStackTrace();
				MyBugfender.Log.e(TAG,ex);
			}
		}
	};
	/**
	 * Returns true when at least one activity matches the intent as a default action; an empty
	 * match list gives false.
	 */
	public static boolean isIntentAvailable(Context ctx, Intent intent) {
		final PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Links a scanned hub to a cooler, online by posting to the server and updating the cooler on
	 * success, offline by recording an offline association and updating the cooler at once. In
	 * both paths the MAC is removed from the unassigned table and the cooler gets the hub serial
	 * and type.
	 */
	private void createSmartHubAssociation(final SmartDevice smartDevice, final String coolerSerial) {
		boolean isNetwork = Utils.isNetworkAvailable(appContext);
		if (isNetwork) {
			// The request runs on a thread pool; onSuccess and onFailure carry the outcome back
			// and close the shared spinner.
			HttpTask taskNew = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(appContext) {
				@Override
				protected void onSuccess(JSONObject jsonObject) {
					// A response whose "success" flag is false is reported and changes nothing
					// locally. Any other completed request is treated as an accepted association.
					try {
						if (Utils.progressDialog != null) {
							if (Utils.progressDialog.isShowing()) {
								Utils.progressDialog.dismiss();
							}
						}
					} catch (final Exception ex) {
						try {
							ex.printStackTrace();
						} catch (Exception e) {
							MyBugfender.Log.e(TAG, e);
						}
					}
					try {
						if (Common.showIfRefused(parentActivity, jsonObject)) {
							return;
						}
						SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
						// Every unassigned row with this MAC is deleted, since the device is now
						// assigned.
						List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList =  sqLiteUnassignedDeviceModel.load(appContext, " MacAddress = ?", new String[]{smartDevice.getAddress()});
						for( SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList){
							obj.delete(appContext);

						}
						SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
						List<SqLiteCoolerModel> cmModelList =  cmModel.load(appContext, " CoolerId = ?", new String[]{coolerSerial});
						// Only the first cooler row with this id is updated; with no match nothing
						// is saved and no dialog is shown.
						if(cmModelList.size() > 0){
							final SqLiteCoolerModel cmModelItem = cmModelList.get(0);
							// The controller id keeps the last five characters of the device
							// serial: for "ABC1234567" it stores "34567". A serial shorter than
							// five characters throws and lands in the catch below.
							String SerialNumber =  smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
							cmModelItem.setControllerId(SerialNumber);
							cmModelItem.setControllerType(smartDevice.getDeviceType().toString());
							cmModelItem.save(appContext);
							// Clearing the static cooler id ends this association, so the next one
							// must pick a cooler again.
							Utils.CoolerSerial = "";
							AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
							alertDialog.setTitle("Info");
							alertDialog.setMessage("Association added successfully");
							alertDialog.setCancelable(false);
							// The store screen redraws before the success dialog appears, so the
							// user sees the new hub behind it.
							if(parentActivity != null && parentActivity instanceof StoreDetailsActivity){
								((StoreDetailsActivity)parentActivity).updateScreen();
							}
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
							// Refreshes the home screen only while that activity exists and is not
							// finishing.
							if(HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()){
								HomeActivity.homeActivity.onDataRefresh();

							}

						}

					} catch (final Exception ex) {
						// Any failure while applying the response, including a missing cooler
						// field or a short serial, closes the spinner and shows the server-down
						// message.
						MyBugfender.Log.e(TAG, ex);

						try {
							if (Utils.progressDialog != null) {
								if (Utils.progressDialog.isShowing()) {
									Utils.progressDialog.dismiss();
								}
							}
						} catch (final Exception exce) {
							exce.printStackTrace();
						}
						Toast.makeText(appContext, "" + appContext.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
					}

				}

				@Override
				protected void onFailure(Exception e) {
					try {
						if (Utils.progressDialog != null) {
							if (Utils.progressDialog.isShowing()) {
								Utils.progressDialog.dismiss();
							}
						}
					} catch (final Exception exce) {
						exce.printStackTrace();
					}
					Common.showAlertDialog(parentActivity, appContext.getString(R.string.server_down_message), null, false);
				}
			});
			// The connection timeout is 20000 ms, 20 seconds.
			taskNew.setConnectionTimeout(20000);
			List<NameValuePair> nameValuePairsNew = new ArrayList<>();
			nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(appContext)));
			nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(appContext)));
			nameValuePairsNew.add(new BasicNameValuePair("CoolerId", coolerSerial));
			nameValuePairsNew.add(new BasicNameValuePair("MacAddress", smartDevice.getAddress()));
			// The endpoint is built from the base URL chosen by the stored prefix index.
			String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(appContext)) + "Controllers/mobilev2/association/add";
			taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "");
		}else {
			// Offline, the association is queued through Common and the local records are changed
			// at once, without waiting for a server.
			Common.CreateOfflineAssociation(smartDevice.getAddress(), coolerSerial,appContext);
			try {
				if (Utils.progressDialog != null) {
					if (Utils.progressDialog.isShowing()) {
						Utils.progressDialog.dismiss();
					}
				}
			} catch (final Exception ex) {
				MyBugfender.Log.e(TAG, ex);
			}
								SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
								List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList =  sqLiteUnassignedDeviceModel.load(appContext, " MacAddress = ?", new String[]{smartDevice.getAddress()});
								for( SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList){
									obj.delete(appContext);

								}
		// Same local update as the online success path: the first matching cooler gets the hub's
		// last five serial characters and its type.
		SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
		List<SqLiteCoolerModel> cmModelList =  cmModel.load(appContext, " CoolerId = ?", new String[]{coolerSerial});
		if(cmModelList.size() > 0){
			final SqLiteCoolerModel cmModelItem = cmModelList.get(0);
			String SerialNumber =  smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
			cmModelItem.setControllerId(SerialNumber);
			cmModelItem.setControllerType(smartDevice.getDeviceType().toString());
			cmModelItem.save(appContext);
			Utils.CoolerSerial = "";
			AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
			alertDialog.setTitle("Info");
			alertDialog.setMessage("Association added successfully");
			alertDialog.setCancelable(false);
			if(parentActivity != null && parentActivity instanceof StoreDetailsActivity){
				((StoreDetailsActivity)parentActivity).updateScreen();
			}
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			if(HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()){
				HomeActivity.homeActivity.onDataRefresh();

			}

		}
		}
	}

	/**
	 * Asks the server to drop a cooler's device or hub link and, on success, mirrors that locally:
	 * the whitelist entry returns to the unassigned table and the row's fields are blanked.
	 * forSmartHub picks which half is removed.
	 */
	private void RemoveAssociation(final SqLiteCoolerModel model, final int index, final boolean forSmartHub) {
		boolean isNetwork = Utils.isNetworkAvailable(appContext);
		// Both serials are read before the request, so the whitelist lookup uses the values from
		// when removal started.
		final String deviceSerial = model.getSmartDeviceSerial();
		final String hubSerial = model.getControllerId();
		// Offline removal is refused outright; nothing is queued, unlike offline hub association.
		if (model != null && isNetwork) {
			try {
				if (progressDialog != null) {

					if(!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			HttpTask taskNew = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(appContext) {
				@Override
				protected void onSuccess(JSONObject jsonObject) {
					try {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
					try {
						if(jsonObject != null ){
							if(jsonObject.has("success")) {
								// Only an explicit true "success" changes local data; a false
								// value just shows the server's message.
								Boolean isSuccess = jsonObject.getBoolean("success");

								if (isSuccess) {
									SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
									String where = " SerialNumber = ?";
									// The whitelist is searched by the hub serial or the device
									// serial, depending on what is being removed.
									List<SqLiteWhiteListDeviceModel> smWhiteListDeviceList = sqLiteWhiteListDeviceModel.load(appContext, where, new String[]{(forSmartHub)?hubSerial:deviceSerial});
									if (smWhiteListDeviceList.size() > 0) {
										SqLiteWhiteListDeviceModel whiteListDeviceItem = smWhiteListDeviceList.get(0);
										SqLiteUnassignedDeviceModel data = new SqLiteUnassignedDeviceModel();
										data.setSmartDeviceId(whiteListDeviceItem.getSmartDeviceId());
										data.setSmartDeviceTypeId(whiteListDeviceItem.getSmartDeviceTypeId());
										data.setSerialNumber(whiteListDeviceItem.getSerialNumber());
										data.setMacAddress(whiteListDeviceItem.getMacAddress());
										data.setIBeaconUuid(whiteListDeviceItem.getIBeaconUuid());
										data.setIBeaconMajor(whiteListDeviceItem.getIBeaconMajor());
										data.setIBeaconMinor(whiteListDeviceItem.getIBeaconMinor());
										data.setEddystoneUid(whiteListDeviceItem.getEddystoneUid());
										data.setEddystoneNameSpace(whiteListDeviceItem.getEddystoneNameSpace());
										data.setEddystoneURL(whiteListDeviceItem.getEddystoneURL());
										data.setPrimarySASToken(whiteListDeviceItem.getPrimarySASToken());
										data.setSecondrySASToken(whiteListDeviceItem.getSecondrySASToken());
										// The unassigned copy is stamped with the current user
										// from preferences, not the whitelist entry's owner.
										data.setUserId(SPreferences.getUserId(appContext));
										data.setDefaultPassword(whiteListDeviceItem.getDefaultPassword());
										data.setPasswordGroup1(whiteListDeviceItem.getPasswordGroup1());
										data.setPasswordGroup2(whiteListDeviceItem.getPasswordGroup2());
										data.setPasswordGroup3(whiteListDeviceItem.getPasswordGroup3());
										data.setPasswordGroup4(whiteListDeviceItem.getPasswordGroup4());
										data.setPasswordGroup5(whiteListDeviceItem.getPasswordGroup5());
										data.save(appContext);
										// The whitelist entry is deleted only after the unassigned
										// copy is saved, so the device stays in one table or the
										// other.
										whiteListDeviceItem.delete(appContext);
									}
									SqLiteCoolerModel cm = new SqLiteCoolerModel();
									// The cooler is taken again from the adapter list by index, so
									// the in-memory row and the database agree after save.
									cm = list.get(index);
									// Hub removal clears the controller id and type; device
									// removal clears the MAC, serial and tag type.
									if(forSmartHub){
										cm.setControllerId("");
										cm.setControllerType("");
									}else {
										cm.setSmartDeviceMac("");
										cm.setSmartDeviceSerial("");
										cm.setTagType("");
									}
									cm.save(appContext);
									String Message = null;
									// A non-empty server "message" replaces the default success
									// text.
									if (jsonObject.has("message"))
										Message = jsonObject.getString("message");
									AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
									alertDialog.setTitle("Info");
									if(TextUtils.isEmpty(Message))
										alertDialog.setMessage("Association removed successfully");
									else
										alertDialog.setMessage(Message);
									alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									alertDialog.show();
									if (HomeActivity.homeActivity != null &&  !HomeActivity.homeActivity.isFinishing()) {
										HomeActivity.homeActivity.onDataRefresh();

									}
									// Redraws the rows so the cleared fields and icon visibility
									// show at once.
									notifyDataSetChanged();
								} else {
									// On a refusal, a dialog appears only if the server sent a
									// non-empty message; otherwise the spinner just closes.
									if (jsonObject.has("message")) {
										String Message = jsonObject.getString("message");
										if(!TextUtils.isEmpty(Message)) {
											AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
											alertDialog.setTitle("Info");
											alertDialog.setMessage(Message);
											alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

												}
											});
											alertDialog.show();
										}
									}
								}
							}
							else{
								// A response with no "success" key is treated as a server failure.
								Toast.makeText(appContext, "" + appContext.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
							}

						}
						else{
							// A null response gets the same server-down toast.
							Toast.makeText(appContext, "" + appContext.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
						}

					} catch (final Exception ex) {
						MyBugfender.Log.e(TAG, ex);
						Toast.makeText(appContext, "" + appContext.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
					}

				}

				@Override
				protected void onFailure(Exception e) {
					try {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					} catch (final Exception exce) {
						exce.printStackTrace();
					}
					Common.showAlertDialog(parentActivity, appContext.getString(R.string.server_down_message), null, false);
				}
			});
			// The request carries the user's token and name and the cooler id, plus the single
			// identifier that names what is removed.
			taskNew.setConnectionTimeout(20000);
			List<NameValuePair> nameValuePairsNew = new ArrayList<>();
			nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(appContext)));
			nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(appContext)));

			nameValuePairsNew.add(new BasicNameValuePair("CoolerId", model.getCoolerId()));
			// Hubs are identified by their stored controller id, devices by their MAC.
			if(forSmartHub) {
				nameValuePairsNew.add(new BasicNameValuePair("SerialNumber", model.getControllerId()));
			}
			else{
				nameValuePairsNew.add(new BasicNameValuePair("MacAddress", model.getSmartDeviceMac()));
			}

			// Same base URL as adding, with the delete endpoint.
			String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(appContext)) + "Controllers/mobilev2/association/delete";
			taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "");
		} else {
			// No progress dialog or request is started when offline; the user is asked to retry.
			AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
			alertDialog.setTitle("Info");
			alertDialog.setMessage("No internet connectivity - please retry when internet is available");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Stops any running scan and closes the scan dialog; each step checks for null, so it can be
	 * called when no scan was ever opened.
	 */
	public void dismissDialogStopScan() {
		try {
			if (mScanner != null) {
				mScanner.stopScanDevice();
			}

			if (scanDialog != null && scanDialog.isShowing()) {
				scanDialog.dismiss();
			}

		}catch (final Exception ex){
			MyBugfender.Log.e(TAG,ex);
		}
	}
}
