/*
 * Shows movement events as rows with a local timestamp, the movement text and a door icon. Each
 * row is inflated afresh from item_movement_data_listitem and filled from the constructor's list
 * at that position.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.model.ItemMovementDataModel;

import java.util.List;

public class ItemMovementDataAdapter extends ArrayAdapter<ItemMovementDataModel> {
	private final Activity context;
	private final List<ItemMovementDataModel> movementData;

	public ItemMovementDataAdapter(Activity context, List<ItemMovementDataModel> itemMovementData) {
		super(context, R.layout.item_movement_data_listitem, itemMovementData);
		this.context = context;
		this.movementData = itemMovementData;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ItemMovementDataModel itemMovementDataModel = movementData.get(position);
		View rowView = context.getLayoutInflater().inflate(R.layout.item_movement_data_listitem, null, true);

		TextView movement_date = (TextView) rowView.findViewById(R.id.movement_date);
		ImageView movement_door_img = (ImageView) rowView.findViewById(R.id.movement_door_img);
		TextView movement_text = (TextView) rowView.findViewById(R.id.movement_text);

		// DateUtils converts the timestamp to local time and formats it as month/day/year followed
		// by hours, minutes and seconds on a 12-hour clock.
		movement_date.setText(DateUtils.getFormatDatetoLocal(itemMovementDataModel.Timestamp, "MM/dd/yyyy hh:mm:ss a"));
		movement_text.setText(itemMovementDataModel.Movement);
		// IsDoorOpen true picks door_open_in and false picks door_arrow, matching the icons in the
		// health rows.
		if (itemMovementDataModel.IsDoorOpen)
			movement_door_img.setImageResource(R.drawable.door_open_in);
		else
			movement_door_img.setImageResource(R.drawable.door_arrow);

		return rowView;
	}

}
