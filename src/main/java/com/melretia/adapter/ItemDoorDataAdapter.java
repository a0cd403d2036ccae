/*
 * Shows door events as rows with one local timestamp and an icon, inflating each row afresh from
 * item_door_data_listitem. Which time is shown, open or close, depends on whether the event's
 * DoorOpen matches a fixed placeholder value.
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
import com.zendeto.androidlelibrary.model.ItemDoorDataModel;

import java.util.List;

public class ItemDoorDataAdapter extends ArrayAdapter<ItemDoorDataModel> {
	private final Activity context;
	private final List<ItemDoorDataModel> doorData;
	
	public ItemDoorDataAdapter(Activity context, List<ItemDoorDataModel> itemDoorDataModel) {
		super(context, R.layout.item_door_data_listitem, itemDoorDataModel);
		this.context = context;
		this.doorData = itemDoorDataModel; 
	}
	
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		// DoorOpen's toString is compared with this value, ignoring case. A match means the event
		// is shown as a close.
		String emptyDate = "20010101000000000";
		ItemDoorDataModel itemDoorDataModel = doorData.get(position);
        View rowView = context.getLayoutInflater().inflate(R.layout.item_door_data_listitem, null, true);
        
        TextView door_date = (TextView) rowView.findViewById(R.id.door_date);
        ImageView door_status_img = (ImageView) rowView.findViewById(R.id.door_status_img);
        
        // On a match the row shows DoorClose with the door_arrow icon. Any other DoorOpen value is
        // shown itself with door_open_in. DoorOpen must be non-null here, or toString throws.
        if(emptyDate.equalsIgnoreCase(itemDoorDataModel.DoorOpen.toString())){
        	door_date.setText(DateUtils.getFormatDatetoLocal(itemDoorDataModel.DoorClose, "MM/dd/yyyy hh:mm:ss a"));
        	door_status_img.setImageResource(R.drawable.door_arrow);
        }else{
        	door_date.setText(DateUtils.getFormatDatetoLocal(itemDoorDataModel.DoorOpen, "MM/dd/yyyy hh:mm:ss a"));
        	door_status_img.setImageResource(R.drawable.door_open_in);
        }
        
        return rowView;
	}

}
