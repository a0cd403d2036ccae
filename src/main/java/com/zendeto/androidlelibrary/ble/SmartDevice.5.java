package com.zendeto.androidlelibrary.ble;
import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconUtils;

public final class SmartDevice extends BluetoothLeDevice {

	private double LocationAccuracy;
	private String CoolerId;
	private double Latitude, Longitude;

	private String SerialNumberPrefix;
	private boolean isDoitBeacon;
	private boolean enableGprsField;
	private boolean isLightStatusSupported,isFirmwareVersionSupported,isTemperatureSupported;
	private int lightStatus;
	private float batteryVoltage,firmwareVersion;
	private int temperature,batteryCount;
	private int gprsStatus;
	private int lastGprsActivityTimeInMinute;

	private SmartDeviceModel mSmartDeviceModel;

	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}

	public double getLocationAccuracy() {
		return LocationAccuracy;
	}

	public void setLocationAccuracy(double locationAccuracy) {
		this.LocationAccuracy = locationAccuracy;
	}

	public String getCoolerId() {
		return CoolerId;
	}

	public void setCoolerId(String coolerId) {
		CoolerId = coolerId;
	}

	public int getBatteryCount(){
		return batteryCount;
	}

	public float getBatteryVoltage(){
		return batteryVoltage;
	}
	public float getFirmwareVersion(){
		return firmwareVersion;
	}

	/** Temperature is stored in tenths of a degree. */
	public float getTemperatureFloat(){
		if (temperature == 0){
			return 0.0f;
		}
		// The raw value is in tenths, so 235 gives 23.5 degrees.
		return temperature / 10.0f;
	}
	public int getTemperature(){
		return temperature;
	}
	public int getLightStatus(){
		return lightStatus;
	}
	public boolean isFirmwareVersionSupported(){
		return isFirmwareVersionSupported;
	}
	public boolean isTemperatureSupported(){
		return isTemperatureSupported;
	}
	public boolean isLightStatusSupported(){
		return isLightStatusSupported;
	}

	public int getGprsStatus() {
		return gprsStatus;
	}

	public void setGprsStatus(int gprsStatus) {
		this.gprsStatus = gprsStatus;
	}

	public boolean getEnableGprsField() {
		return enableGprsField;
	}

	public void setEnableGprsField(boolean enableGprsField) {
		this.enableGprsField = enableGprsField;
	}

	public int getLastGprsActivityTimeInMinute() {
		return lastGprsActivityTimeInMinute;
	}

	public void setLastGprsActivityTimeInMinute(int lastGprsActivityTimeInMinute) {
		this.lastGprsActivityTimeInMinute = lastGprsActivityTimeInMinute;
	}

	public byte getAdvertisementInfo(){
		// Returns 0 when no model is attached.
		return (mSmartDeviceModel == null)? 0 : mSmartDeviceModel.getAdvertisementInfo();
	}

	private int deviceTypeId;
	private SmartDeviceType smartDeviceType;

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public SmartDeviceType getSmartDeviceType() {
		return smartDeviceType;
	}

	public void setBrivotecSmartDeviceType(SmartDeviceType type) {
		smartDeviceType = type;
	}

	public int getSmartDeviceTypeId() {
		SmartDeviceType tag = getSmartDeviceType();
		if( tag != null )
			return tag.getSmartDeviceTypeId();
		// Returns 0 when no type has been set.
		return 0;
	}

	public String getDeviceTypeName() {
		// Prefixes are compared ignoring case, and the first matching type in declaration order
		// wins. The result is null when no type matches.
		for( int n = 0, sz = SmartDeviceType.values().length; n < sz; ++n ) {
			SmartDeviceType type = SmartDeviceType.values()[n];
			if( getSerialNumberPrefix().equalsIgnoreCase(type.getSerialNumberPrefix()))
				return type.getDeviceType();
		}
		return null;
	}

	public String getRSSIRange(double rssi) {
		return IBeaconUtils.getDistanceDescriptor(rssi).toString();
	}

	public double getDistanceInMeter(Context context) {
		return getDistanceInMeter(SPreferences.getCalibratedTXPower(context));
	}

	/**
	 * Uses the running average RSSI together with the calibrated TX power read from preferences.
	 */
	private double getDistanceInMeter(int tx) {
		return IBeaconUtils.calculateAccuracy(tx, getRunningAverageRssiAccurate());
	}

	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}

	private int hwMajor;
	private int hwMinor;
	private String serialNumber;

	private boolean isBatteryStatusEnable;
	private boolean isTemperatureTracker, isSmartTAG, isSmartBEACON, isSmartVISION, isSmartHUB;
	private boolean isTempFieldsShow;
	private boolean isCloudActivityOnGoing;
	private boolean isCoolerUnderMaintenance;
	private boolean noTransaction;
	private String SmartDeviceServerName;
	private boolean transactionByValina;

	private int SmartShelfDistanceInMM;
	private int noOfBottle;

	/**
	 * Boxes an int field, so the result is never null.
	 */
	public Integer getHardwareMajor() {
		return hwMajor;
	}

	public Integer getHardwareMinor() {
		return hwMinor;
	}

	public float getHardwareVersion() {
		// The minor number is treated as one decimal place, so major 2 and minor 3 give 2.3.
		return (float) (hwMajor + (hwMinor / 10.0));
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public boolean isBatteryStatusEnable() {
		return isBatteryStatusEnable;
	}

	public boolean isDoitBeacon() {
		return isDoitBeacon;
	}

	public boolean isTemperatureTracker() {return isTemperatureTracker;}

	public boolean isSmartTAG(){
		return isSmartTAG;
	}

	public boolean isSmartVISION(){
		return  isSmartVISION;
	}

	public boolean isSmartBEACON(){
		return  isSmartBEACON;
	}

	public boolean isSmartHUB() {
		return isSmartHUB;
	}

	public boolean isTempFieldsShow() {
		return isTempFieldsShow;
	}

	public Integer getNoOfBottle() {
		return noOfBottle;
	}

	public Integer getSmartShelfDistanceInMM() {
		return SmartShelfDistanceInMM;
	}

	public SmartDeviceModel getSmartDeviceModel() {
		return mSmartDeviceModel;
	}

	public void setSmartDeviceModel(SmartDeviceModel smartDeviceModel) {
		mSmartDeviceModel = smartDeviceModel;
	}

	public boolean isEventDataAvailable() {
		return isHealthEventAvailable() || isMotionEventAvailable();
	}

	public boolean isCloudActivityOnGoing() {
		return isCloudActivityOnGoing;
	}

	public boolean isCoolerUnderMaintenance() {
		return isCoolerUnderMaintenance;
	}

	public boolean isNoTransaction() {
		return noTransaction;
	}

	public boolean isTransactionByValina(){return transactionByValina;}

	public String getSmartDeviceServerName() {
		return SmartDeviceServerName;
	}

	/**
	 * Synchronized on this instance, so lookups for one device never interleave with its other
	 * synchronized queries.
	 */
	private synchronized String getSmartDeviceServerName(Context context, String mac) {
		try {
			int smartDeviceTypeId = 0;
			// The same value is bound to both SerialNumber and MacAddress, so the caller may pass
			// either one. The white list is read first and the first row wins.
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "SerialNumber = ? OR MacAddress = ?", new String[] { mac, mac });
			if( list != null && list.size() > 0 ) {
				SqLiteWhiteListDeviceModel model = list.get(0);
				if( model != null )
					smartDeviceTypeId = model.getSmartDeviceTypeId();
			}
			// An id of 0 means the white list gave no type, either because there was no row or
			// because the row held 0. Only in that case is the unassigned table read.
			if( smartDeviceTypeId == 0 ) {
				List<SqLiteUnassignedDeviceModel> unAssignList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), "SerialNumber = ? OR MacAddress = ?", new String[] { mac, mac });
				if( unAssignList != null && unAssignList.size() > 0 ) {
					SqLiteUnassignedDeviceModel unAssigned = unAssignList.get(0);
					if( unAssigned != null )
						smartDeviceTypeId = unAssigned.getSmartDeviceTypeId();
				}
			}
			// When neither table gives a type, the id stays 0 and this query runs with 0. Any
			// failure along the way is logged and ends in null.
			List<SqLiteSmartDeviceTypeModel> typeList = new SqLiteSmartDeviceTypeModel().load(context.getApplicationContext(), String.format("SmartDeviceTypeId = %s", smartDeviceTypeId));
			if( typeList != null && typeList.size() > 0 ) {
				SqLiteSmartDeviceTypeModel deviceTypeModel = typeList.get(0);
				if( deviceTypeModel != null )
					return deviceTypeModel.getName();
			}
		}catch(Exception e) {
			// Errors are logged, and the method then returns null instead of throwing.
			MyBugfender.Log.e("SmartDevice", e);
		}
		return null;
	}

	public synchronized boolean isRemoteCommandsAvailable(Context context) {
		// Without a context, the method returns false without touching the database.
		if(context == null )
			return false;
		try {
			// Return true when pending command count is > 0
			return new SqLiteDeviceCommand().count(context, "ExecutedAt = 0 and MacAddress = ?",
												   new String[] { Utils.getRemoveColonMacFormat(getAddress()) }) > 0;
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return false;
	}

	public synchronized boolean isDeviceInWhiteList(Context context) {
		if(context == null )
			return false;
		try {
			// The argument order follows the placeholders: address for MacAddress, name for
			// SerialNumber. String concatenation turns a null name into the text "null".
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context, " MacAddress = ? OR SerialNumber = ?", new String[] { getAddress(),""+getName() });
			return list != null && list.size() > 0;
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return false;
	}

	private synchronized String getSmartDeviceSerialNumber(Context context, String mac) {
		String serialNumber = null;
		try {
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "MacAddress = ?", new String[] { mac });
			if( list != null && list.size() > 0 ) {
				SqLiteWhiteListDeviceModel model = list.get(0);
				if( model != null )
					serialNumber = model.getSerialNumber();
			}
			// The unassigned table is read only when the white list gave a null or empty serial
			// number. On any exception the method returns whatever was found before it.
			if( TextUtils.isEmpty(serialNumber)) {
				List<SqLiteUnassignedDeviceModel> unAssignList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), "MacAddress = ?", new String[] { mac });
				if( unAssignList != null && unAssignList.size() > 0 ) {
					SqLiteUnassignedDeviceModel unAssigned = unAssignList.get(0);
					if( unAssigned != null )
						serialNumber = unAssigned.getSerialNumber();
				}
			}
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return serialNumber;
	}
}
