/*
 * Shows quality-check results as an expandable list with one group per check date, newest first.
 * onCreate reads the distinct QCDate values of QCType 1 rows. For each date it counts rows per
 * ErrorType and folds the counts into a string map, then passes that map and the date list to
 * QCOverviewAdapter and expands every group. The options menu hides its own entry and localizes
 * the rest, and menu picks and the back key hand navigation to FGUtils.
 */
package com.melretia.frigoglass.qc;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.qc.adapter.QCOverviewAdapter;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityQcOverviewLayoutBinding;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.FrigoQCOverviewChildModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCOverview extends BaseActivity {
    private static final String TAG = "QCOverview";
    private Language language = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        ActivityQcOverviewLayoutBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_qc_overview_layout);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            // Title lookup is wrapped so a failure leaves the subtitle unset instead of stopping
            // the screen from opening.
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, language.get("FrigoMenuQCOverview", "QC Overview")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ExpandableListView qcOverViewExpandableList = binding.qcOverViewExpandableList;

        // Keyed by the same date strings as headerDataList, which is how the adapter matches each
        // group to its counts.
        Map<String, HashMap<String, String>> childDataList = new HashMap<>();

        // GROUP BY yields one row per distinct QCDate, and sorting on the strftime day value puts
        // the latest day first.
        String queryHeaderData = "Select QCDate from QCInformation where QCType = 1 Group by QCDate ORDER BY strftime('%Y-%m-%d', QCDate) DESC";
        Log.e(TAG, "onCreate: queryHeaderData => " + queryHeaderData);
        // readFirstColumnList returns the QCDate column of each result row, in query order, as the
        // group headers.
        List<String> headerDataList = new SqLiteQCInfoModel().readFirstColumnList(this, queryHeaderData);

        for (String date : headerDataList) {
            // Quotes are doubled so the date stays a single SQL string literal
            String queryChildData = "SELECT COUNT(Id), ErrorType from QCInformation where QCDate = '" + String.valueOf(date).replace("'", "''") + "' Group By ErrorType";
            Log.e(TAG, "onCreate: queryChildData => " + queryChildData);
            List<FrigoQCOverviewChildModel> childModels = new SqLiteQCInfoModel().getErrorCountList(this, queryChildData);
            // A fresh map per date holds the keys "OK" for ErrorType 0, "Error_<n>" for any other
            // type, and "TotalCount". For rows (count 5, type 0) and (count 2, type 3) it ends as
            // OK=5, Error_3=2, TotalCount=7.
            HashMap<String, String> hashMap = new HashMap<>();
            int totalCount = 0;
            for (FrigoQCOverviewChildModel childModel : childModels) {
                totalCount += childModel.getCount();
                if (childModel.getStatus() != 0) {
                    hashMap.put("Error_" + childModel.getStatus(), String.valueOf(childModel.getCount()));
                } else {
                    hashMap.put("OK", String.valueOf(childModel.getCount()));
                }
                childDataList.put(date, hashMap);
            }
            hashMap.put("TotalCount", String.valueOf(totalCount));
            // Runs even when childModels is empty, so every header date gets an entry, which then
            // holds only TotalCount=0.
            childDataList.put(date, hashMap);
        }

        QCOverviewAdapter qcOverviewAdapter = new QCOverviewAdapter(this, headerDataList, childDataList, language);
        qcOverViewExpandableList.setAdapter(qcOverviewAdapter);
        // Every group is expanded up front so each day's counts show without a tap.
        for (int i = 0; i < headerDataList.size(); i++) {
            qcOverViewExpandableList.expandGroup(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem action_home_qc = menu.findItem(R.id.action_home_qc);
        MenuItem action_qc_details = menu.findItem(R.id.action_qc_details);
        MenuItem action_qc_overview = menu.findItem(R.id.action_qc_overview);
        MenuItem action_qc_smart_device_check = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem action_qc_cooler_check = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem action_user_feedback = menu.findItem(R.id.action_user_feedback);
        MenuItem action_logout = menu.findItem(R.id.action_logout);

        // The overview entry is hidden because this screen is already the overview.
        action_qc_overview.setVisible(false);

        action_home_qc.setTitle(language.get("FrigoMenuHome", "Home"));
        action_qc_details.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        action_qc_overview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        action_qc_smart_device_check.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        action_qc_cooler_check.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        action_user_feedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                FGUtils.logout(QCOverview.this, false);
                break;
            case R.id.action_home_qc:
                FGUtils.goToQCHome(QCOverview.this);
                break;
            case R.id.action_qc_details:
                FGUtils.startQCDetails(QCOverview.this, 2);
                break;
            case R.id.action_qc_overview:
                FGUtils.startQCOverview(QCOverview.this, 1);
                break;
            case R.id.action_qc_smart_device_check:
                FGUtils.startSmartDeviceCheck(QCOverview.this);
                break;
            case R.id.action_qc_cooler_check:
                FGUtils.startCoolerCheck(QCOverview.this);
                break;
            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(QCOverview.this);
                break;
        }
        // Each handled item still falls through to the superclass, whose return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back goes to the QC home screen rather than just finishing this activity, and the event
        // is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FGUtils.goToQCHome(this);
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
