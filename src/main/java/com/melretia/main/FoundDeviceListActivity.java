/*
 * Shows a list of BLETagModel entries passed in the "devicedata" parcelable extra, using a
 * FoundDeviceListAdapter. When the activity receives a new intent, onNewIntent swaps the adapter's
 * contents for the new list instead of building a new screen.
 */
package com.melreTia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.melreTia.adapter.FoundDeviceListAdapter;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.util.ArrayList;

public class FoundDeviceListActivity extends Activity{

	private ArrayList<BLETagModel> deviceList =null;
	private ListView devicelist;
	private FoundDeviceListAdapter foundDeviceListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_device_list);
		// If the extra is missing, the list is null, and the adapter gets it as is.
		deviceList = getIntent().getParcelableArrayListExtra("devicedata");
		
		foundDeviceListAdapter = new FoundDeviceListAdapter(deviceList, this);
		devicelist = (ListView) findViewById(R.id.found_device_list);
		devicelist.setAdapter(foundDeviceListAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.found_device_list, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is marked as handled but triggers no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onNewIntent(Intent data) {
		// setIntent is not called here, so getIntent still returns the first intent and its list.
		ArrayList<BLETagModel> listData = data.getParcelableArrayListExtra("devicedata");
		updateListData(listData);
	}
	public void updateListData(final ArrayList<BLETagModel> dataList) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					// The list is cleared before the new one is set, so entries from the old list
					// do not remain. Views are then redrawn on the UI thread.
					foundDeviceListAdapter.clearList();
					foundDeviceListAdapter.setlist(dataList);
					foundDeviceListAdapter.notifyDataSetChanged();
					devicelist.invalidateViews();	
			}
		});
	}

	public void saveLatestData(){
		
	}
}
