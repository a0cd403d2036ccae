/*
 * Edits the app's stored settings: seven checkboxes, an image folder and a service frequency, all
 * loaded from SPreferences in onCreate. onChooseDirectory opens a directory picker whose callback
 * only updates image_path and the folder button. Nothing is written until onApply, which checks
 * the frequency, stores every setting, starts or stops UploadDataService to match the
 * run-as-service box, and closes the screen. onCancel and the action bar home button close the
 * screen without saving.
 */
package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.melreTia.directoryChooser.DirectoryChooserDialog;
import com.melreTia.services.UploadDataService;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;

public class SettingsActivity extends Activity {
	private static final String TAG = SettingsActivity.class.getName();
	/**
	 * Start directory handed to the chooser. It is empty until a directory is picked on this
	 * screen, and after that it holds the last pick.
	 */
	private String m_chosenDir = ""; 
	/**
	 * Folder shown on the button and saved by onApply; it starts as the stored path and is
	 * replaced by each chooser result.
	 */
	private String image_path=""; 
	/**
	 * This flag is flipped after every opening of the chooser, so the new-folder button is enabled
	 * on the 1st, 3rd, 5th opening and disabled on the 2nd, 4th.
	 */
	private boolean m_newFolderEnabled = true;
	private Button folderName;
	private CheckBox runAsService;
	private CheckBox qaMode;
	private CheckBox runContinuously;
	private CheckBox useGPSService;
	private CheckBox enable_notification;
	private CheckBox useNotificationVibration;
	private CheckBox useNotificationSound;
	private EditText serviceFrequency = null;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected treats as leaving
        // without saving.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Context context = getApplicationContext();

        runAsService=(CheckBox)findViewById(R.id.runAsService);
        boolean service = SPreferences.getRunAsService(context);
        runAsService.setChecked(service);
        
        qaMode=(CheckBox)findViewById(R.id.qaMode);
        boolean qa = SPreferences.getQAMode(context);
        qaMode.setChecked(qa);

        runContinuously=(CheckBox)findViewById(R.id.runContinuously);
        boolean cont = SPreferences.getRunContinuously(context);
        runContinuously.setChecked(cont);

        useGPSService=(CheckBox)findViewById(R.id.useGPSService);
        boolean gps = SPreferences.getUseGPSService(context);
        useGPSService.setChecked(gps);
        
        enable_notification=(CheckBox)findViewById(R.id.enable_notification);
        boolean onoff = SPreferences.getEnableNotification(context);
        enable_notification.setChecked(onoff);

        useNotificationVibration=(CheckBox)findViewById(R.id.useNotificationVibration);
        boolean vibration = SPreferences.getUseNotificationVibration(context);
        useNotificationVibration.setChecked(vibration);
        
        useNotificationSound=(CheckBox)findViewById(R.id.useNotificationSound);
        boolean sound = SPreferences.getUseNotificationSound(context);
        useNotificationSound.setChecked(sound);
        
        image_path=SPreferences.getStoragePath(this); 
        folderName=(Button)findViewById(R.id.image_save_button);
        // The button doubles as the folder display; the chooser callback overwrites its text.
        folderName.setText(image_path);
        
        serviceFrequency=(EditText)findViewById(R.id.serviceFrequency); 
        // The cursor is moved to the end so typing adds to the stored value rather than in front
        // of it.
        serviceFrequency.setText(SPreferences.getServiceFrequency(context).toString());
        serviceFrequency.setSelection(serviceFrequency.getText().length());
        
        
        // setStatusBarColor exists from API 21, and it only takes effect once the window draws the
        // system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        // Items that own a submenu go to the default handling so the submenu can open.
        if (item.getSubMenu() != null) {
            result = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
            // Home closes the screen, discarding any unsaved changes, as onCancel does.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
	}
	
	/**
	 * The chosen directory is held only in fields until onApply saves it.
	 */
	public void onChooseDirectory(View view) {
		 DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(this, 
				    new DirectoryChooserDialog.ChosenDirectoryListener() 
				 {
		        @Override
		        public void onChosenDir(String chosenDir) 
		        {
		        	m_chosenDir = chosenDir;
		        	image_path=chosenDir;
		        	folderName.setText(image_path);
		        	Toast.makeText(SettingsActivity.this, "Chosen directory: " + 
		        	     chosenDir, Toast.LENGTH_SHORT).show();
		        }
		 });
		 // Toggle new folder button enabling
		 directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled);
		 // Load directory chooser dialog for initial 'm_chosenDir' directory.
		 // The registered callback will be called upon final directory selection.
		 directoryChooserDialog.chooseDirectory(m_chosenDir);
		 m_newFolderEnabled = !m_newFolderEnabled;
	}
	
	/**
	 * Nothing is stored unless the frequency parses, so an invalid entry saves none of the
	 * settings. Zero and negative numbers parse and are stored as they are.
	 */
	public void onApply(View view) {
		Context context = getApplicationContext();
		String interval = serviceFrequency.getText().toString();
		// An empty field means 5. Non-numeric or too large input is rejected before anything is
		// saved, and the screen stays open.
		if(interval.isEmpty()) {
			interval="5";
		}
		int frequency;
		try {
			frequency = Integer.parseInt(interval);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Invalid frequency: " + interval, Toast.LENGTH_SHORT).show();
			return;
		}
		// A slash is appended, so "/sdcard/Pictures" is stored as "/sdcard/Pictures/".
		SPreferences.setImageFolder(context, image_path+"/");
		SPreferences.setServiceFrequency(context, frequency);
		// Kept in a variable because it is both saved and used below to decide whether to start or
		// stop the service.
		Boolean runatservice = runAsService.isChecked();
		SPreferences.setRunAsService(context, runatservice);
		SPreferences.setQAMode(context, qaMode.isChecked());
		SPreferences.setRunContinuously(context, runContinuously.isChecked());
		SPreferences.setUseGPSService(context, useGPSService.isChecked());
		SPreferences.setEnableNotification(context, enable_notification.isChecked());
		SPreferences.setUseNotificationVibration(context, useNotificationVibration.isChecked());
		SPreferences.setUseNotificationSound(context, useNotificationSound.isChecked());

		if(runatservice) {
			// The running check keeps a live service from being started again. stopService on a
			// service that is not running has no effect.
			if(!Utils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
			getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
		} else {
			getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
		}
		// The screen closes only after the settings are written and the service state is updated.
		finish();
	}
	
	public void onCancel(View view) {
		finish();
	}
}
