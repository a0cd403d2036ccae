/*
 * Feeds a list of AssetInfoModel coolers into rows of the summary list, and lets callers record
 * scan results and per-asset progress text on those same model objects. getView fills each row
 * with the serial, type icon, health, found state, door-close time and progress, and passes a view
 * holder to Common.addCalibrationValues for the sensor, purity and stock views. The update methods
 * change only model fields; rows show the new values once the list redraws them.
 */
package com.melreTia.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.AssetType;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.model.AssetInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends ArrayAdapter<AssetInfoModel> {
	private final Activity context;
	/**
	 * The same list given to the ArrayAdapter superclass; the update methods change its items in
	 * place.
	 */
	private final ArrayList<AssetInfoModel> coolers;

	public SummaryAdapter(Activity context, ArrayList<AssetInfoModel> coolers) {
		super(context, R.layout.summary_listitem, coolers);
		this.context = context;
		this.coolers = coolers;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AssetInfoModel coolerItem = coolers.get(position);
		LayoutInflater inflater = context.getLayoutInflater();
		// The holder collects the views that Common.addCalibrationValues fills; it is not stored
		// on the row as a tag.
		Common.CoolerItemViewHolder holder = new Common.CoolerItemViewHolder();
		View rowView = inflater.inflate(R.layout.summary_listitem, null, true);
		TextView txtTitle = (TextView) rowView
				.findViewById(R.id.summary_smartcooler_serial);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.summary_img);

		ImageView isHealthyImageView = (ImageView) rowView
				.findViewById(R.id.summary_isunhealthy_img);
		ImageView foundImageView = (ImageView) rowView
				.findViewById(R.id.summary_found_img);
		holder.tempImageView = (ImageView) rowView
				.findViewById(R.id.summary_temprature_img);
		holder.lightImageView = (ImageView) rowView
				.findViewById(R.id.summary_light_img);

		holder.tempratureTextView = (TextView) rowView
				.findViewById(R.id.summary_temprature_txt);
		holder.lightTextView = (TextView) rowView
				.findViewById(R.id.summary_light_txt);

		TextView doorTextView = (TextView) rowView
				.findViewById(R.id.summary_doorclose_txt);

		holder.summary_light_txt_row2 = (TextView) rowView
				.findViewById(R.id.summary_light_txt_row2);
		holder.tempratureTextView_row2 = (TextView) rowView
				.findViewById(R.id.summary_temprature_txt_row2);

		holder.summary_purity_img =  (ImageView) rowView
		.findViewById(R.id.summary_purity_img);
		holder.summary_stock_img =  (ImageView) rowView
		.findViewById(R.id.summary_stock_img);
				
		holder.summary_purity_txt =  (TextView) rowView
		.findViewById(R.id.summary_purity_txt);
		holder.summary_stock_txt =  (TextView) rowView
		.findViewById(R.id.summary_stock_txt);
		
		holder.summary_purity_txt_row2 =  (TextView) rowView
		.findViewById(R.id.summary_purity_txt_row2);
		holder.summary_stock_txt_row2 =  (TextView) rowView
		.findViewById(R.id.summary_stock_txt_row2);
		
		TableLayout progressTable = (TableLayout) rowView
				.findViewById(R.id.cooler_item_progress_table);
		TextView progresstext = (TextView) rowView
				.findViewById(R.id.cooler_item_progress_text);


		// Progress views appear only while ProgressStatus has text; resetCoolerItemStatus sets it
		// to null to hide them.
		if(coolerItem.ProgressStatus == null || coolerItem.ProgressStatus.isEmpty())
		{
			progresstext.setVisibility(View.GONE);
			progressTable.setVisibility(View.GONE);
		}
		else
		{
			progressTable.setVisibility(View.VISIBLE);
			progresstext.setVisibility(View.VISIBLE);
			progresstext.setText(coolerItem.ProgressStatus);	
		}

		txtTitle.setText(coolerItem.SerialNumber);


		// An asset type id equal to WENDING_MACHINE gets the vending machine icon; every other
		// type gets the cooler icon.
		imageView.setImageResource(AssetType.WENDING_MACHINE.getType() == coolerItem.AssetTypeId ? R.drawable.wending_machine
				: R.drawable.cooler);
		isHealthyImageView
				.setImageResource(coolerItem.IsUnhealthy.booleanValue() ? R.drawable.unhealthy
						: R.drawable.healthy);
		
		// Three states: an unscanned asset shows unknown, and a scanned one shows found or not
		// found. Found is read only when Scanned is true.
		foundImageView.setImageResource(coolerItem.Scanned ? (coolers.get(position).Found.booleanValue() ? R.drawable.found
				: R.drawable.notfound) : R.drawable.unknown);

		doorTextView.setText(DateUtils.getUSDateTime(coolerItem.DoorClose));

		Common.addCalibrationValues(holder, coolerItem);
		
		return rowView;
	}

	/**
	 * For each scanned device, the first asset whose serial number equals the device address is
	 * marked scanned and found and given the device. Assets with no match keep their flags, so
	 * after updateCoolerStatus they stay scanned but not found.
	 */
	public void refreshMyAdapter(List<SmartDevice> deviceList) {
		for (SmartDevice sDevice : deviceList) {
			for (int i = 0; i < coolers.size(); i++) {
				AssetInfoModel aModel = coolers.get(i);
				// An exact, case-sensitive string comparison between the serial number and the
				// device address.
				if (aModel.SerialNumber.equals(sDevice.getAddress())) {
					aModel.Scanned = true;
					aModel.Found = true;
					aModel.Device = sDevice.getDevice();
					// Stops at the first matching asset, so a later asset with the same serial is
					// not updated.
					break;
				}
			}
		}
	}

	/**
	 * Clears the progress text on every asset, which hides the progress views on the next redraw.
	 */
	public void resetCoolerItemStatus() {
		for (AssetInfoModel cm : coolers) {
			cm.ProgressStatus = null;
		}
	}

	/**
	 * Only the first asset with this id is updated; an id that matches no asset changes nothing.
	 */
	public void updateCoolerProgress(int assetId, String text) {
		for (AssetInfoModel cm : coolers) {
			if(cm.AssetId == assetId)
			{
				cm.ProgressStatus = text;
				break;
			}
		}
		
	}
	
	/**
	 * Marks every asset scanned and not found, the state refreshMyAdapter then changes for assets
	 * matched to a device.
	 */
	public void updateCoolerStatus() {
		for (int i = 0; i < coolers.size(); i++) {
			AssetInfoModel aModel = coolers.get(i);
			aModel.Scanned = true;
			aModel.Found = false;
		}
	}
}
