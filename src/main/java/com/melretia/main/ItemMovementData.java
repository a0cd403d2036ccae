/*
 * Lists recent movement records for one asset: onCreate requests them for the assetId extra, and
 * processFinish sets the layout and binds the returned list to a ListView.
 */
package com.melreTia.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.melreTia.adapter.ItemMovementDataAdapter;
import com.melreTia.task.ItemMovementDataTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.ItemMovementDataModel;

import java.util.ArrayList;

public class ItemMovementData extends Activity {

	private ArrayList<ItemMovementDataModel> modelClass  = null;
    private ItemMovementDataAdapter  itemMovementDataAdapter;
    private ListView list;
	private int assetId;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which is still sent as the assetId filter.
		assetId = this.getIntent().getIntExtra("assetId", 0);
		final HttpTask task = new HttpTask(Common.harborCredentials, 
				new ItemMovementDataTask(this)
		{
			@Override
			protected void onSuccess(ArrayList<ItemMovementDataModel> output) {
				processFinish(output);
			}
		});
		
		// At most 25 rows are requested, newest SmartDeviceMovementId first; the URL-encoded user
		// name is appended afterwards.
		String url = Config
				.getBaseURL(SPreferences.getPrefix_Index(this
						.getApplicationContext()))
				+ "controllers/SmartDeviceMovement.ashx?&action=list&limit=25&AsArray=0&assetId="
				+ assetId
				+ "&sort=SmartDeviceMovementId&dir=DESC&bdToken="
				+ SPreferences.getBdToken(this.getApplicationContext());
		
		url += "&userName="+Utils.getURLEncode(SPreferences.getUserName(this.getApplicationContext()));
	
		task.executeFromThreadPool(url);
	}

	
	public void processFinish(ArrayList<ItemMovementDataModel> modelClass) {
		this.modelClass = modelClass;
		// The layout is set only here, so the screen has no content view until the reply arrives
		// and this method runs.
		setContentView(R.layout.item_movement_data);
        itemMovementDataAdapter = new ItemMovementDataAdapter(this, modelClass);

        list = (ListView) this.findViewById(R.id.itemmovementdatalist);
        list.setAdapter(itemMovementDataAdapter);
		
	}
	
	

}
