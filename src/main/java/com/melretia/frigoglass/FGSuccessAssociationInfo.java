/*
 * Shows successful device associations from the local SuccessAssociatedDevice table as an
 * expandable list, with one group per calendar day. onCreate reads the distinct days newest first
 * and gathers each day's rows with a separate query. It gives the day list, a key-sorted
 * day-to-rows map and the Language instance to FGSuccessAssociationAdapter, then expands every
 * group. With no stored days, it shows a dialog whose dismissal goes home. The options menu is
 * relabelled on each prepare, hides the entry for this screen, and sends each choice to an FGUtils
 * navigation call or to Bugfender feedback.
 */
package com.melretia.frigoglass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.adapter.FGSuccessAssociationAdapter;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFrigoglasssuccessassociationinfoBinding;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FGSuccessAssociationInfo extends BaseActivity {
    private Language language = null;

    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        // The activity title is set from Language before the layout is inflated; the toolbar
        // subtitle below is filled separately.
        setTitle(language.get("FrigoSuccessfulAssociationInfo", "Successful Association Info"));

        ActivityFrigoglasssuccessassociationinfoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_frigoglasssuccessassociationinfo);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // Subtitle errors are printed and ignored so the list still loads.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Successful Association Info"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // strftime trims each timestamp to YYYY-MM-DD and GROUP BY yields one row per day; DESC
        // makes the first header the latest day.
        String qry = "select strftime('%Y-%m-%d', SuccessDateTime) AS SuccessDateTime from SuccessAssociatedDevice" + " Group By strftime('%Y-%m-%d', SuccessDateTime) ORDER BY strftime('%Y-%m-%d', SuccessDateTime) DESC";
        List<String> headerList = new SqLiteSuccessAssociatedDeviceModel().readFirstColumnList(this, qry);


        Map<String, List<SqLiteSuccessAssociatedDeviceModel>> topMap = new HashMap<>();
        for (String key : headerList) {
            // Wildcards on both sides match any SuccessDateTime text that contains the day, so all
            // rows of that day, whatever their time, form one group.
            String query = "select * from SuccessAssociatedDevice where SuccessDateTime like '%" + key + "%'";
            SqLiteSuccessAssociatedDeviceModel sqLiteSuccessAssociatedDeviceModel = new SqLiteSuccessAssociatedDeviceModel();
            List<SqLiteSuccessAssociatedDeviceModel> childDataList = sqLiteSuccessAssociatedDeviceModel.getChildDataList(this, query);
            topMap.put(key, childDataList);
        }
        // TreeMap sorts the day strings in ascending order, the opposite of headerList; the
        // adapter receives both.
        TreeMap<String, List<SqLiteSuccessAssociatedDeviceModel>> sorted = new TreeMap<>(topMap);


        if (sorted.size() > 0) {
            // Unlike the failure screen's adapter, this one also receives the Language instance.
            FGSuccessAssociationAdapter adapter = new FGSuccessAssociationAdapter(this, headerList, sorted, language);
            binding.associationSuccessList.setAdapter(adapter);
            // headerList and sorted hold the same number of days because each header became one
            // key; with two stored days, groups 0 and 1 are expanded.
            for (int i = 0; i < headerList.size(); i++) {
                binding.associationSuccessList.expandGroup(i);
            }
        } else {
            // Empty table: dismissing the dialog routes straight to home.
            FGUtils.showCustomSuccessNoTitleDialog(this, language.get("FrigoSuccessfulAssociationDataNotAvailable", "There are no success associations"), dialogInterface -> {
                FGUtils.goToHome(this);
            });

        }
    }
    //endregion


    //region OptionMenu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        MenuItem item = menu.findItem(R.id.action_success_association_info);
        item.setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        // Hidden because the user is already on the success info screen.
        item.setVisible(false);

        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));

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
        // After any handled item, the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
