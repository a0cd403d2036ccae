/*
 * Lets the user pick a factory manufacturer from a radio group, stores it in SPreferences as an
 * index (0, 1 or 2 for the three buttons), then replaces itself with FGCoolerSNOnlineQC. The
 * choice is written only when Next is tapped.
 */
package com.melretia.frigoglass.qc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivityManufacturerSelectionBinding;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.localization.Language;

public class ManufacturerSelectionQCActivity extends Activity implements View.OnClickListener {

    private ActivityManufacturerSelectionBinding binding;
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_manufacturer_selection);
        init();
        setListener();
    }

    private void init() {
        binding.tvTitle.setText(language.get("ManufacturerSelection", "Manufacturer Selection"));
        binding.btnNext.setText(language.get("NEXT", "Next"));
    }

    private void setListener() {
        binding.btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {
            // Stores the choice before starting the next screen, so that screen can read it. With
            // no button checked the id is -1, nothing is stored and navigation still happens.
            setManufacturer(binding.rgManufacturer.getCheckedRadioButtonId());
            startActivity(new Intent(ManufacturerSelectionQCActivity.this, FGCoolerSNOnlineQC.class));
            finish();
        }
    }

    /**
     * Maps each radio id to its stored index. An unknown id, including -1, matches no case and
     * leaves the saved preference unchanged.
     */
    private void setManufacturer(int id) {
        switch (id) {
            case R.id.rbFrigoglass:
                SPreferences.setFactoryManufacturer(ManufacturerSelectionQCActivity.this, 0);
                break;
            case R.id.rbKalimsan:
                SPreferences.setFactoryManufacturer(ManufacturerSelectionQCActivity.this, 1);
                break;
            case R.id.rbUBC:
                SPreferences.setFactoryManufacturer(ManufacturerSelectionQCActivity.this, 2);
                break;
        }
    }
}
