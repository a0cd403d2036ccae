/*
 * Lists recent door status records for one asset. onCreate requests up to 25 records for the
 * intent's asset id, newest record id first, and the success callback hands them to processFinish,
 * which sets the layout and binds them to a ListView adapter.
 */
package com.melreTia.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.melreTia.adapter.ItemDoorDataAdapter;
import com.melreTia.task.ItemDoorDataTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.ItemDoorDataModel;

import java.util.ArrayList;

public class ItemDoorData extends Activity {

    private ArrayList<ItemDoorDataModel> modelClass = null;

    private ListView list;
    private ItemDoorDataAdapter itemDoorDataAdapter;
    private int assetId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetId = getIntent().getIntExtra("assetId", 0);

        // The anonymous task subclass forwards the parsed list to processFinish.
        HttpTask task = new HttpTask(Common.harborCredentials, new ItemDoorDataTask(this) {
            @Override
            protected void onSuccess(ArrayList<ItemDoorDataModel> output) {
                processFinish(output);
            }
        });
        // Sorting by SmartDeviceDoorStatusId descending puts the newest records first within the
        // 25-row limit.
        task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "controllers/SmartDeviceDoorStatus.ashx?&action=list&limit=25&AsArray=0&assetId=" + assetId + "&otherAction=viewDoorData&sort=SmartDeviceDoorStatusId&dir=DESC&bdToken="
                + SPreferences.getBdToken(getApplicationContext()) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));

    }

    public void processFinish(ArrayList<ItemDoorDataModel> modelClass) {
        this.modelClass = modelClass;


        // The layout is set only when data arrives, so the screen has no content until the request
        // succeeds.
        setContentView(R.layout.item_door_data);
        itemDoorDataAdapter = new ItemDoorDataAdapter(this, modelClass);

        list = (ListView) findViewById(R.id.itemdoordatalist);
        list.setAdapter(itemDoorDataAdapter);

    }
}
