/*
 * Shows a list of QC records, one row each with the cooler serial, the BT serial and a coloured OK
 * or NOK status. getView inflates item_qc_info only when no recycled view is offered, caches its
 * three TextViews in a ViewHolder kept as the view's tag, then fills them from the record at that
 * position. Any exception while binding is logged and the view is returned as far as it was built.
 */
package com.melretia.frigoglass.qc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bugfender.sdk.MyBugfender;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.List;

public class FGQCInfoAdapter extends ArrayAdapter<SqLiteQCInfoModel> {

    private static final String TAG = "FGQCInfoAdapter";

    /**
     * The same list handed to the superclass constructor; getView reads rows from it by position
     * instead of calling getItem.
     */
    private List<SqLiteQCInfoModel> qcInfoModelList;
    private Activity activity;


    public FGQCInfoAdapter(List<SqLiteQCInfoModel> exListDataHeader, Activity activity) {
        super(activity, 0, exListDataHeader);
        this.activity = activity;
        this.qcInfoModelList = exListDataHeader;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_qc_info, parent, false);
                holder.txtCoolerSN = convertView.findViewById(R.id.txtCoolerSN);
                holder.txtBTSN = convertView.findViewById(R.id.txtBTSN);
                holder.txtStatus = convertView.findViewById(R.id.txtStatus);
                convertView.setTag(holder);
            } else {
                // The tag was set when this row view was inflated below, so the cast holds for
                // views this adapter created.
                holder = (ViewHolder) convertView.getTag();
            }
            SqLiteQCInfoModel qcInfoModel = qcInfoModelList.get(position);
            // A null record is skipped, so a recycled view keeps the text and colour of the row it
            // last showed.
            if (qcInfoModel != null) {
                holder.txtCoolerSN.setText(qcInfoModel.getCoolerSN());
                holder.txtBTSN.setText(qcInfoModel.getBTSN());
                // error type 0 means the QC passed
                holder.txtStatus.setText(qcInfoModel.getErrorType() == 0 ? "OK" : "NOK");
                // The colour uses the same errorType == 0 test as the text.
                holder.txtStatus.setTextColor(qcInfoModel.getErrorType() == 0 ? activity.getResources().getColor(R.color.qc_success_color) : activity.getResources().getColor(R.color.qc_error_color));
            }
        } catch (Exception e) {
            // Failures are logged through the project's logger and swallowed, so the list keeps
            // drawing.
            MyBugfender.Log.e(TAG, e);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView txtCoolerSN;
        TextView txtBTSN;
        TextView txtStatus;
    }
}
