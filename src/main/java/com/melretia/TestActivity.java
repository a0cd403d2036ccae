/*
 * Minimal activity that only inflates the activity_login_1 layout through data binding and keeps
 * the binding, with no further setup or listeners.
 */
package com.melretia;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityLogin1Binding;

public class TestActivity extends BaseActivity {
    private ActivityLogin1Binding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login_1);


    }
}
