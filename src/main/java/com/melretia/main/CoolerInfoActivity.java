/*
 * Lists cooler info records for one asset, fetched over HTTP. onCreate calls loadData, which
 * requests the list for the assetId in the launching intent, and the task's onSuccess hands the
 * parsed records to processFinish. processFinish sets the content view and attaches a new adapter
 * on every call, so the list layout appears only after a response arrives. The Refresh menu item
 * repeats loadData.
 */
package com.melreTia.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.melreTia.adapter.CoolerInfoAdapter;
import com.melretia.common.LanguageUtils;
import com.melreTia.task.CoolerInfoTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.CoolerInfoModel;

import java.util.ArrayList;

public class CoolerInfoActivity extends Activity {

    private ListView list;

    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance(this, LanguageUtils.getLanguageFile());

        loadData();
    }

    public void loadData() {
        // Defaults to 0 when the launching intent carries no assetId extra.
        int assetId = getIntent().getIntExtra("assetId", 0);

        HttpTask httpTask = new HttpTask(Common.harborCredentials, new CoolerInfoTask(this) {
            @Override
            protected void onSuccess(ArrayList<CoolerInfoModel> output) {
                CoolerInfoActivity.this.processFinish(output);
            }
        });

        // The base URL comes from the stored prefix index; the query asks for results sorted by
        // CoolerInfoId descending and passes the stored token and the URL-encoded user name.
        httpTask.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/CoolerInfo.ashx?action=list&AsArray=0&sort=CoolerInfoId&dir=DESC&" + "assetId=" + assetId + "&bdToken=" + SPreferences.getBdToken(this) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(this)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cooler_info, menu);

        MenuItem action_refresh = (MenuItem) menu.findItem(R.id.action_refresh);
        action_refresh.setTitle(language.get("VHMenuRefresh", "Refresh"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = false;

        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            loadData();
            bRet = true;
        }

        // Any other item falls through to the default Activity handling.
        if (!bRet)
            bRet = super.onOptionsItemSelected(item);

        return bRet;
    }

    public void processFinish(ArrayList<CoolerInfoModel> output) {
        // Setting the layout here rather than in onCreate means each refresh rebuilds the view and
        // the list.
        setContentView(R.layout.activity_cooler_info);
        CoolerInfoAdapter adapter = new CoolerInfoAdapter(this, output);
        list = (ListView) findViewById(R.id.coolerInfolistview);
        list.setAdapter(adapter);
    }

}
