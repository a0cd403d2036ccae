/*
 * Lists installation commands with their status text, one row per InstallationCommandDataModel.
 * The list given to the constructor is shared with the superclass and also kept in a field.
 * setlist appends to that list and clearList empties it, so both change what getCount and getView
 * see.
 */
package com.melreTia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.model.InstallationCommandDataModel;

import java.util.List;

public class InstallationCommandListAdapter extends ArrayAdapter<InstallationCommandDataModel> implements View.OnClickListener{

	List<InstallationCommandDataModel> list = null;
	
	public InstallationCommandListAdapter(List<InstallationCommandDataModel> deviceList, Context context){
        // Resource id 0 is passed because getView inflates its own layout and never asks the
        // superclass for views.
        super(context, 0, deviceList);
        list = deviceList;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled and a new one is inflated only when convertView is null. Both text
        // fields are set on every call, so no text from an earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.installation_command_list, parent, false);
        }
        
        InstallationCommandDataModel installationCommandDataModel= list.get(position);
        TextView cmdText= (TextView) convertView.findViewById(R.id.device_command_lbl);
        cmdText.setText(installationCommandDataModel.getCommandText());
        
        TextView cmdStatus= (TextView) convertView.findViewById(R.id.device_command_status);
        cmdStatus.setText(installationCommandDataModel.getCommandStatus());
        
        
        
        return convertView;
    }
	
	public void setlist(List<InstallationCommandDataModel> list2) {
		// Appends to the existing list instead of replacing it, and keeps duplicates.
		list.addAll(list2);
		
	}

	@Override
	public void onClick(View v) {

		
	}

	public void clearList() {
		// Does nothing when the list is null or already empty.
		if(list != null && list.size() > 0)
			list.clear();
		
	}
}
