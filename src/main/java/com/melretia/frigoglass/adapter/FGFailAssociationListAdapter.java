/*
 * Backs a flat list of failed association records. ArrayAdapter holds the list, and getView binds
 * one row per record. Each row shows the cooler id and a serial derived from the MAC address. It
 * also has a View button that opens a dialog, which cannot be cancelled, showing that record's
 * full details. The row's data-binding object is kept in the view tag, so recycled rows are
 * refilled without being inflated again.
 */
package com.melretia.frigoglass.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.main.R;
import com.melretia.main.databinding.DialogFailAssociationBinding;
import com.melretia.main.databinding.ItemFailAssociationBinding;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;

import java.util.List;

public class FGFailAssociationListAdapter extends ArrayAdapter<SqLiteFailAssignedDeviceModel> {
    private final static String TAG = "FGFailAssociation";

    private final Activity activity;
    private final Language language;


    public FGFailAssociationListAdapter(List<SqLiteFailAssignedDeviceModel> sqLiteFailAssignedDeviceModel, Activity activity) {
        // Resource id 0 is passed because getView inflates its own layout through data binding
        // instead of using ArrayAdapter's default row.
        super(activity, 0, sqLiteFailAssignedDeviceModel);

        this.activity = activity;
        language = Language.getInstance();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // Any exception while binding is logged, and the view is returned in whatever state it has
        // reached.
        try {
            ItemFailAssociationBinding adapterBinding;
            // A new row stores its binding as the tag, and a recycled row returns it through
            // getTag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                adapterBinding = DataBindingUtil.inflate(inflater, R.layout.item_fail_association, parent, false);
                view = adapterBinding.getRoot();
                view.setTag(adapterBinding);
            } else {
                adapterBinding = (ItemFailAssociationBinding) view.getTag();
            }

            // The click lambda below captures this item. The listener is set again on every bind,
            // so a recycled row opens the details of its current item.
            SqLiteFailAssignedDeviceModel coolerRegistrationRequestModel = getItem(index);
            adapterBinding.txtCoolerSN.setText(coolerRegistrationRequestModel.getCoolerId());

            // A null MAC address becomes an empty string. Otherwise the colons are removed by
            // Utils.getRemoveColonMacFormat before Utils.getMacToSerial turns the result into the
            // displayed serial.
            String macWithoutColons = coolerRegistrationRequestModel.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(coolerRegistrationRequestModel.getMacAddress());

            adapterBinding.txtBTSN.setText(Utils.getMacToSerial(macWithoutColons));

            adapterBinding.btnViewDetails.setText(language.get("VIEW", "View"));
            adapterBinding.btnViewDetails.setOnClickListener(v -> {
                if (activity != null) {
                    DialogFailAssociationBinding dialogLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_fail_association, null, false);

                    // A failure while filling the dialog is logged, and the dialog still opens
                    // with whatever fields were already set.
                    try {
                        dialogLayoutBinding.txtCoolerSN.setText(coolerRegistrationRequestModel.getCoolerId());
                        String macWithoutColons1 = coolerRegistrationRequestModel.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(coolerRegistrationRequestModel.getMacAddress());

                        dialogLayoutBinding.txtBTSN.setText(Utils.getMacToSerial(macWithoutColons1));
                        dialogLayoutBinding.txtBTMacAddress.setText(coolerRegistrationRequestModel.getMacAddress());
                        dialogLayoutBinding.txtOfflineAssociatedOnDateTime.setText(coolerRegistrationRequestModel.getAssociatedOn());
                        dialogLayoutBinding.txtFailureDateTime.setText(coolerRegistrationRequestModel.getFailDateTime());
                        dialogLayoutBinding.txtReason.setText(coolerRegistrationRequestModel.getResponse());

                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    AlertDialog b = builder.create();
                    // Back and touches outside the dialog are both disabled, so the Close button
                    // below is the only way to dismiss it.
                    b.setCanceledOnTouchOutside(false);
                    b.setCancelable(false);
                    b.setView(dialogLayoutBinding.getRoot());
                    b.setTitle(language.get("Details", "Details"));

                    b.setButton(DialogInterface.BUTTON_NEGATIVE, language.get("CLOSE", "Close"),
                            (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                    );
                    b.show();
                }
            });

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return view;
    }

}
