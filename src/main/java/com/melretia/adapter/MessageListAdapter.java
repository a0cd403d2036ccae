/*
 * Lists messages, each with its source, a formatted date and the message body. Items are read
 * through the superclass's getItem from the list passed to the constructor. Rows are recycled, and
 * a view is inflated only when none is passed in.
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

public class MessageListAdapter extends ArrayAdapter<Message> {
	/**
	 * These fields hold the views of whichever row getView filled last. They are reassigned on
	 * every call and are not tied to any single row.
	 */
	private TextView message, messageSource, messageDate;

	public MessageListAdapter(ArrayList<Message> messageList, Context context) {
		super(context, 0, messageList);
	}

	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);
		}
		
		messageSource = (TextView) view.findViewById(R.id.message_source);
		messageDate = (TextView) view.findViewById(R.id.message_date);
		message = (TextView) view.findViewById(R.id.message);
		
		Message messageList = getItem(position);
		messageSource.setText(messageList.getSource());
		// Utils.getLogDateToString turns the message's date into the text shown in the date view.
		messageDate.setText(Utils.getLogDateToString(messageList.getDate()));
		message.setText(messageList.getMessage());
		return view;
	}
}
