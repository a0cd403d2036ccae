/*
 * Shows the virtual hub message list with a status line that follows incoming updates. onCreate
 * fills the status from Common.lastUpdatedMessage and builds an adapter over
 * Common.getVirtualHubMessageList(). It then registers both the activity and the adapter with
 * Common, and update() rewrites the status text. onDestroy undoes both registrations made in
 * initialization().
 */
package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melreTia.adapter.VirtualHubDeviceListAdapter;

public class VirtualHubActivity extends Activity implements IUpdateMessageListener{
	private VirtualHubDeviceListAdapter mHubListAdapter = null;
	private ListView hubList = null;
	private TextView statusTextView=null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_hub);
		statusTextView=(TextView)findViewById(R.id.virtualHub_status);
		// Shows the last known message at once, before any update() call arrives.
		statusTextView.setText(Common.lastUpdatedMessage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// setStatusBarColor exists only from API 21, and it takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));						
		}
		initialization();
	}
	private void initialization(){
		mHubListAdapter = new VirtualHubDeviceListAdapter(Common.getVirtualHubMessageList(), this);
		// The listener and adapter are handed to Common here and cleared in onDestroy, so the two
		// must stay paired.
		Common.addVirtualHubStatusListener(this);
		Common.setVirtualHubListAdapter(mHubListAdapter);
		hubList = (ListView) findViewById(R.id.main_activity_hubList);
		hubList.setAdapter(mHubListAdapter);
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that open a submenu go straight to the framework.
		if (item.getSubMenu() != null)
			return super.onOptionsItemSelected(item);
		boolean result = true;
	
		switch (item.getItemId()) {

		// The action bar Up arrow closes this activity.
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}
	@Override
	protected void onDestroy() {
		Common.removeVirtualHubStatusListener(this);
		Common.setVirtualHubListAdapter(null);
		super.onDestroy();
	}
	@Override
	public void update(String message) {
		statusTextView.setText(message);
	}
}
