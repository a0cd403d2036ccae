/*
 * Builds an expandable list in which each header string is a key into childModelList. Every group
 * reports one child, and that child's view stacks a row for each device record under the header.
 * Header views reuse the binding kept in the view's tag. Child rows are rebuilt on every bind. A
 * row's button opens a dialog that shows that record's fields. Each header must have a list in
 * childModelList.
 */
package com.melretia.frigoglass.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.DialogSuccessAssociationBinding;
import com.melretia.main.databinding.ItemSuccessAssociationBinding;
import com.melretia.main.databinding.QcOverviewHeaderListItemBinding;
import com.melretia.main.databinding.SuccessAssociationChildListItemBinding;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of successful associations, one group a day (FGSuccessAssociationInfo). A
 * group's single child holds a row for each association, whose View button shows its details.
 */
public class FGSuccessAssociationAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headerList;
    /**
     * Keyed by the strings in headerList. getChild returns a header's whole list, not a single
     * record.
     */
    private final Map<String, List<SqLiteSuccessAssociatedDeviceModel>> childModelList;
    private final Language language;

    public FGSuccessAssociationAdapter(Context context, List<String> headerList, Map<String, List<SqLiteSuccessAssociatedDeviceModel>> childModelList, Language language) {
        this.context = context;
        this.headerList = headerList;
        this.childModelList = childModelList;
        this.language = language;
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always 1, because one child view holds all of a group's records. That is why getChild
        // and getChildView ignore childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // If the header has no entry in the map, Map.get returns null.
        return childModelList.get(headerList.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds reports false, so the ids change when
        // headerList is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        QcOverviewHeaderListItemBinding headerBinding;
        // A new view keeps its binding in the tag. A recycled view gets the binding back from
        // there instead of inflating again.
        if (convertView == null) {
            headerBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.qc_overview_header_list_item, parent, false);
            convertView = headerBinding.getRoot();
            convertView.setTag(headerBinding);
        } else {
            headerBinding = (QcOverviewHeaderListItemBinding) convertView.getTag();
        }
        // The arrow drawable is chosen from isExpanded and placed at the end of the header text.
        // The bounds are re-set on every bind so a recycled header shows the current state.
        headerBinding.txtQcHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(context, isExpanded ? R.drawable.ic_collepse_arrow : R.drawable.ic_expanded_arrow), null);
        headerBinding.txtQcHeader.setText(headerList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SuccessAssociationChildListItemBinding childBinding;
        if (convertView == null) {
            childBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.success_association_child_list_item, parent, false);
            convertView = childBinding.getRoot();
            convertView.setTag(childBinding);
        } else {
            childBinding = (SuccessAssociationChildListItemBinding) convertView.getTag();
        }
        childBinding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        childBinding.txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        childBinding.txtDetails.setText(language.get("Details", "Details"));

        // A recycled child view may still hold the rows of another group. Clearing it first stops
        // rows from piling up across binds.
        childBinding.listChildDataLayout.removeAllViews();
        // A header with no list in the map gives a null list here, and the loop then throws a
        // NullPointerException.
        for (SqLiteSuccessAssociatedDeviceModel deviceModel : childModelList.get(headerList.get(groupPosition))) {
            // The row is inflated with no parent and is attached only by the addView below.
            ItemSuccessAssociationBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_success_association, null, false);
            // A null MAC address is passed to getMacToSerial as an empty string. Otherwise the
            // colons are removed before conversion. The same btsn is shown in the row and in the
            // dialog.
            String btsn = Utils.getMacToSerial(deviceModel.getMacAddress() == null ? "" : Utils.getRemoveColonMacFormat(deviceModel.getMacAddress()));
            itemBinding.txtCoolerSN.setText(deviceModel.getCoolerId());
            itemBinding.txtBTSN.setText(btsn);
            itemBinding.btnViewDetails.setText(language.get("VIEW", "View"));
            // Each lambda captures its own deviceModel and btsn, so every button opens the details
            // of its own row.
            itemBinding.btnViewDetails.setOnClickListener(v -> showDetails(deviceModel, btsn));
            childBinding.listChildDataLayout.addView(itemBinding.getRoot());
        }
        return convertView;
    }

    private void showDetails(SqLiteSuccessAssociatedDeviceModel deviceModel, String btsn) {
        DialogSuccessAssociationBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_success_association, null, false);
        dialogBinding.txtCoolerSN.setText(deviceModel.getCoolerId());
        dialogBinding.txtBTSN.setText(btsn);
        dialogBinding.txtBTMacAddress.setText(deviceModel.getMacAddress());
        dialogBinding.txtOfflineAssociatedOnDateTime.setText(deviceModel.getAssociatedOn());
        dialogBinding.txtSuccessDateTime.setText(deviceModel.getSuccessDateTime());
        dialogBinding.txtReason.setText(deviceModel.getResponse());

        // The dialog can't be cancelled by touching outside it or by pressing back. Only the
        // negative Close button dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(dialogBinding.getRoot());
        dialog.setTitle(language.get("Details", "Details"));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, language.get("CLOSE", "Close"), (d, which) -> d.dismiss());
        dialog.show();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected. The only interaction is through each row's View button.
        return false;
    }
}
