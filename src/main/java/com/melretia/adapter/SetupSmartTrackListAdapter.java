/*
 * Binds each Message to a message_list_item row that shows its formatted date and its text, with
 * the source view always hidden.
 */
package com.melreTia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melreTia.common.Message;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.ArrayList;

public class SetupSmartTrackListAdapter extends ArrayAdapter<Message> {
    private TextView message,messageDate,messageSource;

    /**
     * Resource id 0 is passed because getView below inflates its own layout, which bypasses
     * ArrayAdapter's default view creation.
     */
    public SetupSmartTrackListAdapter(ArrayList<Message> messageList, Context context) {
        super(context, 0, messageList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);
        }
        // The three fields are overwritten on every call, so they hold only the views of the most
        // recently bound row, and the lookups run on each bind, recycled or not.
        messageDate = convertView.findViewById(R.id.message_date);
        message = convertView.findViewById(R.id.message);
        messageSource = convertView.findViewById(R.id.message_source);
        messageSource.setVisibility(View.GONE);
        Message messageList = getItem(position);
        // Utils.getLogDateToString turns the message date into the displayed text.
        messageDate.setText(Utils.getLogDateToString(messageList.getDate()));
        message.setText(messageList.getMessage());
        return convertView;
    }

}
