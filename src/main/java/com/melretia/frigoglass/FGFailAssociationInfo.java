/*
 * Shows failed device associations from the local FailAssignedDevice table in an expandable list,
 * with one group per calendar day. onCreate first reads the distinct days, newest first. It then
 * runs one query per day to collect that day's rows and hands both the day list and a key-sorted
 * map of day to rows to FGFailAssociationAdapter. When no day exists, a dialog is shown instead,
 * and dismissing it goes home. The options menu relabels its items through Language on each
 * prepare, hides the entry for this same screen, and routes each choice to an FGUtils navigation
 * call or to Bugfender feedback.
 */
package com.melretia.frigoglass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.adapter.FGFailAssociationAdapter;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFrigoglassfailassociationinfoBinding;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FGFailAssociationInfo extends BaseActivity {
    /**
     * Localized string source, assigned at the start of onCreate; onPrepareOptionsMenu reads it
     * later, so it must be set before the menu is built.
     */
    private Language language = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance();

        ActivityFrigoglassfailassociationinfoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_frigoglassfailassociationinfo);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A failure while building the subtitle is only printed, so the list below still loads.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Failure Association Info"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        binding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        binding.txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));


        // strftime cuts each timestamp to its YYYY-MM-DD day and GROUP BY keeps one row per day;
        // DESC puts the newest day first, so headerList is in newest-first order.
        String qry = "select strftime('%Y-%m-%d', FailDateTime) AS FailDateTime from FailAssignedDevice" + " Group By strftime('%Y-%m-%d', FailDateTime) ORDER BY strftime('%Y-%m-%d', FailDateTime) DESC";
        List<String> headerList = new SqLiteFailAssignedDeviceModel().readFirstColumnList(this, qry);

        Map<String, List<SqLiteFailAssignedDeviceModel>> topMap = new HashMap<>();
        for (String key : headerList) {
            // LIKE with wildcards on both sides picks every row whose FailDateTime text contains
            // the day string, so all times within that day land in the same group.
            String query = "select * from FailAssignedDevice where FailDateTime like '%" + key + "%'";
            SqLiteFailAssignedDeviceModel sqLiteFailAssignedDeviceModel = new SqLiteFailAssignedDeviceModel();
            List<SqLiteFailAssignedDeviceModel> childDataList = sqLiteFailAssignedDeviceModel.getChildDataList(this, query);
            topMap.put(key, childDataList);
        }
        // TreeMap orders the YYYY-MM-DD keys as strings, which is oldest first and the reverse of
        // headerList; both orders are passed to the adapter.
        TreeMap<String, List<SqLiteFailAssignedDeviceModel>> sorted = new TreeMap<>(topMap);


        if (sorted.size() > 0) {
            FGFailAssociationAdapter adapter = new FGFailAssociationAdapter(this, headerList, sorted);
            binding.failAssociationList.setAdapter(adapter);
            // One group per header, since each distinct day became one key; with three stored
            // days, groups 0, 1 and 2 are expanded so every row shows without a tap.
            for (int i = 0; i < headerList.size(); i++) {
                binding.failAssociationList.expandGroup(i);
            }
        } else {
            // Empty table: there is nothing to list, so closing the dialog returns to home.
            FGUtils.showCustomSuccessNoTitleDialog(this, language.get("FrigoFailureAssociationDataNotAvailable", "There are no failed associations"), dialogInterface -> {
                FGUtils.goToHome(this);
            });

        }


    }


    //region OptionMenu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        MenuItem item = menu.findItem(R.id.action_failure_association_info);
        item.setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));
        // Hidden because this activity is the failure info screen itself.
        item.setVisible(false);

        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout", "Logout"));
        menu.findItem(R.id.action_association_overview).setTitle(language.get("FrigoMenuAssociationOverview", "Association Overview"));

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_association_overview: {
                FGUtils.goToAssociationOverview(this);
            }
            break;
            case R.id.action_failure_association_info: {
                FGUtils.goToFailAssociationInfo(this);
            }
            break;
            case R.id.action_home: {
                FGUtils.goToHome(this);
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
        // Each handled case breaks out of the switch and still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
