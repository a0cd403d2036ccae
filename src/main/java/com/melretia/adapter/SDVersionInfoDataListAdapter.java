/*
 * Shows one list row per BLETagModel, in one of two modes picked by the shared flag
 * Utils.smartHubPingListDataResponse. With the flag set, a row shows the MAC address, RSSI and
 * first- and last-seen times; otherwise it shows the MAC address, a device type and the hardware,
 * Nordic and STM version numbers. getView inflates the row layout once per new view and keeps its
 * child views in a ViewHolder stored as the view's tag, so later binds skip the lookups. The
 * backing list is the caller's own ArrayList, so setlist and clearList change that same object,
 * and neither of them notifies the list view.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.util.ArrayList;

public class SDVersionInfoDataListAdapter extends BaseAdapter {
	/**
	 * After construction this holds the caller's list by reference, and getCount, getItem and
	 * getView all read it, so positions must stay in range while the list is shown.
	 */
	ArrayList<BLETagModel> list = null;
	private LayoutInflater mInflator;

	public SDVersionInfoDataListAdapter(ArrayList<BLETagModel> deviceList, Context context) {
		list = new ArrayList<BLETagModel>();
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		mInflator = ((Activity) context).getLayoutInflater();
		// Replaces the empty list created above, so the adapter and the caller share one ArrayList
		// from here on.
		list = deviceList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id names a slot, not a particular tag, and it shifts
		// when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh view is inflated and searched; a recycled view already carries its
		// ViewHolder in its tag, set below.
		if (view == null) {
			view = mInflator.inflate(R.layout.sdversioninfodatalayoutscreen, null);
			viewHolder = new ViewHolder();
			viewHolder.macaddressrow = view.findViewById(R.id.macaddressrow);
			viewHolder.macaddress = (TextView) view.findViewById(R.id.macaddress);
			viewHolder.macaddressvalue = (TextView) view.findViewById(R.id.macaddressvalue);

			viewHolder.devicetyperow = view.findViewById(R.id.devicetyperow);
			viewHolder.txtdevicetype = (TextView) view.findViewById(R.id.txtdevicetype);
			viewHolder.devicetypevalue = (TextView) view.findViewById(R.id.devicetypevalue);

			viewHolder.hwversionrow = view.findViewById(R.id.hwversionrow);
			viewHolder.txthwversion = (TextView) view.findViewById(R.id.txthwversion);
			viewHolder.txthwversionvalue = (TextView) view.findViewById(R.id.txthwversionvalue);

			viewHolder.hwrevisionrow = view.findViewById(R.id.hwrevisionrow);
			viewHolder.txthwrevision = (TextView) view.findViewById(R.id.txthwrevision);
			viewHolder.txthwrevisionvalue = (TextView) view.findViewById(R.id.txthwrevisionvalue);

			viewHolder.nordicmajorrow = view.findViewById(R.id.nordicmajorrow);
			viewHolder.txtnordicmajor = (TextView) view.findViewById(R.id.txtnordicmajor);
			viewHolder.txtnordicmajorvalue = (TextView) view.findViewById(R.id.txtnordicmajorvalue);

			viewHolder.nordicminorrow = view.findViewById(R.id.nordicminorrow);
			viewHolder.txtnordicminor = (TextView) view.findViewById(R.id.txtnordicminor);
			viewHolder.txtnordicminorvalue = (TextView) view.findViewById(R.id.txtnordicminorvalue);

			viewHolder.stmmajorrow = view.findViewById(R.id.stmmajorrow);
			viewHolder.txtstmmajor = (TextView) view.findViewById(R.id.txtstmmajor);
			viewHolder.txtstmmajorvalue = (TextView) view.findViewById(R.id.txtstmmajorvalue);

			viewHolder.stmminorrow = view.findViewById(R.id.stmminorrow);
			viewHolder.txtstmminor = (TextView) view.findViewById(R.id.txtstmminor);
			viewHolder.txtstmminorvalue = (TextView) view.findViewById(R.id.txtstmminorvalue);

			viewHolder.rssirow = view.findViewById(R.id.rssirow);
			viewHolder.txtrssi = (TextView) view.findViewById(R.id.txtrssi);
			viewHolder.txtrssivalue = (TextView) view.findViewById(R.id.txtrssivalue);

			viewHolder.lastseenrow = view.findViewById(R.id.lastseenrow);
			viewHolder.txtlastseen = (TextView) view.findViewById(R.id.txtlastseen);
			viewHolder.txtlastseenvalue = (TextView) view.findViewById(R.id.txtlastseenvalue);

			viewHolder.firstseenrow = view.findViewById(R.id.firstseenrow);
			viewHolder.txtfirstseen = (TextView) view.findViewById(R.id.txtfirstseen);
			viewHolder.txtfirstseenvalue = (TextView) view.findViewById(R.id.txtfirstseenvalue);

			// Storing the holder on the view is what lets the else branch reuse the lookups when
			// the list view recycles this row.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BLETagModel tag = list.get(position);
		String macaddress = tag.getMacAddress();
		// The device type is a fixed value, not read from the tag.
		String devicetype = "1";
		// The int version fields are turned into decimal text up front, although only the non-ping
		// branch displays them.
		String hwversion = Integer.toString(tag.getHwVersion());
		String hwrevision = Integer.toString(tag.getHwRevision());
		String nordicmajor = Integer.toString(tag.getNordicMajor());
		String nordicminor = Integer.toString(tag.getNordicMinor());
		String stmmajor = Integer.toString(tag.getStmMajor());
		String stmminor = Integer.toString(tag.getStmMinor());

		// The flag is read on every bind, so changing it changes which rows appear the next time
		// views are bound.
		if(Utils.smartHubPingListDataResponse){

			// GONE hides these rows and also removes the space they would take in the layout.
			viewHolder.devicetyperow.setVisibility(View.GONE);
			viewHolder.hwrevisionrow.setVisibility(View.GONE);
			viewHolder.hwversionrow.setVisibility(View.GONE);
			viewHolder.nordicmajorrow.setVisibility(View.GONE);
			viewHolder.nordicminorrow.setVisibility(View.GONE);
			viewHolder.stmmajorrow.setVisibility(View.GONE);
			viewHolder.stmminorrow.setVisibility(View.GONE);

			viewHolder.macaddressvalue.setText(macaddress);
			// RSSI is an int shown in decimal, so a value of -67 appears as -67.
			viewHolder.txtrssivalue.setText(Integer.toString(tag.getRssiValue())+"");
			// getFirstSeen and getLastSeen must return non-null objects, since toString is called
			// on them directly; the shown text is whatever their toString gives.
			viewHolder.txtfirstseenvalue.setText(tag.getFirstSeen().toString());
			viewHolder.txtlastseenvalue.setText(tag.getLastSeen().toString());


		}else{

			// In this mode the ping-only rows (last seen, RSSI, first seen) are hidden instead,
			// and the version fields are filled.
			viewHolder.lastseenrow.setVisibility(View.GONE);
			viewHolder.rssirow.setVisibility(View.GONE);
			viewHolder.firstseenrow.setVisibility(View.GONE);
			viewHolder.macaddressvalue.setText(macaddress);
			viewHolder.devicetypevalue.setText(devicetype);
			viewHolder.txthwversionvalue.setText(hwversion);
			viewHolder.txthwrevisionvalue.setText(hwrevision);
			viewHolder.txtnordicmajorvalue.setText(nordicmajor);
			viewHolder.txtnordicminorvalue.setText(nordicminor);
			viewHolder.txtstmmajorvalue.setText(stmmajor);
			viewHolder.txtstmminorvalue.setText(stmminor);

		}
		return view;
	}

	/**
	 * Appends rather than replaces, and because list is the caller's list the caller sees the new
	 * items too; observers are not notified, so notifyDataSetChanged is needed for the list view
	 * to redraw.
	 */
	public void setlist(ArrayList<BLETagModel> newItems) {
		list.addAll(newItems);
	}

	/**
	 * Caches the child views of one row layout so that getView looks each of them up only once per
	 * inflated view.
	 */
	static class ViewHolder {
		public TextView txtstmminor;
		public TextView txtstmmajor;
		public TextView txtnordicminor;
		public TextView txtnordicmajor;
		public TextView txthwrevision;
		public TextView txthwversion;
		public TextView txtdevicetype;
		public TextView macaddress;
		public TextView txtlastseenvalue;
		public TextView txtfirstseenvalue;
		public TextView txtrssivalue;
		public TextView txtstmminorvalue;
		public TextView txtstmmajorvalue;
		public TextView txtnordicminorvalue;
		public TextView txtnordicmajorvalue;
		public TextView txthwrevisionvalue;
		public TextView txthwversionvalue;
		public TextView devicetypevalue;
		public TextView macaddressvalue;
		public TextView txtlastseen;
		public TextView txtfirstseen;
		public TextView txtrssi;
		
		public LinearLayout macaddressrow;
		public LinearLayout devicetyperow;
		public LinearLayout hwversionrow;
		public LinearLayout hwrevisionrow;
		public LinearLayout nordicmajorrow;
		public LinearLayout nordicminorrow;
		public LinearLayout stmmajorrow;
		public LinearLayout stmminorrow;
		public LinearLayout rssirow;
		public LinearLayout lastseenrow;
		public LinearLayout firstseenrow;
		
	}

	/**
	 * Empties the shared list in place, so the caller's list empties too; a null or already empty
	 * list is left alone, and observers are not notified.
	 */
	public void clearList() {
		if(list != null && list.size() > 0){
			list.clear();
		}		
	}
}
