/*
 * Feeds an expandable list that groups failed device associations by header text. Each group has
 * one child view, and that child stacks a row for every SqLiteFailAssignedDeviceModel listed under
 * the header in childModelList. Each row shows the cooler id and a serial derived from the MAC
 * address through the library's Utils helpers. Its View button opens a dialog that cannot be
 * cancelled, showing the record's MAC address, associated-on time, failure time and response text.
 * Group views show the header with an expand or collapse arrow, and both kinds of view keep their
 * data-binding object in the view tag for reuse.
 */
package com.melretia.frigoglass.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.main.R;
import com.melretia.main.databinding.DialogSuccessAssociationBinding;
import com.melretia.main.databinding.ItemSuccessAssociationBinding;
import com.melretia.main.databinding.QcOverviewHeaderListItemBinding;
import com.melretia.main.databinding.SuccessAssociationChildListItemBinding;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;

import java.util.List;
import java.util.Map;

public class FGFailAssociationAdapter extends BaseExpandableListAdapter {


    private final static String TAG = "QcDetailAdapter";
    private Context context;
    private List<String> headerList = null;
    /**
     * Keyed by header text. Each list holds the failed records shown under that header.
     */
    private Map<String, List<SqLiteFailAssignedDeviceModel>> childModelList = null;
    private Language language = null;

    public FGFailAssociationAdapter(Context context, List<String> headerList, Map<String, List<SqLiteFailAssignedDeviceModel>> childModelList) {
        this.context = context;
        this.headerList = headerList;
        this.childModelList = childModelList;
        language = Language.getInstance();
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: all of a group's records are drawn inside that single child view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group reports one child, so the list asks only for childPosition 0, which returns
        // the group's first record.
        return childModelList.get(headerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0. hasStableIds returns false, so the list does not depend on them.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        QcOverviewHeaderListItemBinding adapterBinding;

        // A new header row stores its binding as the tag, and a recycled one returns it through
        // getTag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            adapterBinding = DataBindingUtil.inflate(layoutInflater, R.layout.qc_overview_header_list_item, parent, false);
            convertView = adapterBinding.getRoot();
            convertView.setTag(adapterBinding);
        } else {
            adapterBinding = (QcOverviewHeaderListItemBinding) convertView.getTag();
        }
        // Expanded and collapsed groups get different trailing arrows. getChildrenCount is 1 for
        // every group, so the arrow is always applied.
        Drawable img = isExpanded ? AppCompatResources.getDrawable(context, R.drawable.ic_collepse_arrow) : AppCompatResources.getDrawable(context, R.drawable.ic_expanded_arrow);

        if (getChildrenCount(groupPosition) > 0) {
            adapterBinding.txtQcHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
        adapterBinding.txtQcHeader.setText(headerList.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SuccessAssociationChildListItemBinding adapterBinding;

        // The child container's binding is kept in the tag, so a recycled child view skips
        // inflation.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            adapterBinding = DataBindingUtil.inflate(inflater, R.layout.success_association_child_list_item, parent, false);
            convertView = adapterBinding.getRoot();
            convertView.setTag(adapterBinding);

        } else {
            adapterBinding = (SuccessAssociationChildListItemBinding) convertView.getTag();
        }

        // Column labels are applied again on every bind, using Language lookups with English
        // fallbacks.
        adapterBinding.txtCoolerSN.setText(language.get("FrigoCoolerSN","COOLER SN"));
        adapterBinding.txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        adapterBinding.txtDetails.setText(language.get("Details", "Details"));

        List<SqLiteFailAssignedDeviceModel> hashMap = childModelList.get(headerList.get(groupPosition));

        // A recycled child view still holds the rows of the group it showed before. Those rows are
        // cleared before this group's rows are added.
        adapterBinding.listChildDataLayout.removeAllViews();

        for (SqLiteFailAssignedDeviceModel deviceModel : hashMap) {
            // Each record gets a newly inflated row with no parent. The row is attached to
            // listChildDataLayout at the end of the loop body.
            ItemSuccessAssociationBinding itemSuccessAssociationBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(context), R.layout.item_success_association, null, false
            );

            itemSuccessAssociationBinding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
            itemSuccessAssociationBinding.txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));
            itemSuccessAssociationBinding.btnViewDetails.setText(language.get("VIEW", "View"));
            itemSuccessAssociationBinding.txtCoolerSN.setText(deviceModel.getCoolerId());
            // A null MAC address becomes an empty string before conversion. Otherwise
            // Utils.getRemoveColonMacFormat removes the colons and Utils.getMacToSerial converts
            // the result.
            String macWithoutColons = deviceModel.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(deviceModel.getMacAddress());
            itemSuccessAssociationBinding.txtBTSN.setText(Utils.getMacToSerial(macWithoutColons));

            // The lambda captures this loop pass's deviceModel, so each row's button opens the
            // details of its own record.
            itemSuccessAssociationBinding.btnViewDetails.setOnClickListener(v -> {
                if (context != null) {
                    DialogSuccessAssociationBinding dialogLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_success_association, null, false);

                    // A failure while filling the dialog is logged, and the dialog is still shown
                    // with whatever fields were already set.
                    try {
                        dialogLayoutBinding.txtCoolerSN.setText(deviceModel.getCoolerId());
                        String macWithoutColons1 = deviceModel.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(deviceModel.getMacAddress());
                        dialogLayoutBinding.txtBTSN.setText(Utils.getMacToSerial(macWithoutColons1));
                        dialogLayoutBinding.txtBTMacAddress.setText(deviceModel.getMacAddress());
                        dialogLayoutBinding.txtOfflineAssociatedOnDateTime.setText(deviceModel.getAssociatedOn());
                        dialogLayoutBinding.txtSuccessDateTime.setText(deviceModel.getFailDateTime());
                        dialogLayoutBinding.txtReason.setText(deviceModel.getResponse());

                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    // Back and touches outside the dialog do not dismiss it, so the Close button
                    // is the only way to close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialog b = builder.create();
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

            // Rows are added in the order of the group's list.
            adapterBinding.listChildDataLayout.addView(itemSuccessAssociationBinding.getRoot());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child views are for display only; the per-row buttons handle user actions.
        return false;
    }
}
