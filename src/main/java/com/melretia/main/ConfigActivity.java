/*
 * Edits three stored settings. onCreate shows the image download mode in a spinner and the fetch
 * record count and RSSI range in text fields, each read from SPreferences. onApply writes all
 * three back and closes the screen, while onCancel closes without saving. The view fields set in
 * onCreate are read by onApply, so onCreate must have run first.
 */
package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.common.LanguageUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.localization.Language;

public class ConfigActivity extends Activity {
    private Spinner imageDownloadCount;
    private EditText fetchDataRecordCount = null;
    private EditText rssi_range = null;
    private Language language = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance(this, LanguageUtils.getLanguageFile());

        setContentView(R.layout.activity_config);
        // The NewApi lint suppression on onCreate covers this action bar call.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Context context = getApplicationContext();

        Button cancel_cancel = (Button) findViewById(R.id.cancel_cancel);
        Button setting_apply_config = (Button) findViewById(R.id.setting_apply_config);
        TextView txtLabelImageDownload = (TextView) findViewById(R.id.txtLabelImageDownload);
        TextView txtLabelRSSIRange = (TextView) findViewById(R.id.txtLabelRSSIRange);

        cancel_cancel.setText(language.get("CANCEL", "Cancel"));
        setting_apply_config.setText(language.get("VHApply", "Apply"));
        txtLabelImageDownload.setText(language.get("VHImageDownload", "Image Download"));
        txtLabelRSSIRange.setText(language.get("VHRSSIRange", "RSSI Range"));

        imageDownloadCount = (Spinner) findViewById(R.id.image_count_spinner);
        ArrayAdapter<String> imageCountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constants.image_download_count);
        imageCountAdapter.setDropDownViewResource(R.layout.spinner_layout);
        imageDownloadCount.setAdapter(imageCountAdapter);

        Integer image_download_option = SPreferences.getImageDownloadMode(context);
        // The stored mode is used directly as a spinner position, so it must index into
        // Constants.image_download_count; onApply stores the selected position back the same way.
        imageDownloadCount.setSelection(image_download_option);

        // Read last value from preferences
        fetchDataRecordCount = (EditText) findViewById(R.id.fetchDataRecordCount);
        fetchDataRecordCount.setText(SPreferences.getFetchDataRecordCount(context).toString());
        // Puts the cursor after the loaded text; the RSSI field below does the same.
        fetchDataRecordCount.setSelection(fetchDataRecordCount.getText().length());

        rssi_range = (EditText) findViewById(R.id.rssi_range);
        rssi_range.setText(SPreferences.getRSSIRange(context).toString());
        rssi_range.setSelection(rssi_range.getText().length());
    }

    public void onApply(View view) {
        Context context = getApplicationContext();

        Integer imageDownloadOption = imageDownloadCount.getSelectedItemPosition();
        SPreferences.setImageDownloadMode(context, imageDownloadOption);

        String count = fetchDataRecordCount.getText().toString();
        // An empty field falls back to 2000 before parsing.
        if (count.isEmpty())
            count = "2000";

        SPreferences.setFetchDataRecordCount(context, Integer.parseInt(count));

        String rssiRangeString = rssi_range.getText().toString();
        if (rssiRangeString.isEmpty())
            rssiRangeString = "-90";

        // An empty field falls back to -90; unparsable text becomes Integer.MIN_VALUE, which
        // always fails the range check below.
        int rssi;
        try {
            rssi = Integer.parseInt(rssiRangeString);
        } catch (NumberFormatException e) {
            // Non-numeric text is treated as out of range below.
            rssi = Integer.MIN_VALUE;
        }
        // The accepted range is -120 to -70 inclusive, e.g. -95 is kept while -60 or -130 is
        // rejected. On rejection, a toast built from localized words and the two bounds is shown,
        // and the stored value is reloaded into both rssi and the text field.
        if (rssi > -70 || rssi < -120) {
            Toast.makeText(this, language.get("RSSIRangeBetween", "RSSI range should be between") + " " + Integer.toString(-120) + " " + language.get("VHAnd", "and") + " " + Integer.toString(-70), Toast.LENGTH_SHORT).show();
            rssi = SPreferences.getRSSIRange(context);
            rssi_range.setText(SPreferences.getRSSIRange(context).toString());
        }
        // Reached on both paths, so a rejected entry just rewrites the previously stored value.
        SPreferences.setRSSIRange(context, rssi);

        // Closes only after all three settings are stored.
        finish();
    }

    public void onCancel(View view) {
        finish();
    }

}
