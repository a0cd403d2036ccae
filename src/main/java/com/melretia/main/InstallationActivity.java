/*
 * Lets the user find an outlet and open its details from a local SQLite copy of store and cooler
 * data. On start it stops UploadDataService and fills the ListView with every stored outlet. Name
 * or code searches, and the clear action, swap in a new StoreListAdapter built from the query
 * result. An asset serial, typed or returned by the barcode/QR scanner, is matched first against
 * CoolerId and then against TechnicalId. A match opens StoreDetailsActivity with the owning
 * store's id and the serial.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.StoreListAdapter;
import com.melreTia.common.ScanStopCallback;
import com.melreTia.services.UploadDataService;
import com.iot.codescanner.CaptureActivity;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The public methods that take a View and return nothing have the signature of click handlers, so
 * they can be bound to the buttons of activity_installation.
 */
public class InstallationActivity extends Activity implements View.OnClickListener, ScanStopCallback {

    private static final String TAG = InstallationActivity.class.getName();
    /**
     * Request code passed to startActivityForResult in handleScanner and matched again in
     * onActivityResult; the two must stay equal or scan results are ignored.
     */
    private static final int SCANNER_ASSEST_SERIAL_RESULT = 5;

    /**
     * A new adapter is built and set on each successful load or search, not updated in place, so
     * the list always shows exactly the latest query result.
     */
    private StoreListAdapter storeListAdapter;

    private EditText assetSerialTxt = null;
    private EditText locationNameTxt = null;
    private EditText locationCodeTxt = null;
    private ListView storeListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UploadDataService is stopped through the application context as the screen is created,
        // and nothing in this class starts it again.
        getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
        setTitle(R.string.app_name_title);
        setContentView(R.layout.activity_installation);

        assetSerialTxt = (EditText) findViewById(R.id.assestSerialTxt);
        locationNameTxt = (EditText) findViewById(R.id.locationNameTxt);
        locationCodeTxt = (EditText) findViewById(R.id.locationCodeTxt);

        storeListView = (ListView) findViewById(R.id.listView1);

        // The full outlet list is shown until a search narrows it or onClearSearch reloads it.
        getStoreData();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Lists all outlets with no filter. On an empty result only a toast is shown, and whatever
     * adapter the ListView already had stays in place.
     */
    public void getStoreData() {

        SqLiteStoreModel sqLiteStoreModel = new SqLiteStoreModel();

        List<SqLiteStoreModel> smStoreModelList = sqLiteStoreModel.list(getApplicationContext(), 0);

        if (smStoreModelList.size() == 0) {
            Toast.makeText(this, "No outlet found", Toast.LENGTH_LONG).show();
        } else {
            storeListAdapter = new StoreListAdapter(smStoreModelList, getApplicationContext(), this);
            storeListView.setAdapter(storeListAdapter);
        }
    }

    /**
     * Only a truly empty field shows the dialog. Text of spaces has a length above zero, so
     * TextUtils.isEmpty passes it, and it is looked up as typed with no trimming.
     */
    public void handleGet(View v){
        if (TextUtils.isEmpty(assetSerialTxt.getText())) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Enter Serial Number");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each OK button in this class dismisses its dialog inside a try
                            // block. Any exception from dismiss is logged through MyBugfender
                            // under the class-name tag instead of being thrown.
                            if(dialog!=null){
                                try{
                                    dialog.dismiss();
                                }catch (Exception e){
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }
                    });

            alertDialog.show();
        }else{
            getCoolerById(assetSerialTxt.getText().toString());
        }
    }

    /**
     * Passes an empty code, so searchLocation takes its name-only branch.
     */
    public void searchOutletByName(View v) {
        if (TextUtils.isEmpty(locationNameTxt.getText())) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Enter Location Name");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                try{
                                    dialog.dismiss();
                                }catch (Exception e){
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }
                    });

            alertDialog.show();
        } else {
            searchLocation(locationNameTxt.getText().toString(), "");
        }
    }

    /**
     * Blanks both search fields and reloads the unfiltered list; the asset serial field is left
     * untouched.
     */
    public void onClearSearch(View v) {
        locationCodeTxt.setText("");
        locationNameTxt.setText("");

        getStoreData();
    }

    /**
     * Passes an empty name, so searchLocation takes its code-only branch.
     */
    public void searchOutletByCode(View v) {
        if (TextUtils.isEmpty(locationCodeTxt.getText())) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Enter Location Code");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                try{
                                    dialog.dismiss();
                                }catch (Exception e){
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }
                    });

            alertDialog.show();
        } else {
            searchLocation("", locationCodeTxt.getText().toString());
        }
    }

    /**
     * Picks the WHERE clause from which arguments are non-empty and wraps each term in % so it
     * matches anywhere in the column. Example: name "mart" and code "" give " StoreName LIKE ? "
     * with argument "%mart%", matching any store name containing "mart". When both are given, the
     * OR clause returns stores matching either term.
     */
    public void searchLocation(String name, String code) {

        SqLiteStoreModel sqLiteStoreModel = new SqLiteStoreModel();

        List<SqLiteStoreModel> smStoreModelList = null;

        // Search terms are bound as arguments, not concatenated into the SQL
        if (name.length() > 0 && code.length() > 0) {
            String whereClause = " StoreName LIKE ?" + " OR " + "OutletCode" + " LIKE ?";
            smStoreModelList = sqLiteStoreModel.list(this, 0, whereClause, new String[]{"%" + name + "%", "%" + code + "%"});
        } else if (name.length() > 0) {
            String whereClause = " StoreName LIKE ? ";
            smStoreModelList = sqLiteStoreModel.list(this, 0, whereClause, new String[]{"%" + name + "%"});
        } else if (code.length() > 0) {
            String whereClause = " OutletCode LIKE ? ";
            smStoreModelList = sqLiteStoreModel.list(this, 0, whereClause, new String[]{"%" + code + "%"});
        }
        // When nothing matches, only a toast is shown, and the list keeps displaying the previous
        // results.
        if (smStoreModelList.size() == 0) {
            Toast.makeText(this, "No store data available", Toast.LENGTH_LONG).show();
        } else {

            storeListAdapter = new StoreListAdapter(smStoreModelList, getApplicationContext(), this);
            storeListView.setAdapter(storeListAdapter);
        }
    }

    /**
     * Scan area is sized from the screen. On a 1080x1920 display the width becomes 1080/1.5 = 720
     * and the height becomes 1920/2.1 = 914.28, truncated to 914. SCAN_WIDTH is given the
     * height-derived value and SCAN_HEIGHT the width-derived one.
     */
    public void handleScanner(View v) {
        int WidthSize = getResources().getDisplayMetrics().widthPixels;
        WidthSize = (int) (WidthSize / 1.5F);
        int HeightSize = getResources().getDisplayMetrics().heightPixels;
        HeightSize = (int) (HeightSize / 2.1F);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        // Checking that the intent resolves before launching avoids the ActivityNotFoundException
        // that startActivityForResult throws when no activity matches.
        if (isIntentAvailable(this, intent)) {
            intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", HeightSize);
            intent.putExtra("SCAN_HEIGHT", WidthSize);
            intent.putExtra("PROMPT_MESSAGE", "Place a Barcode or QR inside rectangle to scan it");
            // A display duration of 0 ms and the "UTF-8" charset name are passed as extras; the
            // charset comes from StandardCharsets.UTF_8.displayName().
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());

            startActivityForResult(intent, SCANNER_ASSEST_SERIAL_RESULT);
        } else {
            Toast.makeText(this, "Scanner is not available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, which
     * limits matches to activities in the default category.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public void stopDeviceScan() {

    }

    /**
     * Only the scanner request with RESULT_OK is handled; cancelled scans and other request codes
     * fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNER_ASSEST_SERIAL_RESULT:
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    // The scanned text is written to the serial field and then read back, so the
                    // lookup uses the same value the user sees. An empty result reaches
                    // getCoolerById's own empty check, because handleGet's check is not involved
                    // on this path.
                    assetSerialTxt.setText(contents);
                    getCoolerById(assetSerialTxt.getText().toString());
                }
                break;
        }
    }

    /**
     * Looks the serial up by exact equality, first in CoolerId and only then in TechnicalId.
     * Either way only the first matching row is used. Example: "X1" with no CoolerId row but one
     * TechnicalId row "X1" opens details for that row's store.
     */
    public void getCoolerById(String assetSerial) {
        if (assetSerial.length() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Please provide asset serial #.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                try{
                                    dialog.dismiss();
                                }catch (Exception e){
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }
                    });

            alertDialog.show();

        } else {

            SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
            String whereClause = " CoolerId = ?";
            List<SqLiteCoolerModel> smSmartCoolerList = sqLiteCoolerModel.list(this, 0, whereClause, new String[]{assetSerial});

            if (smSmartCoolerList.size() > 0) {
                sqLiteCoolerModel = smSmartCoolerList.get(0);
                Intent intent = new Intent(this, StoreDetailsActivity.class);
                // The store id travels under the literal key "storeId" and the serial under
                // StoreDetailsActivity.KEY_ASSET_SERIAL_NUMBER; StoreDetailsActivity must read the
                // same keys.
                intent.putExtra("storeId", sqLiteCoolerModel.getStoreId());
                intent.putExtra(StoreDetailsActivity.KEY_ASSET_SERIAL_NUMBER, assetSerial);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);

            } else {

                //--TechnicalId
                smSmartCoolerList = sqLiteCoolerModel.list(this, 0, " TechnicalId = ?", new String[]{assetSerial});
                // The TechnicalId branch builds the same intent as the CoolerId branch, so both
                // paths open details the same way.
                if (smSmartCoolerList.size() > 0) {
                    sqLiteCoolerModel = smSmartCoolerList.get(0);

                    Intent intent = new Intent(this, StoreDetailsActivity.class);
                    intent.putExtra("storeId", sqLiteCoolerModel.getStoreId());
                    intent.putExtra(StoreDetailsActivity.KEY_ASSET_SERIAL_NUMBER, assetSerial);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                } else {
                    // Reached only when the serial matches neither CoolerId nor TechnicalId.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("No Cooler found");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog!=null){
                                        try{
                                            dialog.dismiss();
                                        }catch (Exception e){
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                }
                            });

                    alertDialog.show();
                }
            }
        }
    }
}
