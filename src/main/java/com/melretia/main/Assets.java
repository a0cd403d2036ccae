/*
 * Shows a search screen for a single asset device record. onCreate fills the field labels with
 * localized text, and onSearchAsset, called with the tapped view, builds a parameterized WHERE
 * clause from up to three serial fields, loads matching rows through the local SQLite model and
 * fills the detail views from the first row. When nothing matches, the detail views are cleared
 * and a localized no-result dialog is shown. The language instance set in onCreate is reused by
 * the search handler, so onCreate must run first.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetDeviceModel;

import java.util.ArrayList;
import java.util.List;

public class Assets extends Activity {

    private static final String TAG = Assets.class.getName();

    /**
     * Null until onCreate runs; onSearchAsset reads it again for the dialog title, message and
     * button text.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads translations from the file chosen by LanguageUtils; each get call below pairs a
        // key with a default text.
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());

        setTitle(language.get("VHAppName", "eBest-IoT VirtualHub"));
        setContentView(R.layout.activity_assets);

        TextView txtLabelSmartDeviceSerial = (TextView) findViewById(R.id.txtLabelSmartDeviceSerial);
        TextView txtLabelGateWaySerial = (TextView) findViewById(R.id.txtLabelGateWaySerial);
        TextView txtLabelAssetSerial = (TextView) findViewById(R.id.txtLabelAssetSerial);
        TextView txtLabelAssetCooler = (TextView) findViewById(R.id.txtLabelAssetCooler);
        TextView txtLabelAssetTagNumber = (TextView) findViewById(R.id.txtLabelAssetTagNumber);
        TextView txtLabelAssetSmartDevice = (TextView) findViewById(R.id.txtLabelAssetSmartDevice);
        TextView txtLabelAssetGateway = (TextView) findViewById(R.id.txtLabelAssetGateway);
        TextView txtLabelAssetCoordinate = (TextView) findViewById(R.id.txtLabelAssetCoordinate);
        TextView txtLabelAssetLocation = (TextView) findViewById(R.id.txtLabelAssetLocation);
        TextView txtLabelAssetAddress = (TextView) findViewById(R.id.txtLabelAssetAddress);
        TextView txtLabelAssetCity = (TextView) findViewById(R.id.txtLabelAssetCity);
        TextView txtLabelAssetState = (TextView) findViewById(R.id.txtLabelAssetState);
        TextView txtLabelAssetCountry = (TextView) findViewById(R.id.txtLabelAssetCountry);
        Button btnSearch = (Button) findViewById(R.id.btnSearch);

        // Labels are set once at creation; the value views are written only by onSearchAsset.
        txtLabelSmartDeviceSerial.setText(language.get("VHSmartDeviceSerial", "Smart Device Serial"));
        txtLabelGateWaySerial.setText(language.get("VHGatewaySerial", "Gateway Serial"));
        txtLabelAssetSerial.setText(language.get("VHAssetSerial", "Asset Serial"));
        txtLabelAssetCooler.setText(language.get("VHCooler", "Cooler"));
        txtLabelAssetTagNumber.setText(language.get("VHTagNumber", "Tag Number"));
        txtLabelAssetSmartDevice.setText(language.get("VHSmartDevice", "Smart Device"));
        txtLabelAssetGateway.setText(language.get("Gateway", "Gateway"));
        txtLabelAssetCoordinate.setText(language.get("VHCoordinates", "Co-ordinates"));
        txtLabelAssetLocation.setText(language.get("VHLocation", "Location"));
        txtLabelAssetAddress.setText(language.get("VHAddress", "Address"));
        txtLabelAssetCity.setText(language.get("VHCity", "City"));
        txtLabelAssetState.setText(language.get("VHState", "State"));
        txtLabelAssetCountry.setText(language.get("VHCountry", "Country"));
        btnSearch.setText(language.get("VHSearch", "Search"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = false;
        // No item is handled here; every selection goes to the default Activity handling.
        bRet = super.onOptionsItemSelected(item);
        return bRet;
    }

    public void onSearchAsset(View view) {
        // Hides the soft keyboard from the tapped view's window before the results are written.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        TextView cooler = (TextView) findViewById(R.id.cooler);
        TextView tag_number = (TextView) findViewById(R.id.tag_number);
        TextView coordinates = (TextView) findViewById(R.id.coordinates);
        TextView location = (TextView) findViewById(R.id.location);
        TextView address = (TextView) findViewById(R.id.address);
        TextView city = (TextView) findViewById(R.id.city);
        TextView state = (TextView) findViewById(R.id.state);
        TextView country = (TextView) findViewById(R.id.country);
        TextView smart_device = (TextView) findViewById(R.id.smart_device);
        TextView gateway = (TextView) findViewById(R.id.gateway);

        EditText asset_serial_search = (EditText) findViewById(R.id.asset_serial_search);
        EditText smart_device_serial_search = (EditText) findViewById(R.id.smart_device_serial_search);
        EditText gateway_serial_search = (EditText) findViewById(R.id.gateway_serial_search);

        Editable asset_serial_search_text = asset_serial_search.getText();
        Editable smart_device_serial_search_text = smart_device_serial_search.getText();
        Editable gateway_serial_search_text = gateway_serial_search.getText();

        // The always-true seed lets each filter below be appended with AND; with all three fields
        // empty, the clause holds no real condition and params is empty.
        String where = " 1 = 1";

        ArrayList<String> paramsList = new ArrayList<String>();
        // Each non-empty field adds one placeholder and one parameter in the same order, keeping
        // the ? marks and the params array aligned; e.g. asset serial A1 and gateway serial G7
        // give " 1 = 1 AND SerialNumber = ?  AND GatewaySerialNumber = ? " with params [A1, G7].
        if (asset_serial_search_text.length() > 0) {
            where +=  " AND SerialNumber = ? ";
            paramsList.add(asset_serial_search_text.toString());
        }

        if (smart_device_serial_search_text.length() > 0) {
            where += " AND SmartDeviceSerialNumber = ? ";
            paramsList.add(smart_device_serial_search_text.toString());
        }

        if (gateway_serial_search_text.length() > 0) {
            where += " AND GatewaySerialNumber = ? ";
            paramsList.add(gateway_serial_search_text.toString());
        }

        // The list order here is the placeholder order in where.
        String[] params = paramsList.toArray(new String[paramsList.size()]);
        SqLiteAssetDeviceModel assetDevice = new SqLiteAssetDeviceModel();
        List<SqLiteAssetDeviceModel> data = assetDevice.load(getApplicationContext(), where, params);
        if (data.size() > 0) {
            SqLiteAssetDeviceModel record = data.get(0); // Use the first record only
            String coolerName = record.getSerialNumber();

            String smartDeviceDetail = record.getSmartDeviceSerial();
            String gatewayDetail = record.getGatewaySerial();

            // A type suffix is added only when the type is non-null and non-empty, e.g. serial
            // S100 with asset type Cooler shows as "S100 (Cooler)"; otherwise the bare serial is
            // shown. The same rule applies to the smart device and gateway below.
            if (record.getAssetType() != null && record.getAssetType().length() > 0)
                coolerName = coolerName + " (" + record.getAssetType() + ")";

            if (record.getSmartDeviceType() != null && record.getSmartDeviceType().length() > 0)
                smartDeviceDetail = smartDeviceDetail + " (" + record.getSmartDeviceType() + ")";

            if (record.getGatewayType() != null && record.getGatewayType().length() > 0)
                gatewayDetail = gatewayDetail + " (" + record.getGatewayType() + ")";

            // Street2 and Street3 are appended with a comma and no space only when non-empty, e.g.
            // "Main St,Unit 4".
            String fullAddress = record.getStreet();
            if (record.getStreet2() != null && record.getStreet2().length() > 0)
                fullAddress = fullAddress + "," + record.getStreet2();

            if (record.getStreet3() != null && record.getStreet3().length() > 0)
                fullAddress = fullAddress + "," + record.getStreet3();

            cooler.setText(coolerName);
            tag_number.setText(record.getTagNumber());
            smart_device.setText(smartDeviceDetail);
            gateway.setText(gatewayDetail);
            // Latitude and longitude are joined with a slash in Double.toString form, e.g.
            // "12.5/77.25".
            coordinates.setText(Double.toString(record.getLatitude()) + "/" + Double.toString(record.getLongitude()));
            location.setText(record.getLocation());
            address.setText(fullAddress);
            city.setText(record.getCity());
            state.setText(record.getState());
            country.setText(record.getCountry());
        } else {
            // Clearing every value view keeps details from an earlier match from staying on screen
            // beside the no-result dialog.
            cooler.setText("");
            tag_number.setText("");
            smart_device.setText("");
            gateway.setText("");
            coordinates.setText("");
            location.setText("");
            address.setText("");
            city.setText("");
            state.setText("");
            country.setText("");

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(language.get("VHNoResult", "No Result"));
            alert.setMessage(language.get("VHNoResultFoundWithSearchCriteria", "No result found with that search criteria."));

            // The OK button only dismisses the dialog; an exception thrown by dismiss is logged
            // under TAG and not rethrown.
            alert.setPositiveButton(language.get("OK", "Ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }
            });

            alert.show();
        }
    }
}
