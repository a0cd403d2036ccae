/*
 * Wraps the Android Bluetooth adapter and a single BrivotecBluetoothLeService behind one facade,
 * working for a caller-supplied data listener and status listener. The constructor checks for BLE
 * support, gets the adapter through the system BluetoothManager and drops existing bonds with
 * devices whose address starts with MACPREFIX. connect replaces any earlier service with a fresh
 * one set up with the adapter and both listeners. The disconnect, read, write, notification,
 * indication, MTU and discovery calls all forward to that latest service. Adapter state is queried
 * and toggled on the adapter directly.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLECharacteristic;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelexceptions.UnsupportedDeviceException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class BrivotecBLEManager{
	private BrivotecBLEListener mListener;
	private BrivotecBLEStatusListener brivotecBLEStatusListener;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayList<BluetoothDevice> mBluetoothDeviceList;
	private boolean isScanning=false;
	
	/*Service handling the current connection*/
	private BrivotecBluetoothLeService mBrivotecBluetoothLeService;
	/**
	 * The constructor matches this against the trimmed address of each bonded device with a
	 * case-sensitive startsWith, so "00:0A:5C:12:34:56" matches but "00:0B:5C:12:34:56" does not.
	 */
	public static final String MACPREFIX = "00:0A:5C";
		
	
	public BrivotecBLEManager(Context aContext, BrivotecBLEListener aListener, BrivotecBLEStatusListener aBrivotecBLEStatusListener) throws SecurityException, UnsupportedDeviceException{
		mListener = aListener;
		this.brivotecBLEStatusListener = aBrivotecBLEStatusListener;
		
		// Both checks throw UnsupportedDeviceException before any field other than the two
		// listeners is set.
		if (!aContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new UnsupportedDeviceException();
		}
		// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
	    // BluetoothAdapter through BluetoothManager.
	    mBluetoothManager = (BluetoothManager) aContext.getSystemService(Context.BLUETOOTH_SERVICE);
	    if(mBluetoothManager == null){
	    	throw new UnsupportedDeviceException();
	    }
	    mBluetoothAdapter = mBluetoothManager.getAdapter();
	    //Unbond all devices with address MACPREFIX.
	    Set<BluetoothDevice> BondedDeviceList = mBluetoothAdapter.getBondedDevices();
	    if(BondedDeviceList.size() > 0){
	    	for(BluetoothDevice BD: BondedDeviceList){
	    		if(BD.getAddress().trim().startsWith(BrivotecBLEManager.MACPREFIX)){
	    			try {
			            // removeBond is looked up by reflection on the device's runtime class,
			            // with no parameters. Any failure, including a missing method or an
			            // exception thrown by the call, is caught and logged as a warning with the
			            // address, and the loop moves on to the next bonded device.
			            Method m = BD.getClass().getMethod("removeBond", (Class[]) null);
			            m.invoke(BD, (Object[]) null);
	    			} catch (Exception e) { 
	    				Log.w("BRIVOTEC_BLE_DEMO", "Could not remove bond with device " + BD.getAddress());
	    			}
	    		}
	    	}
	    }
	    mBluetoothDeviceList = new ArrayList<BluetoothDevice>();
	}
	
	/**
	 * Unlike enable and disable, this method reports a missing adapter as
	 * UnsupportedDeviceException rather than NullPointerException.
	 */
	public boolean isEnabled() throws UnsupportedDeviceException{
		if(mBluetoothAdapter == null){
			throw new UnsupportedDeviceException("There's no BT scanner on this device");
		}
		return mBluetoothAdapter.isEnabled();
	}
	
	public boolean enable() throws NullPointerException{
	  	if(mBluetoothAdapter == null){
	  		Log.i("BRIVOTEC_BLE_DEMO", "Internal adapter has not been initialized. Are you sure you're using a BT-powered device?");
	  		throw new NullPointerException();
	    }
	  	// The enable request is made only when the adapter is off, and this method returns true
	  	// whatever the outcome of that request.
	  	if(!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();;
	    return true;
	}
	
	public boolean disable() throws NullPointerException{
	  	if(mBluetoothAdapter == null){
	  		Log.i("BRIVOTEC_BLE_DEMO", "Internal adapter has not been initialized. Are you sure you're using a BT-powered device?");
	  		throw new NullPointerException();
	    }
	  	// When the adapter is on, the result of disable() is passed back. When it is already off,
	  	// nothing is requested and true is returned.
	  	if(mBluetoothAdapter.isEnabled()) return mBluetoothAdapter.disable();;
	    return true;
	}
	
	/* Check if a scan is on progress */
	public boolean isScanning(){
	    return isScanning;
	}
	
	public boolean connect(BrivotecBLEDevice aDevice){
		// Each call closes the previous connection, then builds a new service and overwrites the
		// reference to the previous one, so disconnect and closeConnection act only on the latest connection.
		if(mBrivotecBluetoothLeService!=null)
			mBrivotecBluetoothLeService.closeConnection();
		mBrivotecBluetoothLeService =new BrivotecBluetoothLeService();
		// initialize runs before connect, so the new service holds the adapter and both listeners
		// when the connection starts. The boolean from the service's connect is returned
		// unchanged.
		mBrivotecBluetoothLeService.initialize(mBluetoothAdapter, mListener, brivotecBLEStatusListener);
		return mBrivotecBluetoothLeService.connect(aDevice);
	}
	
	public void disconnect(){
		// Both this method and closeConnection do nothing if connect has never been called.
		if(mBrivotecBluetoothLeService!=null)
			mBrivotecBluetoothLeService.disconnect();
	}
	public void closeConnection(){
		if(mBrivotecBluetoothLeService!=null)
			mBrivotecBluetoothLeService.closeConnection();
	}
	
	/**
	 * Requires connect to have been called first, since mBrivotecBluetoothLeService stays null until
	 * then; the same holds for every characteristic, MTU and discovery call below.
	 */
	public boolean writeBuffer(byte [] aBuff, BrivotecBLECharacteristic aCharacteristic){
		// Each characteristic method takes the platform characteristic out of its
		// BrivotecBLECharacteristic wrapper and returns the service's boolean as it is.
		return mBrivotecBluetoothLeService.writeToCharacteristic(aBuff, aCharacteristic.getCharacteristic());
	}
	public boolean readBuffer(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.readCharacteristic(aCharacteristic.getCharacteristic());
	}
	
	public boolean enableLocalNotifForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setLocalCharacteristicNotification(aCharacteristic.getCharacteristic(), true);
	}	
	
	public boolean disableLocalNotifForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setLocalCharacteristicNotification(aCharacteristic.getCharacteristic(), false);
	}
	
	public boolean enableNotifForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setCharacteristicNotification(aCharacteristic.getCharacteristic(), true);
	}
	
	public boolean disableNotifForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setCharacteristicNotification(aCharacteristic.getCharacteristic(), false);
	}
	
	public boolean enableIndForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setCharacteristicInd(aCharacteristic.getCharacteristic(), true);
	}
	
	public boolean disableIndForCharacteristic(BrivotecBLECharacteristic aCharacteristic){
		return mBrivotecBluetoothLeService.setCharacteristicInd(aCharacteristic.getCharacteristic(), false);
	}
	
	/**
	 * The requested size is passed through without any range check, so any limit on it is left to
	 * the service.
	 */
	public boolean setMTUForDevice(int aMTUSize){
			return mBrivotecBluetoothLeService.setMTUForDevice(aMTUSize);
	}
	
	public boolean discoverServices(){
		return mBrivotecBluetoothLeService.discoverServices();
	}		
	
	public boolean startScan(int aScanTime){
		return true;
	}
	
	public boolean stopScan(){
		return true;
	}
	
}
