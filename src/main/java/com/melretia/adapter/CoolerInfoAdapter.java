/*
 * Shows a list of cooler readings with one row per CoolerInfoModel, using the list the caller
 * passes to the constructor. That list goes to the superclass and is also kept in a field, and
 * getView reads items by position straight from the field rather than through getItem. Each call
 * to getView inflates a fresh row from cooler_info_row and fills its eleven text fields from one
 * item.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.model.CoolerInfoModel;

import java.util.List;

public class CoolerInfoAdapter extends ArrayAdapter<CoolerInfoModel> {
	/**
	 * Kept as an Activity rather than a plain Context because getView needs its getLayoutInflater.
	 */
	private final Activity context;
	private final List<CoolerInfoModel> coolersInfoList;
	
	public CoolerInfoAdapter(Activity context, List<CoolerInfoModel> coolersInfoList) {
		super(context, R.layout.cooler_info_row, coolersInfoList);
		this.context = context;
		this.coolersInfoList = coolersInfoList; 
	}
	
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is not used, so no
        // value from an earlier row can carry over into this one.
        View rowView= inflater.inflate(R.layout.cooler_info_row, null, true);
        
        TextView idView = (TextView) rowView.findViewById(R.id.id);
        TextView stockView = (TextView) rowView.findViewById(R.id.stock);
        TextView dooropenView = (TextView) rowView.findViewById(R.id.dooropen);
        TextView doorcloseView = (TextView) rowView.findViewById(R.id.doorclose);
        TextView dooropendurationView = (TextView) rowView.findViewById(R.id.dooropenduration);
        TextView lightintensityView = (TextView) rowView.findViewById(R.id.lightintensity);
        TextView temperatureView = (TextView) rowView.findViewById(R.id.temperature);
        TextView humidityView = (TextView) rowView.findViewById(R.id.humidity);
        TextView soundlevelView = (TextView) rowView.findViewById(R.id.soundlevel);
        TextView salesView = (TextView) rowView.findViewById(R.id.sales);
        TextView purityissueView = (TextView) rowView.findViewById(R.id.purityissue);

        
        // Integer fields are shown in plain decimal through Integer.toString, so Stock 12 becomes
        // "12".
        idView.setText(Integer.toString(coolersInfoList.get(position).CoolerInfoId));
        stockView.setText(Integer.toString(coolersInfoList.get(position).Stock));
        // DateUtils converts the open and close times to local time and formats them as
        // month/day/year followed by hours, minutes and seconds on a 12-hour clock with an AM/PM
        // marker.
        dooropenView.setText(DateUtils.getFormatDatetoLocal(coolersInfoList.get(position).DoorOpen, "MM/dd/yyyy hh:mm:ss a"));
        doorcloseView.setText(DateUtils.getFormatDatetoLocal(coolersInfoList.get(position).DoorClose, "MM/dd/yyyy hh:mm:ss a"));        
        dooropendurationView.setText(Integer.toString(coolersInfoList.get(position).DoorOpenDuration));
        lightintensityView.setText(Integer.toString(coolersInfoList.get(position).LightIntensity));
        // Temperature is a float, so Float.toString always shows a fraction part: 4F shows as
        // "4.0".
        temperatureView.setText(Float.toString(coolersInfoList.get(position).Temperature));
        humidityView.setText(Integer.toString(coolersInfoList.get(position).Humidity));
        soundlevelView.setText(Integer.toString(coolersInfoList.get(position).SoundLevel));
        // The sales column shows the StockRemoved count.
        salesView.setText(Integer.toString(coolersInfoList.get(position).StockRemoved));
        // PurityIssue is numeric: any nonzero value shows "Yes" and 0 shows "No".
        purityissueView.setText(coolersInfoList.get(position).PurityIssue != 0 ? "Yes" : "No");
        
        return rowView;
	}

}
