package com.melretia.frigoglass.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melretia.main.R;

/**
 * Base of the Frigoglass screens. Each screen puts the included toolbar of its layout in place of
 * the action bar; the screens write the title and subtitle into the toolbar's own text views.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window gets no action bar of its own, so setLogoInActionBar can put the toolbar there.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    protected void setLogoInActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setLogo(R.drawable.ic_toolbar_logo);
    }
}
