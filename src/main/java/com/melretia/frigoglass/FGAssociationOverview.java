/*
 * Shows a per-day summary of successful and failed associations read from the local SQLite tables
 * SuccessAssociatedDevice and FailAssignedDevice. onCreate first collects the distinct days, then
 * runs one count query per day and passes both the list and the count map to
 * FGAssociationOverviewAdapter. All groups in the expandable list start out expanded. With no
 * recorded days, a dialog is shown instead, and it returns home. The options menu matches the
 * other association screens except that its own overview entry is hidden.
 */
package com.melretia.frigoglass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.adapter.FGAssociationOverviewAdapter;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityAssociationOverviewBinding;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FGAssociationOverview extends BaseActivity {

    private Language language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        ActivityAssociationOverviewBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_association_overview);
        setLogoInActionBar(binding.toolBarLayout.toolbar);

        binding.toolBarLayout.title.setText(getString(R.string.application_name));

        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Association Overview"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SqLiteSuccessAssociatedDeviceModel sqLiteSuccessAssociatedDeviceModel = new SqLiteSuccessAssociatedDeviceModel();

        // strftime cuts each timestamp down to YYYY-MM-DD, and UNION removes duplicates, so a day
        // that has rows in both tables appears only once; days are sorted newest first.
        String query = "SELECT  strftime('%Y-%m-%d', SuccessDateTime) AS DateTime FROM SuccessAssociatedDevice UNION SELECT strftime('%Y-%m-%d', FailDateTime) AS DateTime FROM FailAssignedDevice ORDER BY DateTime DESC";
        List<String> dateList = sqLiteSuccessAssociatedDeviceModel.readFirstColumnList(this, query);

        // Counts are only queried when at least one day exists; otherwise the else branch shows
        // the no-data dialog.
        if (!dateList.isEmpty()) {
            Map<String, HashMap<String, String>> allCount = new HashMap<>();
            for (String dateTime : dateList) {
                // The LIKE '%day%' pattern counts every row whose timestamp text contains that
                // day; the subqueries do not depend on sqlite_sequence rows, so DISTINCT collapses
                // the repeated rows into a single row of SuccessCount and FailCount.
                query = "SELECT distinct (SELECT COUNT(*) FROM  SuccessAssociatedDevice where SuccessDateTime like '%" + dateTime + "%') AS SuccessCount, (SELECT COUNT(*) FROM  FailAssignedDevice where FailDateTime like '%" + dateTime + "%') AS FailCount FROM sqlite_sequence";
                HashMap<String, String> hashMap = sqLiteSuccessAssociatedDeviceModel.getTotalSuccessAndFailCount(this, query);
                // Keys are exactly the strings in dateList, which lets the adapter look up each
                // group's counts by its day.
                allCount.put(dateTime, hashMap);
            }

            FGAssociationOverviewAdapter associationOverviewAdapter = new FGAssociationOverviewAdapter(this, dateList, allCount);
            binding.associationOverviewList.setAdapter(associationOverviewAdapter);

            // Every group is expanded up front, so the counts are visible without tapping.
            for (int i = 0; i < dateList.size(); i++) {
                binding.associationOverviewList.expandGroup(i);
            }

        } else
            FGUtils.showCustomSuccessDialog(this, "00CC00", language.get("FrigoDataNotAvailable", "Data not available"), dialog -> FGUtils.goToHome(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));
        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout", "Logout"));
        MenuItem item = menu.findItem(R.id.action_association_overview);
        item.setTitle(language.get("FrigoMenuAssociationOverview", "Association Overview"));
        // The overview entry is hidden because this screen is the overview; the other items keep
        // the same localized titles as on the cooler screen.
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overview case can still match if the item were ever shown; it would reopen this same
        // screen.
        switch (item.getItemId()) {
            case R.id.action_association_overview:
                FGUtils.goToAssociationOverview(this);
                break;
            case R.id.action_failure_association_info:
                FGUtils.goToFailAssociationInfo(this);
                break;
            case R.id.action_home:
                FGUtils.goToHome(this);
                break;
            case R.id.action_logout:
                FGUtils.logout(this, true);
                break;
            case R.id.action_success_association_info:
                FGUtils.goToSuccessAssociationInfo(this);
                break;
            case R.id.action_upload_association_data:
                FGUtils.goToUploadAssociationData(this);
                break;
            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
