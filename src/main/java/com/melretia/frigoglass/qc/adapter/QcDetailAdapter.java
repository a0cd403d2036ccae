/*
 * Backs an expandable list whose groups are header strings, each with a single child that lists
 * every SqLiteQCInfoModel stored under that header in childModelList. The child view inflates one
 * row per model showing cooler serial, BT serial and a coloured OK or error status. Each row also
 * has a button that opens a modal dialog built by showDetailDialog, which adds a MAC address
 * derived from the BT serial and a details message from FGUtils. Rows are not selectable, so the
 * buttons are the only interaction. View holders stored in view tags let recycled group and child
 * views skip repeated lookups.
 */
package com.melretia.frigoglass.qc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bugfender.sdk.MyBugfender;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.List;
import java.util.Map;

public class QcDetailAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "QcDetailAdapter";
    private Context context;
    private List<String> headerList;
    /**
     * Looked up by each headerList string. getChildView iterates the list for a header, so every
     * header needs a non-null entry here or binding that group throws.
     */
    private Map<String, List<SqLiteQCInfoModel>> childModelList;
    private Language language;


    public QcDetailAdapter(Context context, List<String> heading, Map<String, List<SqLiteQCInfoModel>> childModelList, Language language) {
        this.context = context;
        this.headerList = heading;
        this.childModelList = childModelList;
        this.language = language;
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: that single child view stacks all of the group's records
        // inside listChildDataLayout instead of the list holding one child per record.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Because each group has one child, childPosition is 0 here and this returns the group's
        // first record, not the whole list the child view shows.
        return childModelList.get(headerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0, which matches hasStableIds returning false, so the list does not rely on
        // them to track items.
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
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            // Group rows reuse the overview screen's header layout. Inflation and the TextView
            // lookup run only when no recycled view is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.qc_overview_header_list_item, parent, false);
            groupViewHolder.txtQcDetailHeader = (TextView) convertView.findViewById(R.id.txtQcOverviewHeader);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        Drawable drawable;
        // The arrow icon follows the expansion state, so it is reset on every bind, including for
        // recycled views.
        if (isExpanded) {
            drawable = AppCompatResources.getDrawable(context, R.drawable.ic_collepse_arrow);
        } else {
            drawable = AppCompatResources.getDrawable(context, R.drawable.ic_expanded_arrow);
        }

        // getChildrenCount always returns 1, so the arrow is always set.
        if (getChildrenCount(groupPosition) > 0) {
            groupViewHolder.txtQcDetailHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        groupViewHolder.txtQcDetailHeader.setText(headerList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.qc_detail_child_list_item, parent, false);
            childViewHolder.listChildDataLayout = (LinearLayout) convertView.findViewById(R.id.listChildDataLayout);
            convertView.setTag(childViewHolder);

            // The column caption views are looked up once at inflation and kept in the holder for
            // later binds.
            childViewHolder.txtCoolerSN = (TextView) convertView.findViewById(R.id.txtCoolerSN);
            childViewHolder.txtBTSN = (TextView) convertView.findViewById(R.id.txtBTSN);
            childViewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            childViewHolder.txtViewDetails = (TextView) convertView.findViewById(R.id.txtDetails);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        childViewHolder.txtCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));
        childViewHolder.txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        childViewHolder.txtStatus.setText(language.get("FrigoQCStatus", "Status"));
        childViewHolder.txtViewDetails.setText(language.get("Details", "Details"));

        List<SqLiteQCInfoModel> sqLiteQCInfoModelList = childModelList.get(headerList.get(groupPosition));
        if (childViewHolder.listChildDataLayout != null) {
            // A recycled child view may still hold rows from another group, so all rows are
            // removed before this group's records are added.
            childViewHolder.listChildDataLayout.removeAllViews();

            for (final SqLiteQCInfoModel model : sqLiteQCInfoModelList) {
                // One item_qc_info row is inflated per record, in list order, with no recycling
                // inside the group.
                View view1 = View.inflate(context, R.layout.item_qc_info, null);
                TextView txtCoolerSN = (TextView) view1.findViewById(R.id.txtCoolerSN);
                TextView txtBTSN = (TextView) view1.findViewById(R.id.txtBTSN);
                TextView txtStatus = (TextView) view1.findViewById(R.id.txtStatus);
                Button btnViewDetails = (Button) view1.findViewById(R.id.btnViewDetails);

                txtCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));
                txtBTSN.setText(language.get("FrigoBTSN", "BT SN"));
                txtStatus.setText(language.get("FrigoQCStatus", "Status"));
                btnViewDetails.setText(language.get("VIEW", "View"));

                txtCoolerSN.setText(model.getCoolerSN());
                txtBTSN.setText(model.getBTSN());

                // Error type 0 shows the localized OK text in green. Any other value shows the
                // error word plus the number in red, e.g. type 4 gives "Error 4".
                if (model.getErrorType() == 0) {
                    txtStatus.setText(language.get("OK", "Ok"));
                    txtStatus.setTextColor(Color.parseColor("#23B14D"));
                } else {
                    txtStatus.setText(language.get("FrigoQCError", "Error") + " " + model.getErrorType());
                    txtStatus.setTextColor(Color.parseColor("#E42021"));
                }

                // The listener captures this row's final model, so each View button opens the
                // dialog for its own record.
                btnViewDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetailDialog(model);
                    }
                });
                childViewHolder.listChildDataLayout.addView(view1);
            }
        }
        return convertView;
    }

    /**
     * Does nothing when context is null. The dialog fields are filled inside one try block: any
     * exception is logged to Bugfender and the dialog is still shown with whatever fields were set
     * before the failure.
     */
    private void showDetailDialog(SqLiteQCInfoModel model) {
        if (context != null) {
            View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_frigo_qc_detail_layout, null);
            try {
                TextView txtQCDetailDialogCoolerSN = alertLayout.findViewById(R.id.txtQCDetailDialogCoolerSN);
                TextView txtLabelQCDetailDialogCoolerSN = alertLayout.findViewById(R.id.txtLabelQCDetailDialogCoolerSN);
                txtQCDetailDialogCoolerSN.setText(model.getCoolerSN());
                txtLabelQCDetailDialogCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));

                TextView txtQCDetailDialogBTSN = alertLayout.findViewById(R.id.txtQCDetailDialogBTSN);
                TextView txtLabelQCDetailDialogBTSN = alertLayout.findViewById(R.id.txtLabelQCDetailDialogBTSN);
                txtQCDetailDialogBTSN.setText(model.getBTSN());
                txtLabelQCDetailDialogBTSN.setText(language.get("FrigoQCSmartDeviceSN", "Smart Device SN"));

                TextView txtQCDetailDialogMacAddress = alertLayout.findViewById(R.id.txtQCDetailDialogMacAddress);
                TextView txtLabelQCDetailDialogMacAddress = alertLayout.findViewById(R.id.txtLabelQCDetailDialogMacAddress);
                // The BT serial text is parsed as a long, which throws NumberFormatException when
                // it is not a plain number; that lands in the catch and leaves this and later
                // fields unset. The number is converted with Utils.getSerialToMac, formatted with
                // Utils.getMacFormat and upper-cased.
                txtQCDetailDialogMacAddress.setText(Utils.getMacFormat(Utils.getSerialToMac(Long.valueOf(Long.parseLong(model.getBTSN())))).toUpperCase());
                txtLabelQCDetailDialogMacAddress.setText(language.get("FrigoQCSmartDeviceMacAddress", "Smart Device Mac Address"));

                TextView txtQCDetailDialogCheckDateTime = alertLayout.findViewById(R.id.txtQCDetailDialogCheckDateTime);
                TextView txtLabelQCDetailDialogCheckDateTime = alertLayout.findViewById(R.id.txtLabelQCDetailDialogCheckDateTime);
                txtQCDetailDialogCheckDateTime.setText(model.getDateTime());
                txtLabelQCDetailDialogCheckDateTime.setText(language.get("FrigoQCCheckDateTime", "Check date and time"));

                TextView txtQCDetailDialogStatus = alertLayout.findViewById(R.id.txtQCDetailDialogStatus);
                TextView txtLabelQCDetailDialogStatus = alertLayout.findViewById(R.id.txtLabelQCDetailDialogStatus);
                txtLabelQCDetailDialogStatus.setText(language.get("FrigoQCStatus", "Status"));
                if (model.getErrorType() == 0) {
                    txtQCDetailDialogStatus.setText(language.get("OK", "Ok"));
                    txtQCDetailDialogStatus.setTextColor(Color.parseColor("#23B14D"));
                } else {
                    txtQCDetailDialogStatus.setText(language.get("FrigoQCError", "Error") + " " + model.getErrorType());
                    txtQCDetailDialogStatus.setTextColor(Color.parseColor("#E42021"));
                }

                TextView txtQCDetailDialogDetails = alertLayout.findViewById(R.id.txtQCDetailDialogDetails);
                TextView txtLabelQCDetailDialogDetails = alertLayout.findViewById(R.id.txtLabelQCDetailDialogDetails);
                // The details text is produced by FGUtils from the error type together with the
                // record's own and associated smart device and cooler serials.
                txtQCDetailDialogDetails.setText(FGUtils.getDisplayAlertMessage(model.getErrorType(), model.getBTSN(), model.getAssociatedSmartDeviceSN(), model.getCoolerSN(), model.getAssociatedCoolerSN(), language));
                txtLabelQCDetailDialogDetails.setText(language.get("Details", "Details"));
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            // The dialog cannot be dismissed by touching outside or pressing back, so the Close
            // button is the only way out.
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.setView(alertLayout);
            dialog.setTitle(language.get("Details", "Details"));

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, language.get("CLOSE", "Close"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Dismissal is wrapped so any exception it raises is logged to Bugfender
                        // instead of propagating.
                        dialog.dismiss();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps child rows from being selected, so taps are handled by each row's
        // View button instead.
        return false;
    }

    /**
     * Holds the child layout's caption views and row container so recycled child views skip
     * findViewById.
     */
    private class ChildViewHolder {
        LinearLayout listChildDataLayout;
        TextView txtCoolerSN, txtBTSN, txtStatus, txtViewDetails;
    }

    /**
     * Caches the header TextView in the group view's tag for reuse.
     */
    private class GroupViewHolder {
        TextView txtQcDetailHeader;
    }
}
