/*
 * Lets the user choose where associations happen, either factory and warehouse or outlet, stores
 * that choice in SPreferences, and moves on to FGDeviceSelection. onCreate labels the screen
 * through Language, restores the saved place into the two radio buttons, logs some counts from the
 * local unassigned device table, asks for Bluetooth to be enabled and sets up GetLocationUtils.
 * The location helper is then driven through the activity lifecycle: updates are requested on
 * every resume, permission and activity results are forwarded to it, and it is torn down in
 * onDestroy. The options menu follows the info screens but hides home and adds a database backup
 * action.
 */
package com.melretia.frigoglass;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFrigoglasssettingsBinding;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;

import java.util.List;

public class FGSettings extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "FactorySettings";
    /**
     * Kept as a field because onCheckedChanged reads both radio buttons after onCreate has
     * returned.
     */
    private ActivityFrigoglasssettingsBinding binding;

    /**
     * These values are written through SPreferences.setAssociationPlace and compared with
     * getAssociationPlace, so changing them changes the meaning of places already saved on the
     * device.
     */
    public static final int ASSOCIATION_FACTORY_WAREHOUSE = 0;
    public static final int ASSOCIATION_OUTLET = 1;
    /**
     * Created at the end of onCreate; each later callback checks it for null before use.
     */
    private GetLocationUtils getLocationUtils = null;
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_frigoglasssettings);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        binding.txtWhereDoingAssociation.setText(
                language.get("WhereDoingAssociation", "PLEASE SELECT WHERE ARE YOU DOING ASSOCIATION"));

        binding.radioButtonFactoryWarehouse.setText(language.get("FrigoFactoryAndWarehouse", "FACTORY & WAREHOUSE"));
        // The listener is attached before setChecked below, so restoring the saved place also runs
        // onCheckedChanged, which colors the checked button and writes the same value back.
        binding.radioButtonFactoryWarehouse.setOnCheckedChangeListener(this);
        // If the stored place matches neither constant, both buttons stay unchecked and
        // onCheckedChanged is not triggered from here.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == ASSOCIATION_FACTORY_WAREHOUSE)
            binding.radioButtonFactoryWarehouse.setChecked(true);

        binding.radioButtonOutlet.setText(language.get("FrigoOutlet", "OUTLET"));
        binding.radioButtonOutlet.setOnCheckedChangeListener(this);
        if (SPreferences.getAssociationPlace(getApplicationContext()) == ASSOCIATION_OUTLET)
            binding.radioButtonOutlet.setChecked(true);

        binding.btnNext.setText(language.get("NEXT", "Next").toUpperCase());
        // finish() removes this screen from the back stack, so Back from device selection does not
        // return here.
        binding.btnNext.setOnClickListener(v -> {
            Intent intent = new Intent(FGSettings.this, FGDeviceSelection.class);
            startActivity(intent);
            finish();
        });

        // Diagnostic logging only: the total row count and the size of a load filtered on one
        // serial number are written to the log and not used further.
        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
        MyBugfender.Log.d(TAG, "Total device download count => " + sqLiteUnassignedDeviceModel.count(this));
        List<?> devices = sqLiteUnassignedDeviceModel.load(this, " SerialNumber = 00195243 ");
        // A null result from load is skipped instead of logged.
        if (devices != null)
            MyBugfender.Log.d(TAG, "Serial Found Size => " + devices.size());


        // Bluetooth is switched on up front; any exception is printed and ignored so that location
        // setup below still runs.
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.enable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The helper's own onCreate is called here, before onResume asks it for location updates.
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The callback arguments are ignored and both buttons' current states are read, so the
        // outcome reflects whichever button ends up checked, whichever one fired; if both report
        // checked, factory and warehouse wins by branch order.
        if (binding.radioButtonFactoryWarehouse.isChecked()) {
            binding.radioButtonFactoryWarehouse.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonOutlet.setTextColor(getColor(R.color.textColor));
            SPreferences.setAssociationPlace(getApplicationContext(), ASSOCIATION_FACTORY_WAREHOUSE);
        } else if (binding.radioButtonOutlet.isChecked()) {
            binding.radioButtonOutlet.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonFactoryWarehouse.setTextColor(getColor(R.color.textColor));
            SPreferences.setAssociationPlace(getApplicationContext(), ASSOCIATION_OUTLET);
        } else {
            binding.radioButtonFactoryWarehouse.setTextColor(getColor(R.color.textColor));
            binding.radioButtonOutlet.setTextColor(getColor(R.color.textColor));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every return to this screen, before location updates are requested.
        Common.isDozeWhiteListing(this);


        if (getLocationUtils != null) {
            // Updates are requested again on every resume, not only once after creation.
            getLocationUtils.LocationUpdateRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // The superclass handles the permission result first, then the location helper receives
        // it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getLocationUtils != null)
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getLocationUtils != null)
            getLocationUtils.onActivityResult(requestCode, resultCode, data);

        // Request code 2222 is handled only to show a toast: RESULT_OK shows the sent message, and
        // any other result code shows the cancelled one.
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, language.get("FrigoFeedbackSent", "Feedback sent"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors during helper cleanup are printed and swallowed so that destruction still
        // completes.
        try {
            if (getLocationUtils != null) {
                getLocationUtils.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region OptionMenu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));

        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout", "Logout"));
        menu.findItem(R.id.action_association_overview).setTitle(language.get("FrigoMenuAssociationOverview", "Association Overview"));

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);

        // Home is hidden on this screen, and onOptionsItemSelected has no case for it.
        menu.findItem(R.id.action_home).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Unlike FGFailAssociationInfo and FGSuccessAssociationInfo, this switch handles the
            // database backup item by copying the database with Utils.copyDBToLocal.
            case R.id.action_db_backup: {
                Utils.copyDBToLocal(this);
            }
            break;

            case R.id.action_association_overview: {
                FGUtils.goToAssociationOverview(this);
            }
            break;
            case R.id.action_failure_association_info: {
                FGUtils.goToFailAssociationInfo(this);
            }
            break;
            case R.id.action_logout: {
                FGUtils.logout(this, true);
            }
            break;
            case R.id.action_success_association_info: {
                FGUtils.goToSuccessAssociationInfo(this);
            }
            break;
            case R.id.action_upload_association_data: {
                FGUtils.goToUploadAssociationData(this);
            }
            break;
            case R.id.action_user_feedback: {
                UserFeedback.sendFeedback(this);
            }
            break;

        }
        // Each handled item breaks out of the switch and still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
    //endregion

}
