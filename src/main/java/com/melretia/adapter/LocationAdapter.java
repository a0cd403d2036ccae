/*
 * Shows locations as rows with a name, an icon marking key accounts, and a one-line address built
 * from up to seven parts. Each row is inflated afresh from location_listitem and filled from the
 * constructor's list at that position.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.model.LocationItem;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<LocationItem> {
	private final Activity context;
	private final List<LocationItem> location;
	
	public LocationAdapter(Activity context, List<LocationItem> location) {
		super(context, R.layout.location_listitem, location);
		this.context = context;
		this.location = location; 
	}
	
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		LocationItem locationItem = location.get(position);
        View rowView = context.getLayoutInflater().inflate(R.layout.location_listitem, null, true);
        
        TextView locationName = (TextView) rowView.findViewById(R.id.location_name);
        TextView addressText = (TextView) rowView.findViewById(R.id.location_address_txt);
        locationName.setText(locationItem.Name);
        ImageView img = (ImageView) rowView.findViewById(R.id.location_key_img);
        // GONE rather than INVISIBLE, so a location that is not a key account reserves no space
        // for the icon.
        img.setVisibility(locationItem.IsKeyAccount ? View.VISIBLE : View.GONE);
        // A part is added only when it is non-null and non-empty. Street is added as is, the next
        // five parts each with a leading ", ", and Zip with " - ". For example, Street "A", City
        // "B" and Zip "C" give "A, B - C".
        String address = "";
        
        if (locationItem.Street != null && !locationItem.Street.isEmpty()) {
        	address += locationItem.Street;
        }
        if (locationItem.Street2 != null && !locationItem.Street2.isEmpty()) {
        	address += ", " + locationItem.Street2;
        }
        if (locationItem.Street3 != null && !locationItem.Street3.isEmpty()) {
        	address += ", " + locationItem.Street3;
        }
        if (locationItem.City != null && !locationItem.City.isEmpty()) {
        	address += ", " + locationItem.City;
        }
        if (locationItem.State != null && !locationItem.State.isEmpty()) {
        	address += ", " + locationItem.State;
        }
        if (locationItem.Country != null && !locationItem.Country.isEmpty()) {
        	address += ", " + locationItem.Country;
        }
        if (locationItem.Zip != null && !locationItem.Zip.isEmpty()) {
        	address += " - " + locationItem.Zip;
        }
        
        addressText.setText(address);
        
        return rowView;
	}
}
