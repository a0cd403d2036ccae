/*
 * Shows a list of successfully associated devices, one row per item with its cooler ID and a
 * serial derived from its MAC address, and a View button that opens a details dialog.
 * updateArrayListData swaps in a new list, and getView binds each row and builds the dialog from
 * the same item, so both read one model per position. UI text comes from a Language instance
 * loaded at construction, with a default string for each key.
 */
package com.melreTia.frigoglass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.List;

public class FrigoglassSuccessAssociationListAdapter extends ArrayAdapter<SqLiteSuccessAssociatedDeviceModel> {
    private static final String TAG = "FrigoglassFailAssociati";

    /**
     * Context for the dialog and its inflater; the click handler checks it for null before using
     * it.
     */
    private Activity activity = null;
    private Language language = null;

    public FrigoglassSuccessAssociationListAdapter(List<SqLiteSuccessAssociatedDeviceModel> sqLiteSuccessAssociatedDeviceModel, Activity activity) {
        super(activity, 0, sqLiteSuccessAssociatedDeviceModel);
        this.activity = activity;
        // Loaded once per adapter; each get call passes a fallback string, such as "View", used
        // with the key.
        this.language = Language.getInstance(this.activity, LanguageUtils.getLanguageFile());
    }

    /**
     * Synchronized so two callers cannot interleave clear and addAll on the shared backing list.
     */
    public synchronized void updateArrayListData(List<SqLiteSuccessAssociatedDeviceModel> sqLiteSuccessAssociatedDeviceModel) {
        try {
            // Notification is off during clear so that the clear alone does not redraw an empty
            // list; it is turned back on so that the following addAll triggers one refresh.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            // On null or empty input the cleared adapter is notified on its own.
            if (sqLiteSuccessAssociatedDeviceModel != null && sqLiteSuccessAssociatedDeviceModel.size() > 0) {
                addAll(sqLiteSuccessAssociatedDeviceModel);
            } else {
                notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Rows are recycled: a new layout is inflated only when no old row is passed in, so
            // every field below must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_frigoglass_successassociation, parent, false);
            }
            // Final so the click listener below reads the item of this bind, not of a later
            // position.
            final SqLiteSuccessAssociatedDeviceModel sqLiteSuccessAssociatedDeviceModel = getItem(position);

            TextView txt_CoolerSN = convertView.findViewById(R.id.txt_CoolerSN);
            // The empty-string prefix turns any value into text; a null becomes the text "null".
            txt_CoolerSN.setText("" + sqLiteSuccessAssociatedDeviceModel.getCoolerId());
            TextView txt_BTSN = (TextView) convertView.findViewById(R.id.txt_BTSN);
            // Colons are stripped before conversion, so "AA:BB:CC" is passed as "AABBCC"; a null
            // MAC is passed as an empty string.
            txt_BTSN.setText("" + Utils.getMacToSerial(sqLiteSuccessAssociatedDeviceModel.getMacAddress() == null ? "" : sqLiteSuccessAssociatedDeviceModel.getMacAddress().replace(":", "")));
            Button btn_viewdetails = (Button) convertView.findViewById(R.id.btn_viewdetails);
            btn_viewdetails.setText(language.get("VIEW", "View"));
            // A new listener replaces the old one on each bind, so a recycled row opens the
            // details of its current item.
            btn_viewdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View alertLayout = inflater.inflate(R.layout.dialog_frigoglass_successassociation, null);
                        // Field filling is wrapped separately so that a failed lookup is logged
                        // and the dialog still shows with the fields set so far.
                        try {
                            TextView txt_CoolerSN = (TextView) alertLayout.findViewById(R.id.txt_CoolerSN);
                            txt_CoolerSN.setText("" + sqLiteSuccessAssociatedDeviceModel.getCoolerId());
                            TextView txt_BTSN = (TextView) alertLayout.findViewById(R.id.txt_BTSN);
                            txt_BTSN.setText("" + Utils.getMacToSerial(sqLiteSuccessAssociatedDeviceModel.getMacAddress() == null ? "" : sqLiteSuccessAssociatedDeviceModel.getMacAddress().replace(":", "")));
                            TextView txt_BTMacAddress = (TextView) alertLayout.findViewById(R.id.txt_BTMacAddress);
                            // Unlike the serial above, this shows the raw MAC with its colons, and
                            // "null" when it is missing.
                            txt_BTMacAddress.setText("" + sqLiteSuccessAssociatedDeviceModel.getMacAddress());
                            TextView txt_OfflineAssociatedOnDateTime = (TextView) alertLayout.findViewById(R.id.txt_OfflineAssociatedOnDateTime);
                            txt_OfflineAssociatedOnDateTime.setText("" + sqLiteSuccessAssociatedDeviceModel.getAssociatedOn());
                            TextView txt_SuccessDateTime = (TextView) alertLayout.findViewById(R.id.txt_SuccessDateTime);
                            txt_SuccessDateTime.setText("" + sqLiteSuccessAssociatedDeviceModel.getSuccessDateTime());
                            TextView txt_Reason = (TextView) alertLayout.findViewById(R.id.txt_Reason);
                            txt_Reason.setText("" + sqLiteSuccessAssociatedDeviceModel.getResponse());
                        }
                        catch (Exception exception) {
                            MyBugfender.Log.e(TAG, exception);
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        // Touches outside and the back key cannot close the dialog, so the Close
                        // button below is the only way out.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setView(alertLayout);
                        alertDialog.setTitle(language.get("Details", "Details"));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, language.get("CLOSE", "Close"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                }
                                catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }
        catch (Exception exception) {
            // Any binding failure is logged and the row is returned as far as it was filled.
            MyBugfender.Log.e(TAG, exception);
        }
        return convertView;
    }

}
