/*
 * Adapts a list of BLE tag records into rows of a list view, one row per record. It turns each
 * record's type into labels and values. getView reuses recycled row views through a ViewHolder
 * kept in the view's tag. It resets which rows are visible, then picks labels and values for the
 * record type. Rows whose label stays null are hidden. The device type held by the adapter applies
 * to every row and picks the thresholds that turn raw light and battery readings into words.
 * setlist and clearList change the same list that getCount and getView read.
 */
package com.melreTia.sdksample;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.util.ArrayList;

public class SDKFoundDeviceListAdapter extends BaseAdapter {
	/**
	 * Only its device type is read, in the health-event branch, to choose the light and battery
	 * thresholds, so every row shares one device's scales.
	 */
	private SmartDevice smartDevice = null;
	/**
	 * Holds the caller's list by reference, not a copy, so the caller and this adapter see each
	 * other's changes.
	 */
	private ArrayList<BLETagModel> list = null;
	private LayoutInflater mInflator;

	public SDKFoundDeviceListAdapter(SmartDevice smartDevice, ArrayList<BLETagModel> Sdklist, Activity activity) {
			this.smartDevice = smartDevice;
			this.list = new ArrayList<BLETagModel>();
			mInflator = activity.getLayoutInflater();
			// Replaces the empty list made two lines above, so the adapter reads Sdklist itself.
			this.list = Sdklist;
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
		// The position doubles as the id, so an id names a slot rather than a record and changes
		// when setlist or clearList shift the contents.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only when there is no recycled view; a recycled view
		// already carries its ViewHolder in its tag.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.sdkdatalayoutscreen, null);
			viewHolder = new ViewHolder();

			viewHolder.id = (TextView) convertView.findViewById(R.id.txtid);

			viewHolder.recordType = (TextView) convertView.findViewById(R.id.recordhealthyvalue);

			viewHolder.batteryrow = (LinearLayout) convertView.findViewById(R.id.batteryrow);
			viewHolder.batteryLevelTxt = (TextView) convertView.findViewById(R.id.txtbatterylevel);
			viewHolder.batteryLevel = (TextView) convertView.findViewById(R.id.txtbatterylevelvalue);

			viewHolder.switchstatusrow = (LinearLayout) convertView.findViewById(R.id.switchstatusrow);
			viewHolder.doorTxt = (TextView) convertView.findViewById(R.id.txtdoor);
			viewHolder.door = (TextView) convertView.findViewById(R.id.txtdoorvalue);

			viewHolder.temperaturerow = (LinearLayout) convertView.findViewById(R.id.temperaturerow);
			viewHolder.tempTxt = (TextView) convertView.findViewById(R.id.txttemprature);
			viewHolder.temp = (TextView) convertView.findViewById(R.id.txttempraturevalue);

			viewHolder.humidityrow = (LinearLayout) convertView.findViewById(R.id.humidityrow);
			viewHolder.humidityTxt = (TextView) convertView.findViewById(R.id.txthumidity);
			viewHolder.humidity = (TextView) convertView.findViewById(R.id.txthumidityvalue);

			viewHolder.ambientlightrow = (LinearLayout) convertView.findViewById(R.id.ambientlightrow);
			viewHolder.lightTxt = (TextView) convertView.findViewById(R.id.txtambienlight);
			viewHolder.light = (TextView) convertView.findViewById(R.id.txtambientlightvalue);

			viewHolder.activePowerrow = (LinearLayout) convertView.findViewById(R.id.activePowerrow);
			viewHolder.activePowerTxt = (TextView) convertView.findViewById(R.id.txtactivePower);
			viewHolder.activePower = (TextView) convertView.findViewById(R.id.txtactivePowervalue);

			viewHolder.reactivEnergyrow = (LinearLayout) convertView.findViewById(R.id.reactivEnergyrow);
			viewHolder.reactivEnergyTxt = (TextView) convertView.findViewById(R.id.txtreactivEnergy);
			viewHolder.reactivEnergy = (TextView) convertView.findViewById(R.id.txtreactivEnergyvalue);

			viewHolder.reactivePowerrow = (LinearLayout) convertView.findViewById(R.id.reactivePowerrow);
			viewHolder.reactivePowerTxt = (TextView) convertView.findViewById(R.id.txtreactivePower);
			viewHolder.reactivePower = (TextView) convertView.findViewById(R.id.txtreactivePowervalue);

			viewHolder.apparentEnergyrow = (LinearLayout) convertView.findViewById(R.id.apparentEnergyrow);
			viewHolder.apparentEnergyTxt = (TextView) convertView.findViewById(R.id.txtapparentEnergy);
			viewHolder.apparentEnergy = (TextView) convertView.findViewById(R.id.txtapparentEnergyvalue);

			viewHolder.apparentPowerrow = (LinearLayout) convertView.findViewById(R.id.apparentPowerrow);
			viewHolder.apparentPowerTxt = (TextView) convertView.findViewById(R.id.txtapparentPower);
			viewHolder.apparentPower = (TextView) convertView.findViewById(R.id.txtapparentPowervalue);


			viewHolder.timerow = (LinearLayout) convertView.findViewById(R.id.timerow);
			viewHolder.time = (TextView) convertView.findViewById(R.id.txttimevalue);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled view keeps the visibility left by its last record, so every optional row is
		// reset here: the four common rows are shown and the five power rows hidden. The switch
		// and the null-label checks below then adjust them.
		viewHolder.temperaturerow.setVisibility(View.VISIBLE);
		viewHolder.humidityrow.setVisibility(View.VISIBLE);
		viewHolder.ambientlightrow.setVisibility(View.VISIBLE);
		viewHolder.batteryrow.setVisibility(View.VISIBLE);

		viewHolder.activePowerrow.setVisibility(View.GONE);
		viewHolder.reactivEnergyrow.setVisibility(View.GONE);
		viewHolder.reactivePowerrow.setVisibility(View.GONE);
		viewHolder.apparentEnergyrow.setVisibility(View.GONE);
		viewHolder.apparentPowerrow.setVisibility(View.GONE);

		BLETagModel record = list.get(position);

		// The door row defaults to the label "Door:" with the record's door status text. Every
		// other label starts null and hides its row unless a case below sets it.
		String temperatureStr = null, humidityStr = null, lightStr = null, batteryLevelStr = null, recordTypeStr, switchStatusStr  = record.getDoorStatusText(), temperatureTxtStr = null, humidityTxtStr = null, lightTxtStr = null, batteryLevelTxtStr = null, switchtatusTxtStr = "Door:";
		viewHolder.id.setText("Id: "+record.getId());
        // The record type is used as an index into the enum's declared order, so a value outside
        // that range throws ArrayIndexOutOfBoundsException before any text is set.
        RecordType eventType = RecordType.values()[record.getRecordType()];
		switch (eventType) {
            // Health events show temperature, light and battery. humidityTxtStr stays null, so the
            // humidity row is hidden.
            case HELTHY_EVENT:
				temperatureTxtStr = "Temperature:";
				lightTxtStr = "Ambient Light:";
				batteryLevelTxtStr = "Battery Level:";
				
				recordTypeStr = "Health";
				temperatureStr = "" + record.getTemperatureValue();

				float fLight = record.getAmbientlightValue();
				String lightMeasument ="";
				if (smartDevice.getDeviceType() == SmartDeviceType.SmartVision || smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartVision)
				{
					if (fLight > 23)
						lightMeasument = "Full light";
					else
						if (fLight <= 23 && fLight >= 6)
							lightMeasument="Medium Light";
						else
							if (fLight < 6 && fLight >= 4)
								lightMeasument="Low Light";
							else
								lightMeasument="No Light";
					lightStr=lightMeasument;
				}
				else
				{
					if(smartDevice.getDeviceType() == SmartDeviceType.SmartTag)
					{
						// For SmartTag, a reading of 25 is below 30 and at least 20, so it gives
						// "Low Light". Anything under 20, including negatives, gives "No Light".
						if (fLight > 450)
							lightMeasument="Full light";
						else
							if (fLight <= 450 && fLight >= 30)
								lightMeasument="Medium Light";
							else
								if (fLight < 30 && fLight >= 20)
									lightMeasument="Low Light";
								else
									lightMeasument="No Light";
						lightStr=lightMeasument;
					}
					else
					{
						if (smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartTag)
						{
							// For the second-generation tag, a reading of 50 falls between 10 and
							// 100 and gives "Low Light". Device types not matched here leave the
							// light value empty while still showing its label.
							if (fLight > 161)
								lightMeasument="Full light";
							else
							if (fLight <= 161 && fLight >= 100)
								lightMeasument="Medium Light";
							else
							if (fLight < 100 && fLight >= 10)
								lightMeasument="Low Light";
							else
								lightMeasument="No Light";
							lightStr=lightMeasument;
						}
						else
							lightStr = "";
					}
				}

				int batteryLevel = record.getBatteryLevel();
				// Second-generation devices grade battery on a 0 to 100 scale: 60 gives "Good
				// Health". A negative value matches no branch, so batteryLevelStr stays null and
				// the value text is cleared.
				if (smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartTag
						|| smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon
						|| smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartVision)
				{
					if (batteryLevel > 75)
						batteryLevelStr = "Excellent Health ";
					else
					if (batteryLevel <= 75 && batteryLevel > 50)
						batteryLevelStr = "Good Health";
					else
					if (batteryLevel <= 50 && batteryLevel > 25)
						batteryLevelStr = "Fair Health";
					else
					if (batteryLevel <= 25 && batteryLevel >= 0)
						batteryLevelStr = "Poor Health";
				}
				else
				{
					// Other devices grade on a higher raw scale: 200 gives "Good Health". A value
					// of 179 or less matches no branch, so the battery value shows empty under its
					// label.
					if (batteryLevel > 204)
						batteryLevelStr = "Excellent Health ";
					else
					if (batteryLevel <= 204 && batteryLevel > 195)
						batteryLevelStr = "Good Health";
					else
					if (batteryLevel <= 195 && batteryLevel > 188)
						batteryLevelStr = "Fair Health";
					else
					if (batteryLevel <= 188 && batteryLevel > 179)
						batteryLevelStr = "Poor Health";
				}
				


				break;

            case MOTION_TIME:
            case DOOR_EVENT:
				// Motion-time and door events share one layout. The temperature row shows the
				// start time and the humidity row shows the duration.
				temperatureTxtStr = "Start Time movement:";
				humidityTxtStr = "Duration:";

				String visionErrorCodes= record.getVisionErrorCodes();
				// The light row is used only when error codes are present. Door events label it,
				// while motion-time events get an empty but non-null label, so the row stays
				// visible. With no codes the label stays null and the row is hidden.
				if (visionErrorCodes.length() > 0)
				{
					if (RecordType.values()[record.getRecordType()] == RecordType.DOOR_EVENT)
					{
						lightTxtStr = "Vision Error Codes:";
					}
					else
						lightTxtStr = "";
					lightStr = visionErrorCodes;
				}

                if (RecordType.values()[record.getRecordType()] == RecordType.DOOR_EVENT)
                {
                    recordTypeStr = "Door Event";
                }
                else
                    recordTypeStr = "Motion Time";
                
                temperatureStr = Utils.getDateToString(record.getStartTime());
                long diff = record.getEventTime().getTime() - record.getStartTime().getTime();

				// Integer division truncates to whole seconds. A gap of 90,500 ms shows "90", and
				// an event time before the start time gives a negative number.
				humidityStr = Long.toString(diff / 1000);
				break;
            case LINEAR_MOTION:
                temperatureTxtStr = "Distance:";
                humidityTxtStr = "Angle:";
                lightTxtStr = "Magnet_X:";

                recordTypeStr = "Linear Motion";
                String meas = "N/A";
                // Values 0 and 1 pick the unit directly; the padded-binary rule below handles
                // larger values.
                if (((int)record.getDistanceMsb()) == 0) {
                    meas = "cm";
                }
                if (((int)record.getDistanceMsb()) == 1) {
                    meas = "m";
                }
                // For values above 1, the unit comes from the top two bits of the MSB byte, read
                // from its binary string padded to 8 digits. For example, 133 gives "10000101", so
                // the prefix is "10" and the unit is "ft". A prefix that matches none of the cases
                // leaves "N/A".
                if (((int)record.getDistanceMsb()) > 1) {
                    String strMsb = String.format("%8s", Integer.toBinaryString((int)record.getDistanceMsb())).replace(' ', '0');
                    String strMsb2 = strMsb.substring(0,2);

                    if(strMsb2.equals("00")) {  meas = "cm"; }
                    if(strMsb2.equals("01")) {  meas = "m"; }
                    if(strMsb2.equals("10")) {  meas = "ft"; }
                }

                // The number shown is the LSB value alone, followed by the unit worked out from
                // the MSB.
                temperatureStr = Integer.toString((int)record.getDistanceLsb()) + " " + meas;
                
                humidityStr = Float.toString(record.getAngle());
                lightStr = Float.toString(record.getMagnetX());
                break;
            case MAGNET_MOTION:
                temperatureTxtStr = "Magnet_X:";
                humidityTxtStr = "Magnet_Y:";
                lightTxtStr = "Magnet_Z:";

				recordTypeStr = "Magnet Motion";
                
                temperatureStr = Float.toString(record.getMagnetX());
				humidityStr = Float.toString(record.getMagnetY());
				lightStr = Float.toString(record.getMagnetZ());
                
				break;
            case IMAGE_EVENT:
                // Image events reuse the door row for the sequence number. The light and battery
                // labels stay null, so those rows are hidden.
                switchtatusTxtStr = "Sequence:";
                
                temperatureTxtStr = "Angle1:";
                humidityTxtStr = "Angle2:";
                
				recordTypeStr = "Image Event";
                
                switchStatusStr = Long.toString(record.getImageSequence());
                temperatureStr = Float.toString(record.getAngle());
                humidityStr = Float.toString(record.getAngle2());
                break;
            case GPS_EVENT:
                temperatureTxtStr = "Latitude:";
                humidityTxtStr = "Longitude:";
                
                recordTypeStr = "GPS Event";
                
                // Coordinates are shown with Float.toString, so precision is limited to what a
                // float holds.
                temperatureStr = Float.toString(record.getLatitude());
                humidityStr = Float.toString(record.getLongitude());
                break;
            case POWER_MONITOR:
				recordTypeStr = "Power Monitor";
				// Power records are the only ones that reveal the five extra rows. Their label
				// text views are never set here, so those labels come from the layout.
				viewHolder.activePowerrow.setVisibility(View.VISIBLE);
				viewHolder.reactivEnergyrow.setVisibility(View.VISIBLE);
				viewHolder.reactivePowerrow.setVisibility(View.VISIBLE);
				viewHolder.apparentEnergyrow.setVisibility(View.VISIBLE);
				viewHolder.apparentPowerrow.setVisibility(View.VISIBLE);

                // The four common rows and the door row are relabeled for electrical readings, and
                // the battery row carries active energy.
                temperatureTxtStr = "Instant Current:";
                humidityTxtStr = "Frequency:";
                lightTxtStr = "Power Factor:";
                switchtatusTxtStr = "Voltage:";
				batteryLevelTxtStr = "Active Energy";

                temperatureStr = Float.toString(record.getInstantCurrent());
				humidityStr = Float.toString(record.getFrequency());
				lightStr = Float.toString(record.getPowerFactor());
				switchStatusStr = Float.toString(record.getVoltage());

				batteryLevelStr = Float.toString(record.getActiveEnergy());
				String activePower = Float.toString(record.getActivePower());
				String reactivePower = Float.toString(record.getReactivEnergy());
				String reactivEnergy = Float.toString(record.getReactivePower());
				String apparentEnergy = Float.toString(record.getApparentEnergy());
				String apparentPower = Float.toString(record.getApparentPower());

				viewHolder.activePower.setText(activePower);
				viewHolder.reactivEnergy.setText(reactivePower);
				viewHolder.reactivePower.setText(reactivEnergy);
				viewHolder.apparentEnergy.setText(apparentEnergy);
				viewHolder.apparentPower.setText(apparentPower);
                break;
			// Unknown types leave every label null, so only the id, type, door row and time remain
			// visible.
			default:
				recordTypeStr = "Unknown record type";
                break;
		}

		viewHolder.recordType.setText(recordTypeStr);
		viewHolder.doorTxt.setText(switchtatusTxtStr);
		viewHolder.door.setText(switchStatusStr);

		// A null label hides the row. setText still runs with null, which clears any text left
		// from a recycled row.
		if (temperatureTxtStr == null)
			viewHolder.temperaturerow.setVisibility(View.GONE);
		viewHolder.tempTxt.setText(temperatureTxtStr);
		viewHolder.temp.setText(temperatureStr);

		if (humidityTxtStr == null)
			viewHolder.humidityrow.setVisibility(View.GONE);
		viewHolder.humidityTxt.setText(humidityTxtStr);
		viewHolder.humidity.setText(humidityStr);

		if (lightTxtStr == null)
			viewHolder.ambientlightrow.setVisibility(View.GONE);
		viewHolder.lightTxt.setText(lightTxtStr);
		viewHolder.light.setText(lightStr);

		if (batteryLevelTxtStr == null)
			viewHolder.batteryrow.setVisibility(View.GONE);
		viewHolder.batteryLevelTxt.setText(batteryLevelTxtStr);
		viewHolder.batteryLevel.setText(batteryLevelStr);


		// The time row is never hidden, so every row shows the event time whatever its type.
		viewHolder.time.setText(Utils.getDateToString(record.getEventTime()));

		return convertView;
	}

	/**
	 * Caches each child view looked up once at inflation, so recycled rows skip findViewById
	 * calls. The fields are grouped as a row container followed by its label and value.
	 */
	static class ViewHolder {
		TextView id;
		TextView recordType;
		LinearLayout switchstatusrow;
		TextView doorTxt;
		TextView door;
		LinearLayout temperaturerow;
		TextView tempTxt;
		TextView temp;
		LinearLayout humidityrow;
		TextView humidityTxt;
		TextView humidity;
		LinearLayout ambientlightrow;
		TextView lightTxt;
		TextView light;
		LinearLayout batteryrow;
		TextView batteryLevelTxt;
		TextView batteryLevel;

		LinearLayout activePowerrow;
		TextView activePowerTxt;
		TextView activePower;

		LinearLayout reactivEnergyrow;
		TextView reactivEnergyTxt;
		TextView reactivEnergy;

		LinearLayout reactivePowerrow;
		TextView reactivePowerTxt;
		TextView reactivePower;

		LinearLayout apparentEnergyrow;
		TextView apparentEnergyTxt;
		TextView apparentEnergy;

		LinearLayout apparentPowerrow;
		TextView apparentPowerTxt;
		TextView apparentPower;

		LinearLayout timerow;
		TextView time;
	}

	/**
	 * Appends rather than replaces, so records already shown stay in front of the new ones.
	 * Nothing here notifies the list view, so a redraw depends on the caller calling
	 * notifyDataSetChanged.
	 */
	public void setlist(ArrayList<BLETagModel> bletaglist)
	{
		list.addAll(bletaglist);
	}

	public void clearList()
	{
		// Skips a null or empty list, so calling it twice or before any data arrives does nothing.
		if (list != null && list.size() > 0)
		{
			list.clear();
		}
	}
}
