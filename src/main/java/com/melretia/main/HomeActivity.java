package com.melreTia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;

/**
 * The older main screen, as far as its callers use it: it shows the counts of the stored outlets,
 * coolers and coolers with a smart device, which onDataRefresh recounts after an association; as
 * the virtual hub notification's target (extra key_vh) it opens the virtual hub status screen.
 */
public class HomeActivity extends Activity {

    public static HomeActivity homeActivity = null;

    private TextView dataSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        dataSummary = (TextView) findViewById(R.id.home_data_summary);
        onDataRefresh();
        openVirtualHub(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openVirtualHub(intent);
    }

    private void openVirtualHub(Intent intent) {
        if (intent != null && intent.getBooleanExtra("key_vh", false)) {
            startActivity(new Intent(this, VirtualHubActivity.class));
        }
    }

    public void onDataRefresh() {
        long stores = new SqLiteStoreModel().count(this);
        long coolers = new SqLiteCoolerModel().count(this);
        long assigned = new SqLiteCoolerModel().count(this, "SmartDeviceSerial <> ?", new String[]{""});
        dataSummary.setText("Stores-" + stores + "\nCoolers-" + coolers + "\nAssigned-" + assigned);
    }

    @Override
    protected void onDestroy() {
        if (homeActivity == this) {
            homeActivity = null;
        }
        super.onDestroy();
    }
}
