/*
 * Feeds an expandable list with one group per header string and exactly one child per group, a
 * summary of OK, error 3 to 11 and total counts. Group views show the header text and an arrow
 * that follows the expanded state. Child views look up their data in listChildData by the group's
 * header string, so every header needs an entry there. Both view kinds are inflated once and
 * reused through holders stored as view tags. Labels are localized on every bind, and values are
 * cleared before being refilled.
 */
package com.melretia.frigoglass.qc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melretia.main.R;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCOverviewAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Its order sets the group positions, and each string is also the key into listChildData.
     */
    private List<String> listHeaderData;
    /**
     * Maps a header string to display strings keyed "OK", "Error_3" to "Error_11" and
     * "TotalCount".
     */
    private Map<String, HashMap<String, String>> listChildData;
    /**
     * Supplies the child labels; get takes a translation key and a fallback text.
     */
    private Language language;

    public QCOverviewAdapter(Context context, List<String> listHeaderData, Map<String, HashMap<String, String>> listChildData, Language language) {
        this.context = context;
        this.listHeaderData = listHeaderData;
        this.listChildData = listChildData;
        this.language = language;
    }

    @Override
    public int getGroupCount() {
        return this.listHeaderData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the summary row, whatever the map holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeaderData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child position is ignored; the whole inner map for the group's header is returned,
        // or null if the header has no entry.
        return this.listChildData.get(this.listHeaderData.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; hasStableIds returns false, so the list does not
        // rely on these ids.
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

    /**
     * Inflates the header row only when no view is recycled, then sets the arrow and header text
     * on every bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.qc_overview_header_list_item, viewGroup, false);
            groupViewHolder.txtQcOverviewHeader = convertView.findViewById(R.id.txtQcOverviewHeader);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Expanded groups get ic_collepse_arrow and collapsed ones ic_expanded_arrow, with the
        // icon placed at the end of the header text.
        Drawable imgIcon = isExpanded ? AppCompatResources.getDrawable(context, R.drawable.ic_collepse_arrow) : AppCompatResources.getDrawable(context, R.drawable.ic_expanded_arrow);

        // getChildrenCount always returns 1, so this test always passes and the arrow is set on
        // every bind.
        if (getChildrenCount(groupPosition) > 0)
            groupViewHolder.txtQcOverviewHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null);

        groupViewHolder.txtQcOverviewHeader.setText(this.listHeaderData.get(groupPosition));
        return convertView;
    }

    /**
     * The lint suppression covers the labels below, which are built by joining localized text with
     * a number.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.qc_overview_child_list_item, viewGroup, false);
            childViewHolder.txtOK = convertView.findViewById(R.id.txtOK);
            childViewHolder.txtError3 = convertView.findViewById(R.id.txtError3);
            childViewHolder.txtError4 = convertView.findViewById(R.id.txtError4);
            childViewHolder.txtError5 = convertView.findViewById(R.id.txtError5);
            childViewHolder.txtError6 = convertView.findViewById(R.id.txtError6);
            childViewHolder.txtError7 = convertView.findViewById(R.id.txtError7);
            childViewHolder.txtError8 = convertView.findViewById(R.id.txtError8);
            childViewHolder.txtError9 = convertView.findViewById(R.id.txtError9);
            childViewHolder.txtError10 = convertView.findViewById(R.id.txtError10);
            childViewHolder.txtError11 = convertView.findViewById(R.id.txtError11);
            childViewHolder.txtTotalErrorCount = convertView.findViewById(R.id.txtTotalErrorCount);

            childViewHolder.txtLabelOK = convertView.findViewById(R.id.txtLabelOK);
            childViewHolder.txtLabelError3 = convertView.findViewById(R.id.txtLabelError3);
            childViewHolder.txtLabelError4 = convertView.findViewById(R.id.txtLabelError4);
            childViewHolder.txtLabelError5 = convertView.findViewById(R.id.txtLabelError5);
            childViewHolder.txtLabelError6 = convertView.findViewById(R.id.txtLabelError6);
            childViewHolder.txtLabelError7 = convertView.findViewById(R.id.txtLabelError7);
            childViewHolder.txtLabelError8 = convertView.findViewById(R.id.txtLabelError8);
            childViewHolder.txtLabelError9 = convertView.findViewById(R.id.txtLabelError9);
            childViewHolder.txtLabelError10 = convertView.findViewById(R.id.txtLabelError10);
            childViewHolder.txtLabelError11 = convertView.findViewById(R.id.txtLabelError11);
            childViewHolder.txtLabelTotalErrorCount = convertView.findViewById(R.id.txtLabelTotalErrorCount);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Labels are reset on each bind. With the fallback text, error 10 reads "Error 10": the
        // localized word plus a space and the number.
        childViewHolder.txtLabelOK.setText(language.get("OK", "Ok"));
        childViewHolder.txtLabelError3.setText(language.get("FrigoQCError", "Error") + " 3");
        childViewHolder.txtLabelError4.setText(language.get("FrigoQCError", "Error") + " 4");
        childViewHolder.txtLabelError5.setText(language.get("FrigoQCError", "Error") + " 5");
        childViewHolder.txtLabelError6.setText(language.get("FrigoQCError", "Error") + " 6");
        childViewHolder.txtLabelError7.setText(language.get("FrigoQCError", "Error") + " 7");
        childViewHolder.txtLabelError8.setText(language.get("FrigoQCError", "Error") + " 8");
        childViewHolder.txtLabelError9.setText(language.get("FrigoQCError", "Error") + " 9");
        childViewHolder.txtLabelError10.setText(language.get("FrigoQCError", "Error") + " 10");
        childViewHolder.txtLabelError11.setText(language.get("FrigoQCError", "Error") + " 11");
        childViewHolder.txtLabelTotalErrorCount.setText(language.get("FrigoQCTotalNumber", "Total Number"));

        // Each header must have an entry in listChildData; a missing one gives null here, and the
        // containsKey calls below would then throw.
        HashMap<String, String> listData = this.listChildData.get(this.listHeaderData.get(groupPosition));

        // Each value is set only when its key exists. All values are cleared first, so a missing key
        // leaves the TextView empty rather than showing a previously bound group's value.
        childViewHolder.txtOK.setText("");
        childViewHolder.txtError3.setText("");
        childViewHolder.txtError4.setText("");
        childViewHolder.txtError5.setText("");
        childViewHolder.txtError6.setText("");
        childViewHolder.txtError7.setText("");
        childViewHolder.txtError8.setText("");
        childViewHolder.txtError9.setText("");
        childViewHolder.txtError10.setText("");
        childViewHolder.txtError11.setText("");
        childViewHolder.txtTotalErrorCount.setText("");

        // Values are shown as given. For example, a map holding only "OK" as "12" and "TotalCount"
        // as "15" fills those two fields and leaves every error field blank.
        if (listData.containsKey("OK"))
            childViewHolder.txtOK.setText(listData.get("OK"));

        if (listData.containsKey("Error_3"))
            childViewHolder.txtError3.setText(listData.get("Error_3"));

        if (listData.containsKey("Error_4"))
            childViewHolder.txtError4.setText(listData.get("Error_4"));

        if (listData.containsKey("Error_5"))
            childViewHolder.txtError5.setText(listData.get("Error_5"));

        if (listData.containsKey("Error_6"))
            childViewHolder.txtError6.setText(listData.get("Error_6"));

        if (listData.containsKey("Error_7"))
            childViewHolder.txtError7.setText(listData.get("Error_7"));

        if (listData.containsKey("Error_8"))
            childViewHolder.txtError8.setText(listData.get("Error_8"));

        if (listData.containsKey("Error_9"))
            childViewHolder.txtError9.setText(listData.get("Error_9"));

        if (listData.containsKey("Error_10"))
            childViewHolder.txtError10.setText(listData.get("Error_10"));

        if (listData.containsKey("Error_11"))
            childViewHolder.txtError11.setText(listData.get("Error_11"));

        // The total is read from "TotalCount", not from an Error_ key, and goes to
        // txtTotalErrorCount.
        if (listData.containsKey("TotalCount"))
            childViewHolder.txtTotalErrorCount.setText(listData.get("TotalCount"));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected; the summary row is for display only.
        return false;
    }

    /**
     * Pairs a value field with a label field for each count, found once per inflated child view.
     */
    private class ChildViewHolder {
        TextView txtOK;
        TextView txtError3;
        TextView txtError4;
        TextView txtError5;
        TextView txtError6;
        TextView txtError7;
        TextView txtError8;
        TextView txtError9;
        TextView txtError10;
        TextView txtError11;
        TextView txtTotalErrorCount;

        TextView txtLabelOK;
        TextView txtLabelError3;
        TextView txtLabelError4;
        TextView txtLabelError5;
        TextView txtLabelError6;
        TextView txtLabelError7;
        TextView txtLabelError8;
        TextView txtLabelError9;
        TextView txtLabelError10;
        TextView txtLabelError11;
        TextView txtLabelTotalErrorCount;
    }

    /**
     * Caches the header TextView for a recycled group view.
     */
    private class GroupViewHolder {
        TextView txtQcOverviewHeader;
    }
}
