/*
 * Shows health readings as rows: a local timestamp, four readings as text, and icons chosen by
 * comparing readings with fixed bands. Temperature, light and humidity each pick one of several
 * drawables, and the door flag picks an open or a closed icon. Sound level is shown only as text
 * and has no icon. Each row is inflated afresh from item_health_data_listitem, so every view is
 * set again on each call.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.model.ItemHealthDataModel;

import java.util.List;

public class ItemHealthDataAdapter extends ArrayAdapter<ItemHealthDataModel> {
	private final Activity context;
	private final List<ItemHealthDataModel> healthData;
	
	public ItemHealthDataAdapter(Activity context, List<ItemHealthDataModel> itemHealthData) {
		super(context, R.layout.item_health_data_listitem, itemHealthData);
		this.context = context;
		this.healthData = itemHealthData; 
	}
	
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		ItemHealthDataModel itemHealthDataModel = healthData.get(position);
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView= inflater.inflate(R.layout.item_health_data_listitem, null, true);

        TextView health_date = (TextView) rowView.findViewById(R.id.health_date);
        ImageView health_temprature_img = (ImageView) rowView.findViewById(R.id.health_temprature_img);
        ImageView health_light_img = (ImageView) rowView.findViewById(R.id.health_light_img);
        ImageView health_humidity_img = (ImageView) rowView.findViewById(R.id.health_humidity_img);
        ImageView health_door_img = (ImageView) rowView.findViewById(R.id.health_door_img);
        
        TextView health_temprature_txt = (TextView) rowView.findViewById(R.id.health_temprature_txt);
        TextView health_light_txt = (TextView) rowView.findViewById(R.id.health_light_txt);
        TextView health_sound_txt = (TextView) rowView.findViewById(R.id.health_sound_txt);
        TextView health_humidity_txt = (TextView) rowView.findViewById(R.id.health_humidity_txt);
        
        // The timestamp is converted to local time and shown as month/day/year followed by hours,
        // minutes and seconds on a 12-hour clock with AM/PM.
        health_date.setText(DateUtils.getFormatDatetoLocal(itemHealthDataModel.Timestamp, "MM/dd/yyyy hh:mm:ss a"));
        // All four readings are floats shown through Float.toString, so 20.5F shows as "20.5" and
        // 20F as "20.0".
        health_temprature_txt.setText(Float.toString(itemHealthDataModel.Temperature));
        health_light_txt.setText(Float.toString(itemHealthDataModel.LightIntensity));
        health_sound_txt.setText(Float.toString(itemHealthDataModel.SoundLevel));
        health_humidity_txt.setText(Float.toString(itemHealthDataModel.Humidity));
        
        
        // Temperature below 35.6 gets lowtemp, above 39.2 gets hightemp, and anything from 35.6 to
        // 39.2 inclusive gets inrangetemp. For example, 36.0 and 39.2 both count as in range. NaN
        // fails both comparisons and falls into the in-range branch.
        if (itemHealthDataModel.Temperature < 35.6F)
        	health_temprature_img.setImageResource(R.drawable.lowtemp);
        else if (itemHealthDataModel.Temperature > 39.2F)
        	health_temprature_img.setImageResource(R.drawable.hightemp);
        else
        	health_temprature_img.setImageResource(R.drawable.inrangetemp);
         
        // Light above 15 gets brightlight, above 5 up to 15 gets lowlight, and 5 or less gets
        // darklight. For example, exactly 15.0 gives lowlight and exactly 5.0 gives darklight. NaN
        // fails both comparisons and gets darklight.
        if (itemHealthDataModel.LightIntensity > 15.0F)
        	health_light_img.setImageResource(R.drawable.brightlight);
        else if (itemHealthDataModel.LightIntensity > 5.0F)
        	health_light_img.setImageResource(R.drawable.lowlight);
        else
        	health_light_img.setImageResource(R.drawable.darklight);
        
        // Humidity of 25 or less is low, above 25 up to 50 is average, above 50 up to 75 is above
        // average, and above 75 is high. NaN matches no branch and leaves the image as the layout sets it.
        if (itemHealthDataModel.Humidity <= 25.0F)
        	health_humidity_img.setImageResource(R.drawable.lowhumidity);
        else if(itemHealthDataModel.Humidity <= 50.0F)
        	health_humidity_img.setImageResource(R.drawable.avragehumidity);
        else if(itemHealthDataModel.Humidity <= 75.0F)
        	health_humidity_img.setImageResource(R.drawable.aboveavragehumidity);
        else if(itemHealthDataModel.Humidity > 75.0F)
        	health_humidity_img.setImageResource(R.drawable.highhumidity);
        
        // An open door shows door_open_in and a closed one shows door_arrow, the same icons the
        // door and movement rows use.
        if(itemHealthDataModel.IsDoorOpen)
        	health_door_img.setImageResource(R.drawable.door_open_in);
        else
        	health_door_img.setImageResource(R.drawable.door_arrow);
        
        return rowView;
	}

}
