package com.brivotec.carelbtlesdk.carelblediscover;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLECharacteristic;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEService;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.util.UUID;

public class BrivotecBluetoothLeService extends Service
{
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BrivotecBLEDevice mBrivotecBLEDevice; // Connected Brivotec BLE Device Object
	private final static String TAG = "BrivotecBluetoothLeService";
	private IBinder mBinder = new LocalBinder();
	private BrivotecBLEListener mListener = null;
	private int index=0;
	private volatile boolean connectMtuRequested = false; // true while the MTU request made on connect is outstanding
	private byte[] buffer = new byte[600];
	private BrivotecBLEStatusListener brivotecBLEStatusListener;

	public BrivotecBluetoothLeService() //Empty Constructor
	{
	}

	public class LocalBinder extends Binder //'Binder' class that is publicly available and extends the 'Binder' class. 'Binder' class implements 'IBinder'.
	{
		/**
		 * Only usable by clients in the same process, which receive the service instance itself.
		 */
		BrivotecBluetoothLeService getService() {
			return BrivotecBluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {//Returns our binder which is an instance of the Local Binder class.
		return mBinder;// now the client can access public methods in service by calling 'getService()'
	}


	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding closes the Gatt without telling the listener.
		BrivotecBluetoothLeService.this.closeConnection(); //Close BLE connection when service is unbound

		if(mHandler!=null)
			mHandler.removeCallbacks(connectionTimeout); // Remove the Connection Timeout Callbacks

		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback =
			new BluetoothGattCallback() {
				/*
					Connection status change call back
				*/
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { // Connection change call back
					if(brivotecBLEStatusListener != null)
						brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 ,"onConnectionStateChange => Status : "+status+" newState : "+newState+" Device : "+mBrivotecBLEDevice.getAddress().trim(), null);

					if (newState == BluetoothProfile.STATE_CONNECTED)//its in Connected state
					{
						if(brivotecBLEStatusListener != null)
							brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "Connected to device " + mBrivotecBLEDevice.getAddress().trim() ,null);

						mBrivotecBLEDevice.bind();
						if(mHandler!=null) {
							mHandler.removeCallbacks(connectionTimeout);
							// After 1 s on the main looper, API 21+ asks for a 300-byte MTU and
							// high priority, and service discovery then starts from onMtuChanged.
							// Older versions skip the MTU step and discover directly. The
							// connection timeout is cancelled just above, so nothing bounds the
							// MTU and discovery phases.
							mHandler.postDelayed(() -> { // Run in main thread
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									if (mBluetoothGatt != null) {
										connectMtuRequested = true;
										mBluetoothGatt.requestMtu(300);
										mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
									}
								} else {
									if (mBluetoothGatt != null) {
										mBluetoothGatt.discoverServices();
									}
								}
							}, 1000);
						}

					}
					else if(newState == BluetoothGatt.STATE_DISCONNECTED)//if its in disconnected state
					{
						if(mHandler!=null)
							mHandler.removeCallbacks(connectionTimeout);

						/*
						Status = 133 => GATT_ERROR => retry the connection a limited number of times
						*/

						if(status == 133 && (GATT_ERROR_RETRY < MAX_GATT_ERROR_RETRY))
						{
							GATT_ERROR_RETRY += 1;
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "Disconnected from device "
									+ mBrivotecBLEDevice.getAddress().trim() + " Now reconnect. Retry Count => "+GATT_ERROR_RETRY,null);
							reconnect(mBrivotecBLEDevice); // Reconnect Call to same device
						}
						else {
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "Disconnected from device " + mBrivotecBLEDevice.getAddress().trim() ,null);
							BrivotecBluetoothLeService.this.closeConnection();
							if(mListener!=null)// we are acknowledging that device is disconnected.
								mListener.onDeviceDisconnected(mBrivotecBLEDevice);
						}
					}
				}
					@Override
					public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
					{
						if(brivotecBLEStatusListener != null)
							brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "onMtuChanged", null);

						if(connectMtuRequested) // Only the MTU request made while connecting leads on to discovery
						{
							connectMtuRequested = false;
							// Discovery goes ahead with whatever MTU the peripheral granted. A failed
							// request closes the link and reports it as disconnected.
							if (status == BluetoothGatt.GATT_SUCCESS) {
								if(brivotecBLEStatusListener != null)
									brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "Changed MTU to "+mtu, null);
								if (mBluetoothGatt != null) {
									mBluetoothGatt.discoverServices();
								}
							}
							else
							{
								if(brivotecBLEStatusListener != null)
									brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4 , "Cannot change MTU of device " + mBrivotecBLEDevice.getAddress().trim() ,null);

								if(mHandler!=null)
									mHandler.removeCallbacks(connectionTimeout);
								BrivotecBluetoothLeService.this.closeConnection();
								
								//we are acknowledging that device is disconnected.
								if(mListener!=null)
									mListener.onDeviceDisconnected(mBrivotecBLEDevice);
							}
						}

					}
				/*
                   Service discovered callback
				*/
				@Override
				public void onServicesDiscovered(final BluetoothGatt gatt, int status) {// Service discovery call back

					if(brivotecBLEStatusListener != null)
						brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "onServicesDiscovered => Status : "+status, null);

					if(status == BluetoothGatt.GATT_SUCCESS) {
						// Check if Device Complies with Brivotec BLE Standards by comparing Service UUIDs and Characteristic UUDs with standard UUIDs
						boolean standardsComplyFlag = true, standardsComplyCharFlag = true;
						for (UUID uuid : BrivotecBLEConstants.BRIVOTEC_SERVICE_LIST) // Find whether the services exist
						{
							BluetoothGattService _bluetoothGattService = gatt.getService(uuid);
							standardsComplyFlag &= (_bluetoothGattService != null);

							// Device types 1 and 3 are checked against BRIVOTEC_CHARACTERISTIC_LIST
							// and all other types against BRIVOTEC_STD_CHARACTERISTIC_LIST.
							// Characteristics are checked only for services that were found, and a
							// missing service already fails standardsComplyFlag.
							if(_bluetoothGattService != null && brivotecBLEStatusListener != null &&
								 (brivotecBLEStatusListener.getBrivotecDeviceAccess().getDeviceType() == 1 ||
									brivotecBLEStatusListener.getBrivotecDeviceAccess().getDeviceType() == 3)) { // If service list exist,
								for (UUID charUUID : BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_LIST.get(uuid)) {
									BluetoothGattCharacteristic characteristic = _bluetoothGattService.getCharacteristic(charUUID);
									standardsComplyCharFlag &= (characteristic != null);
								}
							}
							else if(_bluetoothGattService != null) { // if connected with other devices
								for (UUID charUUID : BrivotecBLEConstants.BRIVOTEC_STD_CHARACTERISTIC_LIST.get(uuid)) {
									BluetoothGattCharacteristic characteristic = _bluetoothGattService.getCharacteristic(charUUID);
									standardsComplyCharFlag &= (characteristic != null);
								}
							}
						}
						if(standardsComplyFlag && standardsComplyCharFlag) // Services and Characteristic found
						{
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 , "Device is compatible with Brivotec Standards " + mBrivotecBLEDevice.getAddress().trim() ,null);
							// Every discovered service and characteristic is wrapped, not only the
							// required ones.
							for (BluetoothGattService gattService : gatt.getServices()) // Add all the Services to Brivotec BLE Device
							{
								BrivotecBLEService mBrivotecBLEService = new BrivotecBLEService(); // Wrap Bluetooth Gatt Service in Brivotec BLE Service Object
								mBrivotecBLEService.setGattService(gattService);
								for(BluetoothGattCharacteristic gattCharacteristic:gattService.getCharacteristics())// Add all the Characteristics to the Service
								{
									BrivotecBLECharacteristic mBrivotecBLECharacteristic = new BrivotecBLECharacteristic(); // Wrap Bluetooth Gatt Characteristic in Brivotec BLE Characteristic Object
									mBrivotecBLECharacteristic.setCharacteristic(gattCharacteristic);
									mBrivotecBLEService.addCharacteristic(mBrivotecBLECharacteristic);
								}
								mBrivotecBLEDevice.addService(mBrivotecBLEService);
							}

							if(mHandler!=null)
								mHandler.removeCallbacks(connectionTimeout);

							if(mListener!=null)
								mListener.onSupportedDeviceConnected(mBrivotecBLEDevice);

						}
						else // Device Does not comply with Brivotec Standards
						{
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4 , "Device is not compatible with Brivotec Standards " + mBrivotecBLEDevice.getAddress().trim() ,null);
							if(mHandler!=null)
								mHandler.removeCallbacks(connectionTimeout);
							BrivotecBluetoothLeService.this.closeConnection();

							//we are acknowledging that device is disconnected.
							if(mListener!=null)
								mListener.onDeviceDisconnected(mBrivotecBLEDevice);
						}
					}
					else
					{
						if(brivotecBLEStatusListener != null)
							brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4 , "Cannot discover services of Device " + mBrivotecBLEDevice.getAddress().trim() ,null);
						if(mHandler!=null)
							mHandler.removeCallbacks(connectionTimeout);
						BrivotecBluetoothLeService.this.closeConnection();
						
						//we are acknowledging that device is disconnected.
						if(mListener!=null)
							mListener.onDeviceDisconnected(mBrivotecBLEDevice);
					}

				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
				{
					Utils.addToFile("Characteristic Changed: " + BrivotecBLEUtils.bytesToHex(characteristic.getValue()));
					byte[] value = characteristic.getValue();
					if (value == null)
						return;
					// Notifications are collected into buffer until the parser reports a result.
					// If the chunk does not fit in what is left, earlier bytes are dropped and the
					// chunk starts a new frame. With index 580 and a 30-byte chunk, 30 > 600 -
					// 580, so index becomes 0. A chunk longer than 600 bytes is ignored.
					if (value.length > buffer.length - index)
					{
						// frame does not fit in the buffer, discard the partial reading
						index = 0;
						if (value.length > buffer.length)
							return;
					}
					System.arraycopy(value, 0, buffer, index, value.length);
					index+=value.length;
					
					// A first value of 1 means a complete frame and 3 means invalid data; any
					// other value keeps the bytes and waits for more.
					Pair parseResult = BrivotecBLEUtils.parse(buffer, index);
					 

					if((int)parseResult.first == 1) {

						try {
							// The whole 600-byte buffer is handed over, not only the first index
							// bytes, so bytes past the frame may still hold data from earlier
							// frames. index is reset whether or not the listener throws an
							// InterruptedException.
							mBrivotecBLEDevice.getmRWListener().onRXChanged(buffer);
							index=0;
						} catch (InterruptedException e) {
							index=0;
							e.printStackTrace();
						}
					} else if((int)parseResult.first == 3)
					{
						// wrong reading, reset index
						index = 0;
					}
				}

				@Override
				public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
					// Pass the read value to the device's read listener
					if (status == BluetoothGatt.GATT_SUCCESS) {
						try {
							mBrivotecBLEDevice.getmRListener().onCharacteristicRead(characteristic.getValue());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,int status)
				{
					try {
						if (status == BluetoothGatt.GATT_SUCCESS) { //if successful write of descriptor
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 1 ,"Descriptor write SUCCESS "+descriptor.getUuid().toString()+ " Device : "+mBrivotecBLEDevice.getAddress().trim(),  null);
						} else {
							if(brivotecBLEStatusListener != null)
								brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4 ,"Descriptor write FAILED "+descriptor.getUuid().toString()+ " Device : "+mBrivotecBLEDevice.getAddress().trim(), null);
						}
					}
					catch (Exception e)
					{
						if(brivotecBLEStatusListener != null)
							brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4 ,"Descriptor write FAILED Device : "+mBrivotecBLEDevice.getAddress().trim(), e);
					}
				}
			};
	private Handler mHandler = null;
	private int CONNECTION_TIMEOUT =30; // 30 secs => Connection Timeout
	/**
	 * Fires only if no connect, failure or discovery result cancelled it first. It closes the Gatt
	 * and reports the device as disconnected.
	 */
	private Runnable connectionTimeout = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "Connection Timeout");
			if(mHandler!=null)
				mHandler.removeCallbacks(connectionTimeout);
			closeConnection();
			if(mListener!=null)
				mListener.onDeviceDisconnected(mBrivotecBLEDevice);
		}
	};
	private int GATT_ERROR_RETRY = 0; // Retry count for reconnecting after a GATT error
	private final int MAX_GATT_ERROR_RETRY = 5; // Maximum reconnect attempts after a GATT error

	/**
	 * Gets a reference to the Bluetooth adapter, and to the listener for bluetooth events
	 * @return Return true if initialization is successful.
	 */
	public boolean initialize(BluetoothAdapter bluetoothAdapter, BrivotecBLEListener brivotecBLEListener, BrivotecBLEStatusListener brivotecBLEStatusListener) {
		// Timeouts and the delayed MTU request run on the main looper. Before this call mHandler
		// is null, timeouts are never armed, and a connection never gets past the connected state.
		mHandler = new Handler(Looper.getMainLooper());

		mBluetoothAdapter = bluetoothAdapter;

		mListener = brivotecBLEListener;
		this.brivotecBLEStatusListener = brivotecBLEStatusListener;
		return true;
	}

	/**
	 * Connects to the Brivotec bluetooth device and returns connection status to listener
	 *
	 * @param device - Brivotec BLE Device to be connected to
	 * @return true if Bluetooth adapter is available, device is not null and the connection was initiated
	 */
	public synchronized boolean connect(final BrivotecBLEDevice device)
	{
		GATT_ERROR_RETRY = 0; // Reset the retry count
		return reconnect(device);
	}

	/*
            Reconnecting to device or reinitiation of connection
		*/
	public synchronized boolean reconnect(final BrivotecBLEDevice device)
	{
		if (mBluetoothAdapter == null || device == null )
		{
			if(mHandler!=null)
				mHandler.removeCallbacks(connectionTimeout);

			if(mListener!=null)
				mListener.onDeviceDisconnected(mBrivotecBLEDevice);

			return false;
		}


		// Same device with a live Gatt: reconnect through the existing object instead of creating
		// a new one, and arm a fresh 30 s timeout.
		if(mBrivotecBLEDevice!=null && device.equals(mBrivotecBLEDevice) && mBluetoothGatt != null)//If device is same as the connected device
		{
			// Restart Connection Timeout
			if (mHandler != null)
				mHandler.postDelayed(connectionTimeout, CONNECTION_TIMEOUT * 1000); //Connection Timeout

			return mBluetoothGatt.connect();
		}


		// Any previous Gatt is released before a new one is opened, so only one connection is held
		// at a time.
		closeConnection(); // Close any existing connection if any

		final BluetoothDevice bDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
		if (bDevice == null)
		{
			if(mHandler!=null)
				mHandler.removeCallbacks(connectionTimeout);

			if(mListener!=null)
				mListener.onDeviceDisconnected(mBrivotecBLEDevice);

			return false;
		}
		// The timeout is armed before connectGatt so a connect that never calls back is still
		// closed after CONNECTION_TIMEOUT * 1000 = 30000 ms.
		if (mHandler != null)
			mHandler.postDelayed(connectionTimeout, CONNECTION_TIMEOUT * 1000); //Connection Timeout

		// The Gatt callbacks read mBrivotecBLEDevice, so it must point at the new device before they
		// run.
		mBrivotecBLEDevice = device; // Assign the connected device object as the Brivotec BLE Device
		mBluetoothGatt = bDevice.connectGatt(this, false, mGattCallback);// Connect to Device and Register callback

		return true;
	}

	/**
	 * Disconnects an existing connection.
	 * The disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// The device is unbound before the disconnect request. The link is closed and the listener
		// told only when the disconnected state arrives in onConnectionStateChange.
		if(mBrivotecBLEDevice!=null)
			mBrivotecBLEDevice.unbind();
		mBluetoothGatt.disconnect();

	}

	/**
	 * After using a given BLE device, the app must call this method
	 * to ensure resources are released properly.
	 */
	public void closeConnection() {
		try {
			if (this.mBluetoothGatt != null) {
				this.mBluetoothGatt.close();
				// Cleared so that later read, write and notification calls return false instead of
				// using a closed Gatt. No listener is notified here.
				this.mBluetoothGatt = null;
			}
		} catch (Exception e)
		{
			if(brivotecBLEStatusListener != null)
				brivotecBLEStatusListener.debugLog("BRIVOTEC_BLE_DEMO", 4,"closeConnection => ",e);
		}
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to read from.
	 * @return If a read was initiated successfully
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) { // check if Bluetooth is available and is enabled
			return false;
		}
		return mBluetoothGatt.readCharacteristic(characteristic);
	}


	public boolean setCharacteristicNotification(BluetoothGattCharacteristic cha, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattDescriptor descriptor = cha.getDescriptor(BrivotecBLEConstants.CLIENT_CHARACTERISTIC_CONFIG);

		if (enabled) {
			// Writes the client configuration descriptor on the remote device. The result arrives
			// in onDescriptorWrite. Android runs one GATT operation at a time, so callers must
			// wait for it before starting another.
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);//value to set
		}
		else
		{
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);//value to set
		}


		return mBluetoothGatt.writeDescriptor(descriptor);//initiate write request
	}

	public boolean setCharacteristicInd(BluetoothGattCharacteristic cha, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return false;
		}
		BluetoothGattDescriptor descriptor = cha.getDescriptor(BrivotecBLEConstants.CLIENT_CHARACTERISTIC_CONFIG);

		if (enabled) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);//value to set
		}
		else
		{
			// The disable value is the same for notifications and indications, so this clears
			// indications as well.
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);//value to set
		}


		return mBluetoothGatt.writeDescriptor(descriptor);//initiate write request

	}
	/**
	 * Request notification on a given {@code BluetoothGattCharacteristic}.
	 * @param enabled If true, enable notification.  False otherwise.
	 */
	public boolean setLocalCharacteristicNotification(final BluetoothGattCharacteristic characteristic,
										   boolean enabled)   
	{
		// Write type 1 is WRITE_TYPE_NO_RESPONSE. This method only enables local delivery to
		// onCharacteristicChanged; the remote descriptor must still be written with
		// setCharacteristicNotification or setCharacteristicInd.
		characteristic.setWriteType(1);
		if (mBluetoothGatt != null) {//if bluetoothGatt not null

			return mBluetoothGatt.setCharacteristicNotification(characteristic, enabled); // set notification
		}
		return false;

	}


	/**
	 * Write to given BLE Characteristic
	 * @param msg Message to be written
	 * @param mBluetoothGattCharacteristic Brivotec BLE Characteristic to be written to
	 * @return true is writeCharacteristic is returning true
	 */
	public boolean writeToCharacteristic(byte msg[], BluetoothGattCharacteristic mBluetoothGattCharacteristic)
	{
		if (mBluetoothGatt == null)
		{
			return false;
		} else
		{
			// The value is stored on the shared characteristic object, so a second write started
			// before the first completes replaces it.
			mBluetoothGattCharacteristic.setValue(msg);
			return mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
		}
	}

	public boolean setMTUForDevice(int MTU) {
        if (mBluetoothGatt != null) {//if bluetoothGatt not null
		    return mBluetoothGatt.requestMtu(MTU);
        }
        return false;
	}

	/**
	 * Discover services of connected Bluetooth device
	 * @return Returns false if bluetoothGatt is null
	 */
	public boolean discoverServices()
	{
		if (mBluetoothGatt != null) {//if bluetoothGatt not null
			return mBluetoothGatt.discoverServices();// start service discovery
		}
		return false;
	}
}
