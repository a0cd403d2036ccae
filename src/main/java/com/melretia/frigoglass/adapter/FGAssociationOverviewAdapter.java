/*
 * Feeds an expandable list in which each header string is a group with exactly one child row that
 * summarises counts. Each header is the key into childModelList for a map of string values. The
 * child view reads that map's SuccessCount and FailCount entries, shows them, and shows their sum
 * as the total. Group and child views keep their data-binding object in the view tag, so recycled
 * views are refilled without being inflated again. Labels come from the shared Language instance,
 * with English fallbacks.
 */
package com.melretia.frigoglass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.AssociationOverviewChildListItemBinding;
import com.melretia.main.databinding.QcOverviewHeaderListItemBinding;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FGAssociationOverviewAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<String> headerList = null;
    /**
     * Keyed by header text. Each value holds count strings under the keys SuccessCount and
     * FailCount.
     */
    private Map<String, HashMap<String, String>> childModelList = null;
    private Language language = null;

    public FGAssociationOverviewAdapter(Context context, List<String> headerList, Map<String, HashMap<String, String>> childModelList) {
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
        // Every group has one child, and that child shows the whole summary for its header.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the header's whole map whatever childPosition is, matching the single child per
        // group.
        return childModelList.get(headerList.get(groupPosition));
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

        // A new row is inflated and its binding is stored as the tag. A recycled row returns its
        // binding through getTag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            adapterBinding = DataBindingUtil.inflate(layoutInflater, R.layout.qc_overview_header_list_item, parent, false);
            convertView = adapterBinding.getRoot();
            convertView.setTag(adapterBinding);
        } else {
            adapterBinding = (QcOverviewHeaderListItemBinding) convertView.getTag();
        }
        // The trailing arrow drawable depends on whether the group is currently expanded.
        Drawable img = isExpanded ? AppCompatResources.getDrawable(context, R.drawable.ic_collepse_arrow) : AppCompatResources.getDrawable(context, R.drawable.ic_expanded_arrow);

        // getChildrenCount returns 1 for every group, so this check always passes and the arrow is
        // always set.
        if (getChildrenCount(groupPosition) > 0) {
            adapterBinding.txtQcHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
        // The header text is written on every bind, so a recycled header view shows the correct
        // group.
        adapterBinding.txtQcHeader.setText(headerList.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AssociationOverviewChildListItemBinding adapterBinding;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            adapterBinding = DataBindingUtil.inflate(inflater, R.layout.association_overview_child_list_item, parent, false);
            convertView = adapterBinding.getRoot();
            convertView.setTag(adapterBinding);

        } else {
            adapterBinding = (AssociationOverviewChildListItemBinding) convertView.getTag();
        }
        int successCount = 0;
        int failCount = 0;
        int totalCount = 0;
        // Labels are set again on every bind, using Language lookups with English fallbacks.
        adapterBinding.txtLabelOK.setText(language.get("OK", "OK"));
        adapterBinding.txtLabelError.setText(language.get("FAIL", "Fail"));
        adapterBinding.txtLabelTotalCount.setText(language.get("FrigoQCTotalNumber", "Total Number"));

        // The header text is the lookup key. A header with no entry leaves the value fields
        // untouched.
        HashMap<String, String> hashMap = childModelList.get(headerList.get(groupPosition));
        if (hashMap != null) {
            if (hashMap.containsKey("SuccessCount")) {
                // An empty or null value counts as 0. Any other value must be an integer string,
                // or Integer.parseInt throws NumberFormatException.
                successCount = TextUtils.isEmpty(hashMap.get("SuccessCount")) ? 0 : Integer.parseInt(hashMap.get("SuccessCount"));
                adapterBinding.txtOKValue.setText(hashMap.get("SuccessCount"));
            }
            if (hashMap.containsKey("FailCount")) {
                failCount = TextUtils.isEmpty(hashMap.get("FailCount")) ? 0 : Integer.parseInt(hashMap.get("FailCount"));
                adapterBinding.txtErrorValue.setText(hashMap.get("FailCount"));
            }
            // Example: SuccessCount "3" and FailCount "2" give a total of 5. If only SuccessCount
            // "3" is present, failCount stays 0 and the total is 3.
            totalCount = successCount + failCount;
            adapterBinding.txtTotalCountValue.setText(String.valueOf(totalCount));
        }

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are for display only and cannot be selected.
        return false;
    }
}
