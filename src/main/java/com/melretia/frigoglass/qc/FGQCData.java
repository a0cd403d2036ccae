/*
 * Lists the stored QC records of one QC type, read from the qc_type extra, together with their
 * total count. The type picks both the subtitle and the rows loaded through SqLiteQCInfoModel,
 * which FGQCInfoAdapter then displays.
 */
package com.melretia.frigoglass.qc;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.qc.adapter.FGQCInfoAdapter;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityQcDataBinding;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.List;
import java.util.Locale;

public class FGQCData extends BaseActivity {

    private int qcType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityQcDataBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_qc_data);

        try {
            Intent intent = getIntent();

            if (intent != null) {
                // With no extras getExtras returns null and this call throws; the catch leaves
                // qcType at 0.
                qcType = intent.getExtras().getInt("qc_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            // Type 1 shows Online QC; any other value, including the default 0, shows Offline QC.
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(FGQCData.this, this.qcType == 1 ? "Online QC" : "Offline QC"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The type is bound to the placeholder as text, so type 1 passes "1".
        List<SqLiteQCInfoModel> list = new SqLiteQCInfoModel().list(getApplicationContext(), 0," QCType = ?", new String[]{String.valueOf(this.qcType)});
        if(list !=null){
            // A null list shows neither count nor alert; an empty one shows Total Count : 0 and
            // the no-data alert.
            binding.txtTotalCount.setText(String.format(Locale.ENGLISH, "Total Count : %d",list.size()));

            if(!list.isEmpty()){
                FGQCInfoAdapter adapter = new FGQCInfoAdapter(list,this);
                binding.qcDataList.setAdapter(adapter);
            } else {
                Common.showAlertDialog(FGQCData.this, getString(R.string.qc_no_data_available), null, true);
            }
        }
    }
}
