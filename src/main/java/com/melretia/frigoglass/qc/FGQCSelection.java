/*
 * Shows the QC selection screen, with its toolbar and two buttons, and offers the shared QC menu
 * for moving to the other QC screens. onCreate loads the localization instance into language
 * before anything else reads it, because onCreateOptionsMenu and onActivityResult both take their
 * titles and toast texts from it. Menu choices go to FGUtils helpers or to the feedback screen,
 * and the feedback result comes back through onActivityResult. No other state is kept between
 * calls.
 */
package com.melretia.frigoglass.qc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityQcSelectionBinding;
import com.zendeto.androidlelibrary.localization.Language;

public class FGQCSelection extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FGQCSelection";

    /**
     * Set in onCreate. Android calls onCreate before onCreateOptionsMenu or onActivityResult, so
     * both can read it without a null check.
     */
    private Language language = null;

    @SuppressLint("BatteryLife")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityQcSelectionBinding binding;

        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_qc_selection);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A failure while building the subtitle is only printed, so the rest of onCreate still
        // runs and the button listeners are still set.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.btnOnlineQC.setOnClickListener(this);
        binding.btnOfflineQC.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*Checks if our App is already added/whiteListed on Doze mode or Unused App or not*/
        Common.isDozeWhiteListing(this);
    }

    /**
     * Only request code 2222 is acted on; any other code gets just the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222: result of the user feedback screen
        if (requestCode == 2222) {
            // RESULT_OK counts as sent; any other result, including RESULT_CANCELED, counts as
            // cancelled.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, language.get("FrigoFeedbackSent", "Feedback sent"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates the shared QC menu and retitles each of its seven items from language; returning
     * true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem miHome = menu.findItem(R.id.action_home_qc);
        MenuItem miQCDetails = menu.findItem(R.id.action_qc_details);
        MenuItem miQCOverview = menu.findItem(R.id.action_qc_overview);
        MenuItem miSmartDeviceCheck = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem miCoolerCheck = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem miUserFeedback = menu.findItem(R.id.action_user_feedback);
        MenuItem miLogout = menu.findItem(R.id.action_logout);
        miHome.setTitle(language.get("FrigoMenuHome", "Home"));
        miQCDetails.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        miQCOverview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        miSmartDeviceCheck.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        miCoolerCheck.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        miUserFeedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        miLogout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    /**
     * Each known item starts its own screen or action. Afterwards every item, handled or not,
     * still goes to the superclass, and that call's result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home_qc: {
                FGUtils.goToQCHome(this);
            }
            break;
            case R.id.action_qc_details: {
                FGUtils.startQCDetails(this, 2);
            }
            break;
            case R.id.action_qc_overview: {
                FGUtils.startQCOverview(this, 1);
            }
            break;
            case R.id.action_qc_smart_device_check: {
                FGUtils.startSmartDeviceCheck(this);
            }
            break;
            case R.id.action_qc_cooler_check: {
                FGUtils.startCoolerCheck(this);
            }
            break;
            case R.id.action_user_feedback: {
                UserFeedback.sendFeedback(FGQCSelection.this);
            }
            break;
            case R.id.action_logout: {
                FGUtils.logout(this, false);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
