/*
 * Backs a list of successfully associated devices, one row per SqLiteSuccessAssociatedDeviceModel,
 * showing its cooler id and a serial built from its MAC address. The backing list can be swapped
 * wholesale through updateArrayListData. getView fills or reuses a row and wires its View button
 * to open a details dialog for that row's item. The dialog needs the Activity given at
 * construction, and every label comes from the shared Language instance with an English fallback.
 */
package com.melretia.frigoglass.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.List;

public class FGSuccessAssociationListAdapter extends ArrayAdapter<SqLiteSuccessAssociatedDeviceModel> {

    /**
     * Used as the dialog's context; if it is null the View button does nothing when tapped.
     */
    private Activity activity = null;
    /**
     * Shared localisation lookup, read once here; each get call passes the key and the text to use
     * when the key has no translation.
     */
    private Language language = null;
    private static final String TAG = "FGSuccessAssociation";

    public FGSuccessAssociationListAdapter(List<SqLiteSuccessAssociatedDeviceModel> sqLiteSuccessAssociatedDeviceModel, Activity activity)
    {
        // Resource id 0 is never used for inflation because getView inflates its own row layout,
        // and the passed list becomes the adapter's backing list.
        super(activity, 0, sqLiteSuccessAssociatedDeviceModel);
        this.activity = activity;
        language = Language.getInstance();
    }

    /**
     * Replaces the whole contents. Notification is off during clear(), so for non-empty input the
     * list is redrawn once, by addAll(), rather than twice. A null or empty list adds nothing, and the
     * clear is notified on its own.
     */
    public synchronized void updateArrayListData(List<SqLiteSuccessAssociatedDeviceModel> sqLiteSuccessAssociatedDeviceModel) {

        try {
            this.setNotifyOnChange(false);
            this.clear();
            this.setNotifyOnChange(true);

            if (sqLiteSuccessAssociatedDeviceModel != null && !sqLiteSuccessAssociatedDeviceModel.isEmpty())
                this.addAll(sqLiteSuccessAssociatedDeviceModel);
            else
                this.notifyDataSetChanged();
        }  catch (Exception e) {
            // Failures here are only printed to the stack trace, unlike getView, which sends them
            // to Bugfender.
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // A recycled row is reused as it is, which is safe because both texts and the click
            // listener are set again below on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_frigoglass_successassociation, parent, false);
            }

            // Captured as final so the click lambda shows the item this row was bound to when it
            // was last drawn.
            final SqLiteSuccessAssociatedDeviceModel item = getItem(position);

            TextView txtCoolerSN = convertView.findViewById(R.id.txt_CoolerSN);
            TextView txtBTSN = convertView.findViewById(R.id.txt_BTSN);
            txtCoolerSN.setText(item.getCoolerId());
            txtBTSN.setText(Utils.getMacToSerial(item.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(item.getMacAddress())));

            Button btnViewDetails = convertView.findViewById(R.id.btn_viewdetails);

            btnViewDetails.setText(language.get("VIEW","View"));
            // The listener is replaced on each bind, so a recycled row's button opens the details
            // of its current item, not its earlier one.
            btnViewDetails.setOnClickListener(view -> {
                if (activity != null) {

                    View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_frigoglass_successassociation, null);

                    // If filling a field throws, the error is logged and the dialog is still shown
                    // with whatever fields were already set.
                    try {
                        TextView txt_CoolerSN = promptView.findViewById(R.id.txt_CoolerSN);
                        TextView txt_BTSN = promptView.findViewById(R.id.txt_BTSN);
                        TextView txt_BTMacAddress = promptView.findViewById(R.id.txt_BTMacAddress);
                        TextView txt_OfflineAssociatedOnDateTime = promptView.findViewById(R.id.txt_OfflineAssociatedOnDateTime);
                        TextView txt_SuccessDateTime = promptView.findViewById(R.id.txt_SuccessDateTime);
                        TextView txt_reason = promptView.findViewById(R.id.txt_Reason);

                        txt_CoolerSN.setText(item.getCoolerId());
                        txt_BTSN.setText(Utils.getMacToSerial(item.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(item.getMacAddress())));
                        txt_BTMacAddress.setText(item.getMacAddress());
                        txt_OfflineAssociatedOnDateTime.setText(item.getAssociatedOn());
                        txt_SuccessDateTime.setText(item.getSuccessDateTime());
                        txt_reason.setText(item.getResponse());
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG,e);
                    }

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    AlertDialog alertD = alertDialog.create();
                    // With both touch-outside and back-press cancelling turned off, the Close
                    // button is the only way to dismiss the dialog.
                    alertD.setCanceledOnTouchOutside(false);
                    alertD.setCancelable(false);
                    alertD.setView(promptView);
                    alertD.setTitle(language.get("Details","Details"));
                    alertD.setButton(AlertDialog.BUTTON_NEGATIVE, language.get("CLOSE", "Close"), (dialogInterface, i) -> {

                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG,e);
                        }
                    });
                    alertD.show();
                }
            });
        } catch (Exception e) {
            // Any failure while binding is logged, and the row is returned only as far as it was
            // filled.
            MyBugfender.Log.e(TAG,e);
        }

        return convertView;
    }
}
