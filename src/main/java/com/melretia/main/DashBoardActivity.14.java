package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.LeDeviceListAdapter;
import com.melreTia.dfu.dfu.DfuService;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {
	
	/**
	 * Selects which DFU path, if any, follows a disconnect or a scan.
	 */
	public enum DfuMode {None, SmartTagOrVisionOrFFMB, SmartHub}
	
	private BluetoothLeScanner mScanner;
	private Dialog scanDialog;
	private ProgressBar scanProgressBar;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private final static String TAG = DashBoardActivity.class.getName();	
	private SmartDeviceManager connectionManager;
	private boolean isImageCalibration = false;
	private SmartDevice lastConnectedSmartDevice = null; 
	private ProgressDialog myDialog = null;
	private boolean isImageCalibrationFirstDisconnect = false;
	private byte []imageCalibrationInput = null;	
	private SmartDeviceType deviceType = SmartDeviceType.SmartTag ;	
	private ProgressDialog stmProgressDialog;	
	private boolean isInstalling = false;
	private boolean isWaitingForCaptuteImage = false;
	private final Handler mHandler = new Handler();
	/**
	 * Delay in milliseconds before the rescan in reconnectToLastDevice.
	 */
	private int commandTimeoutDuration = 3000;	
	private ProgressDialog progressDialog;
	private NewDeviceInfoModel newDeviceInfoModel = null; 
	
	private String dfuFilePath = null;
	private DfuMode dfuMode = DfuMode.None;	
	private Button bluetoothConnectDisconnectButton = null;
	
	private File stmDfuFile = null;
	/**
	 * 0 means the next STM call sends the header; 1 means data frames are being sent.
	 */
	private int stmDfuPacketSequence = 0;
	/**
	 * Number of file bytes already sent as STM data frames.
	 */
	private int stmOffsetPosition = 0;
	private boolean isFactorySetupNewProcess = false;
	
	private RelativeLayout deviceDetailsLayout = null;
	private boolean isDeviceDetailRunning = false;
	
	private Commands currentPauseCommand = null; 
	private byte[] currentParams = null;		
	private Button saveButton = null;
	private boolean isMenuCommand = false;
	
	private GetLocationUtils getLocationUtils = null;
	
	/**
	 * Each call sends one 20-byte frame. When stmDfuPacketSequence is 0 it sends the header;
	 * otherwise it sends the next file chunk starting at stmOffsetPosition. It is meant to be
	 * called again for every frame, and reaching the end of the file resets the sequence to 0.
	 */
	private synchronized void StartStmDfuProcess(){
		int filesize = (int) stmDfuFile.length();
		try{
			File file = new File(stmDfuFile.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file);
			
			if(stmDfuPacketSequence == 0){
				stmDfuPacketSequence = 1;		
				stmOffsetPosition = 0;
				
		        byte[] smartTagData = new byte[filesize];				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		        fis.read(smartTagData);	        
		        fis.close();	        	        
		        
				// The header is 4 bytes of big-endian file size, then a 2-byte packet count, a
				// 2-byte CRC and 12 zero bytes, which makes 20 bytes, the same size as a data
				// frame.
				ByteBuffer fileSize = ByteBuffer.allocate(4);
				fileSize.order(ByteOrder.BIG_ENDIAN);
				fileSize.putInt(filesize);
				
				outputStream.write(fileSize.array());
				
				// Number of 20-byte packets, rounded up
				short packets = (short) ((float)(filesize/20.0f)%1 != 0 ? Math.round(filesize/20)+1 : filesize/20);
				
				// The packet count is sent as a 2-byte big-endian value; for example, a 45-byte
				// file gives 3 packets.
				ByteBuffer packetsByte = ByteBuffer.allocate(2);
				packetsByte.order(ByteOrder.BIG_ENDIAN);
				packetsByte.putShort(packets);
				
				outputStream.write(packetsByte.array());				 

				// The CRC covers the whole file and uses 0xFFFF as its seed.
				short currentCrc = (short) Common.getCRC(0xFFFF, smartTagData);		 				 
						
				ByteBuffer crcByte = ByteBuffer.allocate(2);
				crcByte.order(ByteOrder.BIG_ENDIAN);
				crcByte.putShort(currentCrc);
				outputStream.write(crcByte.array());
				
				byte[] data = new byte[12];
				outputStream.write(data);				 
				
				stmProgressDialog = new ProgressDialog(this);
				stmProgressDialog.setMessage(getString(R.string.please_wait));		
				stmProgressDialog.setCancelable(true);
				stmProgressDialog.setCanceledOnTouchOutside(false);						
				executeCommand(Commands.STM_DFU, outputStream.toByteArray(), 0, false);
			}
			else{	
				// This sends at most 20 bytes per frame; for example, with filesize 45 and offset
				// 40, dataLen is 5.
				int dataLen = filesize - stmOffsetPosition>20 ? 20: (filesize - stmOffsetPosition);
				if(dataLen>0){
					byte[] partFStmDfuFile = new byte[dataLen];	
					// The file is reopened on each call, so it has to skip past the bytes already
					// sent.
					fis.skip(stmOffsetPosition);
					fis.read(partFStmDfuFile, 0,  partFStmDfuFile.length);
					fis.close();
					ByteArrayOutputStream outputFStreamStmDfuFile = new ByteArrayOutputStream( );
					// A short last chunk is padded with zeros so that every frame is 20 bytes
					// long; 5 data bytes get 15 zero bytes.
					if(partFStmDfuFile.length < 20){
						byte []invalidData = new byte[20-dataLen];
						outputFStreamStmDfuFile.write(partFStmDfuFile);
						outputFStreamStmDfuFile.write(invalidData);
					}
					else{
						outputFStreamStmDfuFile.write(partFStmDfuFile);
					}
					
					// The offset moves forward only after the frame has been built, so the
					// progress text shows the bytes sent including this frame.
					stmOffsetPosition+=dataLen;
					MyBugfender.Log.e(TAG, "stmOffsetPosition => "+stmOffsetPosition+" dataLen => "+dataLen);
					showSTMProgress("Uploading firmware file "+stmOffsetPosition+"/"+filesize);												
					executeCommand(Commands.STM_DFU, outputFStreamStmDfuFile.toByteArray(), 0, false);
				}
				else{
					dismissSTMProgress( "StartStmDfuProcess updated");
					MyBugfender.Log.e(TAG, "STM successfully uploaded");	
					Toast.makeText(DashBoardActivity.this, "STM successfully uploaded", Toast.LENGTH_SHORT).show();
					stmDfuPacketSequence = 0;
				}												
			}
		}
		catch(Exception ex){
			dismissSTMProgress("StartStmDfuProcess exception");
			MyBugfender.Log.e(TAG, ex);
			Toast.makeText(DashBoardActivity.this, "Error upgrading STM", Toast.LENGTH_LONG).show();
			// After any failure the next call starts over from the header rather than resuming
			// partway through.
			stmDfuPacketSequence = 0;
		}		       
	}
	
	  private void reconnectToLastDevice() {  	
		  Handler handler = new Handler();
		  // The rescan waits for commandTimeoutDuration ms (3000 by default) and then restarts
		  // with the scanner's current scan type.
		  handler.postDelayed(new Runnable() {
		      public void run() {
		    	 if (mScanner != null) {
	        		mScanner.stopScanDevice();
	        		mScanner.startScanDevice(-1, true, mScanner.getScanType());
	        	}			        	  			       	   
		      }
		  }, commandTimeoutDuration);    	  	    	
  	    	
  	    	myDialog = new ProgressDialog(this);
  	    	myDialog.setTitle(isWaitingForCaptuteImage ? "Image" : "Scanning");
  	    	myDialog.setMessage(isWaitingForCaptuteImage ? "Waiting for picture to be taken. Open the door..." : "Finding last device for setup camera settings...");
  	    	myDialog.setCancelable(false);
  	    	myDialog.setCanceledOnTouchOutside(false);	  
  	    	myDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
  	    		
  	    		public void onClick(DialogInterface dialog, int which) {
  	    			
  	    			// Cancelling stops the calibration flow as well as the scan.
  	    			isImageCalibration = false;
  	    			
  	    			if (mScanner != null) {
  		        		mScanner.stopScanDevice();
  		        	}  	    			
  	    			
  	    			if (dialog != null) {
  	    				try {
  	    					dialog.dismiss();
  	    				} catch (Exception e) {
  	    					MyBugfender.Log.e(TAG, e);
  						}									
  	    			}			    								
  	    		}
  	    	  });	  								
  	    	myDialog.show();
  	    	
  	    }

	@Override
	protected void onDestroy() {
		// The adapter is cleared so that Common does not keep a reference to this activity after
		// it is destroyed.
		Common.setMessageListAdapter(null);
		
		if(getLocationUtils!=null){
			getLocationUtils.onDestroy();
			getLocationUtils = null;
		}
		
		if(mScanner != null){
			mScanner.stopScanDevice();
			mScanner.onDestroy();
		}

		// The MAC prefix check is switched back on when this screen goes away.
		SmartDeviceUtils.setMacAddressPrefixCheck(true);
		try{
			if(connectionManager!=null){
				connectionManager.onDestroy();
				connectionManager = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
    }
	
	 /**
	  * Builds a two-cell row that shows the title and then ": data".
	  */
	 private TableRow getCommandRowData(String title, String data){
	    	TableRow dataRow = new TableRow(this);
	    	dataRow.setGravity(Gravity.CENTER_HORIZONTAL);	
	    								
			TextView inputDetail3TxtView= new TextView(this);
			inputDetail3TxtView.setText(title);
			dataRow.addView(inputDetail3TxtView);
			
			TextView inputDetail4TxtView= new TextView(this);
			inputDetail4TxtView.setText(": "+data);
			dataRow.addView(inputDetail4TxtView);
			
			return dataRow;
	 }

	private void openScanDialog(String title, ScanType scanType) {	
		// newDeviceInfoModel is kept only for new-device scans, and dfuMode only for DFU scans.
		// All other flow flags are reset.
		if (scanType != ScanType.NewDevices) {
			newDeviceInfoModel = null;
		}
		
		isImageCalibration = false;
		
		if (scanType!= ScanType.DfuDevices){
			dfuMode = DfuMode.None;
		}	
		
		isWaitingForCaptuteImage = false;	
		
		// The current device is disconnected before a new scan starts.
		if(connectionManager != null)
			connectionManager.disconnect(false);
		
		boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(getApplicationContext());
		boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(getApplicationContext());	
		BluetoothUtils.askUserToEnableBluetoothIfNeeded(DashBoardActivity.this);	
		
		if(mIsBluetoothOn && mIsBluetoothLePresent){
			
			/*
			 * If Android version is > 21, BLE scanning also needs device Location to be on.
			 */
			if(getLocationUtils == null || getLocationUtils.getLocationManager_Status() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
				scanDialog = new Dialog(DashBoardActivity.this); 
						
				// The dialog has just been created and is never showing yet, so any running scan
				// is always stopped here before being restarted below.
				if(!scanDialog.isShowing()) {
					mScanner.stopScanDevice();
				}				
						
				scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				scanDialog.setContentView(R.layout.device_scan_dialog);				
				scanDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        		
		        if (title != null && title.length() > 0)
		            ((TextView) scanDialog.findViewById(R.id.device_scan_dialog_title)).setText(title);
        	
	            
		        // The store is cleared first so that the list starts empty for this scan.
		        mScanner.getDeviceStore().clear();
        		mLeDeviceListAdapter = new LeDeviceListAdapter(DashBoardActivity.this, mScanner.getDeviceStore().getDeviceList());
				
        		ListView deviceList = (ListView) (scanDialog.findViewById(R.id.device_scan_dialog_list));
				deviceList.setAdapter(mLeDeviceListAdapter);
				deviceList.setOnItemClickListener(deviceListItemClickListener);
	        
				TextView txtCancel = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_cancel);
				scanProgressBar=(ProgressBar)scanDialog.findViewById(R.id.progressBar1);
				scanProgressBar.setVisibility(View.VISIBLE);
				txtCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {			
						if (mScanner != null) 
							mScanner.stopScanDevice();
			
						if (scanDialog != null && scanDialog.isShowing()) 
							scanDialog.dismiss();
		        	
						Intent homeScreen = new Intent(DashBoardActivity.this, HomeActivity.class);	
						homeScreen.putExtra("FromDashboard", true);
						startActivity(homeScreen);
					}		        
				});
        	
				if (scanDialog != null) {									               
					scanDialog.show();		        
		        
					scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Every key is consumed. Only Back stops the scan and returns to
						// HomeActivity.
						@Override public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mScanner != null)
									mScanner.stopScanDevice();
			        	
								if (scanDialog != null && scanDialog.isShowing()) 
									scanDialog.dismiss();
			        	
								Intent homeScreen = new Intent(DashBoardActivity.this, HomeActivity.class);
								homeScreen.putExtra("FromDashboard", true);
								startActivity(homeScreen);
							}	

							return true;
						}
					});						        	
				}		        		
				
				mScanner.startScanDevice(-1, true, scanType);   
			}	
		}
	}
	
	@Override public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {
		if(scanProgressBar!=null){
			// The progress bar is hidden through mHandler so that the view is changed on the
			// thread that created the activity.
			mHandler.post(new Runnable() {					
				public void run() {												
					scanProgressBar.setVisibility(View.GONE);
				}
			});				
		}
	}
	
	@Override
	public void onConnect(SmartDevice device) {
		// A successful connection cancels the pending connection timeout.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mHandler.removeCallbacks(cancelConnection);
				}
			});
		}
		
		lastConnectedSmartDevice = device;
		Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
		deviceType = device.getDeviceType();
		resetSettingsValues();
		invalidateOptionsMenu();
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					saveButton.setEnabled(false);
					bluetoothConnectDisconnectButton.setEnabled(true);
					bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_disconnect_selector);
					bluetoothConnectDisconnectButton.setTag("3");
					deviceDetailsLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}
			}
		});
		
		// The branches run in priority order. A pending camera setting comes first, then an image
		// read, then a paused RTC command, which resumes even when no detail run is active. Any
		// other paused command resumes only during a detail run.
		if (isImageCalibrationFirstDisconnect) {
			FetchData(Commands.SET_CAMERA_SETTING, imageCalibrationInput);
		} else if (isImageCalibration) {
			FetchData(Commands.READ_IMAGE_DATA, null);
		} else if (currentPauseCommand == Commands.SET_REAL_TIME_CLOCK) {
			runOnUiThread(new Runnable() {
				public void run() {
					MyBugfender.Log.w(TAG, "SET_REAL_TIME_CLOCK::");
					FetchData(currentPauseCommand, currentParams);
				}
			});
		} else if (isDeviceDetailRunning && currentPauseCommand != null) {
			// Resume the command that was interrupted by the disconnect
			runOnUiThread(new Runnable() {
				public void run() {
					MyBugfender.Log.w(TAG, "onConnect::");
					FetchData(currentPauseCommand, currentParams);
				}
			});
		} else {
			// A connection made for a menu command skips the detail fetch, and the flag is
			// consumed once.
			if (!isMenuCommand) {
				runOnUiThread(new Runnable() {
					public void run() {
						getDeviceDetailInfo();
					}
				});
			}
			if (isMenuCommand) {
				isMenuCommand = false;
			}
		}
	}
	
	@Override
	public void onDisconnect(SmartDevice device) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// Every follow-up step depends on mScanner, so nothing here runs before the
					// scanner exists.
					if (mScanner != null) {
						isInstalling = false;
						mHandler.removeCallbacks(cancelConnection);
						mHandler.removeCallbacks(cancelCommand);
						sendUpdate("Disconnected.", true);
						isDeviceDetailRunning = false;
						bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_connect_selector);
						// Tag "2" marks the button as connect and "3" marks it as disconnect, as
						// set in onConnect.
						bluetoothConnectDisconnectButton.setTag("2");
						
						// Only one follow-up runs: a reconnect for the image capture, a rescan for
						// DFU targets, or factory setup after a new-device scan that has not
						// already started one.
						if (isWaitingForCaptuteImage) {
							reconnectToLastDevice();
						} else if (dfuMode == DfuMode.SmartTagOrVisionOrFFMB) {
							mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
						} else if (mScanner.getScanType() == ScanType.NewDevices && !isFactorySetupNewProcess) {
							startFactorySetup();
						}
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			});
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}
	
	private void verifySmartHub(final SmartDevice device) {
		
		/********* ask user to continue for without network dfu update ********************/
        AlertDialog.Builder alert = new AlertDialog.Builder(DashBoardActivity.this);
        alert.setTitle("Network not available");
        alert.setMessage("Still want to continue to Smart Hub DFU?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {							
					startDfuUpdate(device);
					
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}		
			}
        });
        
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						MyBugfender.Log.e(TAG, e);
					}				    								
				}
        	}
        });
        
        // With no network the server check cannot run, so the user decides instead; answering
        // "Yes" starts the DFU without verification.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
        	alert.show();
        } else {        
		    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this) {
		    	protected void onSuccess(JSONObject output) {
		    		try {
		    			if (output.getBoolean("success")) {
		    				startDfuUpdate(device);
		    			} else {
		    				// The same builder is reused, so only the title changes and "Yes"
		    				// still starts the DFU.
		    				alert.setTitle("Found device is not Smart Hub");
		    				alert.show();
		    			}
		    		} catch (Exception e) {
		    			MyBugfender.Log.e(TAG, e);
		    			alert.setTitle("Faliure in verify Smart Hub");
		    			alert.show();
		    		}
		    	}
		    	
		    	protected void onFailure(Exception e) {
		    		MyBugfender.Log.e(TAG, "Faliure in verify Smart Hub", e);
        			alert.setTitle("Faliure in verify Smart Hub");
        			alert.show();
		    	}
		    });
		    
		    task.setConnectionTimeout(26000);
		    String deviceAddress = device.getAddress();
		    
			// The server expects the reference number to be the MAC address with the colons
			// removed.
			if (deviceAddress.indexOf(":") > -1) {
				deviceAddress = deviceAddress.replace(":", "");
			}
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("bdToken",SPreferences.getBdToken(DashBoardActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("userName",SPreferences.getUserName(DashBoardActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("referenceNumber", deviceAddress));
			
			String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext()))+"Controllers/DeviceRawData.ashx";
			task.executeFromThreadPool(url, nameValuePairs, "verifySmartHub");
        }
	}
	
	/**
	 * dfuMode is cleared before the service starts, so the disconnect it causes does not start
	 * another DFU-device scan in onDisconnect.
	 */
	private void startDfuUpdate(SmartDevice device) {
		dfuMode = DfuMode.None;
		
		final Intent service = new Intent(DashBoardActivity.this, DfuService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
		
		// Any path containing ".zip" is sent as a zip package with file type 0; every other file
		// is sent as a raw binary with file type 4. dfuFilePath must be set before this runs.
		if (dfuFilePath.indexOf(".zip") > -1) {
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
		} else {
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		}
		
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", dfuFilePath);
		startService(service);		
	}
	
	
}
