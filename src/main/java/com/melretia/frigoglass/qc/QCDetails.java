/*
 * Lists saved QC records grouped by date in an expandable list. The first query gets the distinct
 * QCDate values of records with QCType 1, newest date first. One more query per date then loads
 * every QCInformation row with that date, newest QCDateTime first. The headers list and the
 * date-to-rows map are given to QcDetailAdapter, with every group expanded. When nothing is found,
 * a dialog is shown whose dismissal returns to the QC home screen.
 */
package com.melretia.frigoglass.qc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.qc.adapter.QcDetailAdapter;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityQcDetailLayoutBinding;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QCDetails extends BaseActivity {

    private final static String TAG = QCDetails.class.getSimpleName();

    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        ActivityQcDetailLayoutBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_qc_detail_layout);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "QC Details"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // GROUP BY gives one row per distinct QCDate, and ordering on the strftime date puts the
        // latest day first, so headers follow that order.
        String queryHeaderData = "Select QCDate from QCInformation where QCType = 1 Group by QCDate ORDER BY strftime('%Y-%m-%d', QCDate) DESC";
        Log.e(TAG, "onCreate: queryHeaderData => " + queryHeaderData);

        List<String> headers = new SqLiteQCInfoModel().readFirstColumnList(QCDetails.this, queryHeaderData);
        Map<String, List<SqLiteQCInfoModel>> qcChildData = new HashMap<>();
        for (String header : headers) {
            // Each header value is placed inside single quotes in the query, so each group loads
            // the rows whose QCDate equals that header exactly.
            String queryChildData = "select * from QCInformation where QCDate = '" + header + "' order by QCDateTime DESC";
            List<SqLiteQCInfoModel> data = new SqLiteQCInfoModel().getQCInformation(QCDetails.this, queryChildData);
            qcChildData.put(header, data);
        }

        // The TreeMap is a copy keyed in ascending string order. Group order on screen still comes
        // from the headers list passed beside it, which the adapter receives in query order.
        Map<String, List<SqLiteQCInfoModel>> treeMap_qcChildData = new TreeMap<>(qcChildData);
        // The map holds one entry per header, so its size is zero only when the header query
        // returned no dates.
        if (treeMap_qcChildData.size() > 0) {
            QcDetailAdapter mylistadapter = new QcDetailAdapter(QCDetails.this, headers, treeMap_qcChildData, language);
            binding.qcDetailsExpandableList.setAdapter(mylistadapter);
            // Expands groups 0 to headers.size() - 1 so every date's records are visible without
            // tapping.
            for (int i = 0; i < headers.size(); i++) {
                binding.qcDetailsExpandableList.expandGroup(i);
            }
        } else {
            // The callback runs when the dialog is dismissed, which sends the user home instead of
            // leaving an empty list on screen.
            FGUtils.showCustomSuccessNoTitleDialog(this, language.get("NoQCDetails","No QC Details data are available"), dialog -> FGUtils.goToQCHome(QCDetails.this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem actionHome = menu.findItem(R.id.action_home_qc);
        MenuItem actionQCDetails = menu.findItem(R.id.action_qc_details);
        MenuItem actionQCOverview = menu.findItem(R.id.action_qc_overview);
        MenuItem actionQCSmartDeviceCheck = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem actionQCCoolerCheck = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem actionUserFeedback = menu.findItem(R.id.action_user_feedback);
        MenuItem actionLogout = menu.findItem(R.id.action_logout);
        // The QC Details entry is hidden because this screen already shows it; the other items
        // keep their translated titles.
        actionQCDetails.setVisible(false);
        actionHome.setTitle(language.get("FrigoMenuHome", "Home"));
        actionQCDetails.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        actionQCOverview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        actionQCSmartDeviceCheck.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        actionQCCoolerCheck.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        actionUserFeedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        actionLogout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home_qc:
                FGUtils.goToQCHome(QCDetails.this);
                break;
            case R.id.action_qc_details:
                FGUtils.startQCDetails(this, 2);
                break;
            case R.id.action_qc_overview:
                FGUtils.startQCOverview(this, 1);
                break;
            case R.id.action_qc_cooler_check:
                FGUtils.startCoolerCheck(this);
                break;
            case R.id.action_qc_smart_device_check:
                FGUtils.startSmartDeviceCheck(this);
                break;
            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(this);
                break;
            case R.id.action_logout:
                FGUtils.logout(this, false);
                break;
        }
        // Handled items also go to the base class after the navigation above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 2222 is handled, shown as a feedback sent or cancelled toast depending
        // on RESULT_OK.
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(QCDetails.this, language.get("FrigoFeedbackSent","Feedback sent"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(QCDetails.this, language.get("FrigoFeedbackCancelled","Feedback cancelled"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes to the QC home screen instead of the previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FGUtils.goToQCHome(QCDetails.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
