/*
 * Lists recent health records for one asset. onCreate requests up to 25 records for the intent's
 * asset id, newest record id first, and the success callback hands them to processFinish, which
 * sets the layout and binds them to a ListView adapter.
 */
package com.melreTia.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.melreTia.adapter.ItemHealthDataAdapter;
import com.melreTia.task.ItemHealthDataTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.ItemHealthDataModel;

import java.util.ArrayList;

public class ItemHealthData extends Activity {

    private ArrayList<ItemHealthDataModel> modelClass = null;

    private ListView list;
    private ItemHealthDataAdapter itemHealthDataAdapter;
    private int assetId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetId = getIntent().getIntExtra("assetId", 0);


        // The anonymous task subclass forwards the parsed list to processFinish.
        HttpTask task = new HttpTask(Common.harborCredentials, new ItemHealthDataTask(this) {
            @Override
            protected void onSuccess(ArrayList<ItemHealthDataModel> output) {
                processFinish(output);
            }
        });
        // Sorting by SmartDeviceHealthRecordId descending puts the newest records first within the
        // 25-row limit.
        task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "controllers/SmartDeviceHealthRecord.ashx?&action=list&limit=25&AsArray=0&assetId=" + assetId
                + "&sort=SmartDeviceHealthRecordId&dir=DESC&bdToken=" + SPreferences.getBdToken(getApplicationContext()) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));


    }

    public void processFinish(ArrayList<ItemHealthDataModel> modelClass) {
        this.modelClass = modelClass;


        // The layout is set only when data arrives, so the screen has no content until the request
        // succeeds.
        setContentView(R.layout.item_health_data);
        itemHealthDataAdapter = new ItemHealthDataAdapter(this, modelClass);

        list = (ListView) findViewById(R.id.itemhealthdatalist);
        list.setAdapter(itemHealthDataAdapter);

    }
}
