/*
 * Lists BLETagModel command results under a caller-given title, with a close control. The global
 * flag Utils.smartHubListResponse decides the row adapter: SDVersionInfoDataListAdapter when set,
 * FoundDeviceListAdapter otherwise. The flag is read, not cleared, on the SD branch, so it stays
 * set for later dialogs.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.melreTia.adapter.FoundDeviceListAdapter;
import com.melreTia.adapter.SDVersionInfoDataListAdapter;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.util.ArrayList;

public class CommandResultDialog extends Dialog{
	private Context context=null;
	private FoundDeviceListAdapter foundDeviceListAdapter;
	private ArrayList<BLETagModel> commandData=null;
	private String title;
	private SDVersionInfoDataListAdapter sDVersionInfoDataListAdapter;
	public CommandResultDialog(Context context, String title, ArrayList<BLETagModel> commanddata ) {        
        super(context);
        this.context = context;        
        this.commandData=commanddata;
        this.title=title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Called before setContentView, which the framework requires. The layout's title_txt shows
       // the title instead.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
	 setContentView(R.layout.command_result_dialog);
	 
		ListView devicelist = (ListView) findViewById(R.id.main_activity_devicelist);
		if(Utils.smartHubListResponse)
		{
			// The adapter starts with an empty list, and setlist then loads the command results
			// into it.
			sDVersionInfoDataListAdapter = new SDVersionInfoDataListAdapter(new ArrayList<>(), context);
			sDVersionInfoDataListAdapter.setlist(commandData);
			devicelist.setAdapter(sDVersionInfoDataListAdapter);			
		}
		else
		{
			foundDeviceListAdapter = new FoundDeviceListAdapter(new ArrayList<>(), context);
			foundDeviceListAdapter.setlist(commandData);
			devicelist.setAdapter(foundDeviceListAdapter);
			Utils.smartHubListResponse=false;
		}
		
	 // The only way out besides the back key.
	 TextView device_scan_dialog_cancel=(TextView) findViewById(R.id.device_scan_dialog_cancel);
	 device_scan_dialog_cancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	 
	 TextView titleTxt=(TextView) findViewById(R.id.title_txt);
	 titleTxt.setText(title);
	 
    }    	  
}
