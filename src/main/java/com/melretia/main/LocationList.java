/*
 * Loads every location, sorted by name descending, and shows them in a list; tapping a row opens
 * CoolerSummary for that location. The parsed reply is kept in modelClass so the click listener
 * can map a row position back to its record.
 */
package com.melreTia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melreTia.adapter.LocationAdapter;
import com.melreTia.task.LocationListTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.LocationListModel;

public class LocationList extends Activity {

	private LocationListModel modelClass = null;
	private LocationAdapter locationAdapter;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpTask task = new HttpTask(Common.harborCredentials, new LocationListTask(this) {
			@Override
			protected void onSuccess(LocationListModel locationList) {
				processFinish(locationList);
			}	
		});
		
		// The query asks for the List action with names in descending order, plus the token and
		// the URL-encoded user name.
		task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext()))
						+ "Controllers/Location.ashx"
						+ "?action=List"
						+ "&asArray=0"
						+ "&limit=0"
						+ "&sort=Name"
						+ "&dir=DESC"
						+ "&bdToken="
						+ SPreferences.getBdToken(getApplicationContext())
						+ "&userName="
						+ Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));
		
	}

	public void processFinish(LocationListModel modelClass) {
		this.modelClass = modelClass;
		// As in the movement screen, the layout is set only once the reply arrives, so nothing is
		// shown before then.
		setContentView(R.layout.location_list);
		locationAdapter = new LocationAdapter(this,modelClass.records);
        list = (ListView) findViewById(R.id.locationlist);
        list.setAdapter(locationAdapter);
        // listening to single list item on click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes modelClass.records directly, which lines up with the rows
                // because the adapter was built from that same list.
                Intent itemDetailIntent = new Intent(LocationList.this, CoolerSummary.class);
                // CoolerSummary receives the tapped location's id and name as the locationId and
                // name extras.
                itemDetailIntent.putExtra("locationId", LocationList.this.modelClass.records
						.get(position).LocationId);
				itemDetailIntent.putExtra("name", LocationList.this.modelClass.records
						.get(position).Name);
                startActivity(itemDetailIntent);
            }
        });
	}

}
