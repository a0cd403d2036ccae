/*
 * Models one BLE peripheral and runs request/answer exchanges with it through GATT characteristics
 * that a manager object writes, reads and subscribes to. Modbus-style requests are built by a
 * utility class and written to the TX characteristic of the first service. The answer comes back
 * through the RW listener, which stores it and wakes the waiting thread. Password, key and beacon
 * settings use characteristics of the second service instead, and feedback arrives through a queue
 * filled by the read listener. Higher-level macros combine these exchanges to read log headers,
 * gather log data chunk by chunk, switch the device into its bootloader and stream firmware. A set
 * of locks and semaphores keeps one exchange in flight at a time and guards the shared answer,
 * queue and log buffer.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLERWListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEReadListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEUtils;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Triple;

/**
 * The request methods return a Pair whose first element is a numeric result code. The
 * request/answer paths use 9 when no answer arrives within the timeout. Success/failure pairs such
 * as 11/12, 31/32 or 711/712 belong to each specific command, so callers must compare against the
 * codes of the method they called.
 */
public class BrivotecBLEDevice  {

	/**
	 * The platform device object for the peripheral. getAddress, getName, bind, unbind, connect
	 * and the timeout log messages all dereference it, so setDevice must be called before any of
	 * them.
	 */
	private  BluetoothDevice device;
	/**
	 * Performs the actual GATT writes, reads and notification changes. Several methods check it
	 * for null and return a failure code instead of calling it.
	 */
	private BrivotecBLEManager mManager;
	/**
	 * Holds the latest payload delivered by the RW listener. sendReceiveMessage sets it to null
	 * before each request and reads it afterwards. Every access is made while holding mutex.
	 */
	private  byte[] my_answer = null;
	/**
	 * Monitor used only for wait/notify between the RW listener thread and sendReceiveMessage; it
	 * carries no data.
	 */
	private  Object lock = new Object();
	/**
	 * Set to 1 by the constructor; this class only reads and writes it through getStatus and
	 * setStatus.
	 */
	private int status;
	
	/**
	 * Callback the manager uses to deliver RX notifications. It is the only place that puts a
	 * non-null value into my_answer, so without it sendReceiveMessage can only time out.
	 */
	private BrivotecBLERWListener mRWListener = new BrivotecBLERWListener(){

		@Override
		public void onRXChanged(byte[] answer) throws InterruptedException {
				acquireMutex();
				my_answer = answer;
				releaseMutex();
				// The notify comes after the answer is stored and sits inside synchronized(lock),
				// as Java requires. sendReceiveMessage holds lock while it checks my_answer. So
				// this block cannot run between that check and the wait, and the wake-up is not
				// lost.
				synchronized(lock){
					lock.notify();
				}
		}
	};
	
	/**
	 * Callback for characteristic read results. It queues each value for sendReadMessage, which is
	 * the only consumer.
	 */
	private BrivotecBLEReadListener mRListener = new BrivotecBLEReadListener(){

		@Override
		public void onCharacteristicRead(byte[] answer) throws InterruptedException {
			// Answers are appended in arrival order and sendReadMessage removes index 0, so the
			// oldest unread answer is taken first.
			acquireReadMutex();
			readAnswers.add(answer);
			releaseReadMutex();
		}
		
	};
	/**
	 * GATT services keyed by UUID. Characteristic lookups chain through get(...) on this map, so
	 * the service a method needs must have been added first.
	 */
	private HashMap<UUID,BrivotecBLEService> map = new HashMap<>();
	
	   /**
	    * Guards my_answer. It is taken both by the listener thread and by the thread waiting in
	    * sendReceiveMessage.
	    */
	   private ReentrantLock mutex = new ReentrantLock();
	   /**
	    * One permit, unfair. Each public or private request method takes it for its whole
	    * exchange, so only one request is in flight on this device at a time. This matters because
	    * all of them share my_answer.
	    */
	   private Semaphore fun_mutex = new Semaphore(1,false);
	   /**
	    * Fair semaphore guarding log_buffer and log_buffer_offset, which read14 fills and the log
	    * macros copy out of.
	    */
	   private Semaphore log_mutex = new Semaphore(1,true);
	   /**
	    * Taken by read14 right after fun_mutex and released before it. That order must be kept to
	    * avoid lock-order inversion if other code takes both.
	    */
	   private Semaphore fun_log_mutex = new Semaphore(1,false);
	   /**
	    * Fair semaphore guarding readAnswers between the read listener and sendReadMessage.
	    */
	   private Semaphore read_mutex = new Semaphore(1,true);
	   
	   /**
	    * Staging area that read14 copies each file-record payload into, starting at
	    * log_buffer_offset. The macros then copy the bytes out from index 0.
	    */
	   private byte[] log_buffer;
	   /**
	    * Index where read14 writes its next payload. read14 advances it by the payload length, and
	    * the macros either step it back byte by byte while copying or restore a saved value.
	    */
	   private int    log_buffer_offset;
	   
	   /**
	    * FIFO of characteristic read results awaiting sendReadMessage.
	    */
	   private ArrayList<byte[]> readAnswers = new ArrayList<>();
	
	/**
	 * The log buffer starts at 400 bytes, which caps how much read14 can stage before a copy-out
	 * resets the offset.
	 */
	public BrivotecBLEDevice(){
		status = 1;
		log_buffer = new byte[400];
		log_buffer_offset = 0;
	}
	
    public void setBrivotecBLEManager(BrivotecBLEManager manager){
      this.mManager = manager;
	}

	private HashMap<UUID,BrivotecBLEService> getServiceList(){
		return map;
	}
	
	/**
	 * The first service registered for a UUID wins; a later one with the same UUID is ignored.
	 * aService must wrap a non-null GATT service, since its UUID is read twice.
	 */
	public void addService(BrivotecBLEService aService){
		if (!map.containsKey(aService.getGattService().getUuid())){
			map.put(aService.getGattService().getUuid(),aService);
		}
	}
	
	public void setDevice(BluetoothDevice device){
		this.device = device;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
    /**
     * The manager needs this listener to route RX notifications to this device; see mRWListener.
     */
    public BrivotecBLERWListener getmRWListener(){
    	return mRWListener;
    }
    
    /**
     * Replaces the staging buffer with a new zeroed 200-byte array and resets the offset to 0.
     * getPartialLogFile calls it before returning a failure.
     */
    private void clearLogBuffer(){
	   log_buffer = new byte[200];
	   log_buffer_offset = 0;
    }
				
    /**
     * Removes any bond, then polls the bond state every 100 ms until it is BOND_NONE or timeout
     * milliseconds have passed. Only then does it ask the manager to connect. With timeout 1000
     * that is roughly ten polls. It returns false if the bond is still present or no manager is
     * set.
     */
    public boolean connect(int timeout){

    	 /* Force removal of any existing bond before connecting. */  
    	try {
    		// removeBond is reached by reflection. Any exception, including the method being
    		// absent, is only logged, and the wait below still runs.
    		BluetoothDevice.class.getMethod("removeBond", (Class[]) null).invoke (this.device, (Object[]) null);
		} catch (Exception e) {
			Log.e ("BRIVOTEC_BLE_DEMO", e.getMessage () );
		}
   	
    	long startMillis = System.currentTimeMillis();
    	/* Wait for the bond to be removed */
    	while (this.device.getBondState() != BluetoothDevice.BOND_NONE)
    	{
    		long currentMillis = System.currentTimeMillis();
    		try {
    			Thread.sleep(100);
    		}
    		catch (java.lang.InterruptedException e) {
    		}
    		// The time is taken before the sleep, so the loop can overrun the timeout by up to one
    		// 100 ms sleep.
    		if (currentMillis >= startMillis + timeout)
    		{ 
    			break; 
    		}
    	}
    	// The bond state is checked again after the loop, so a bond that is removed only during
    	// the final sleep still lets the connection proceed.
    	if (this.device.getBondState () == BluetoothDevice.BOND_NONE && mManager != null)
    	{
    		return mManager.connect(this);
    	}
    	return false;    		
    }
    
    /**
     * RX notifications are turned off only when the first service is known, which avoids
     * dereferencing a missing service. The manager is then asked to disconnect.
     */
    public void disconnect(){
    	
    	if (this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1) != null){
    		disableRemoteRXNotif();
    		disableLocalRXNotif();
    	}
    	 if (mManager != null){
    		mManager.disconnect();
    	 }
    }
    
    public void closeConnection(){
    	if (mManager != null ){
    		mManager.closeConnection();
    	}
    }
    
    /**
     * Requires the first service and its RX characteristic in the map, because the lookup chain
     * dereferences each step. Returns the manager's result, or false without a manager.
     */
    public boolean enableRemoteRXNotif(){
    	if (mManager != null){
    		return mManager.enableNotifForCharacteristic(this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX));
    	}
    	return false;
    }
    /**
     * Counterpart of enableRemoteRXNotif for the same RX characteristic; it has the same map
     * preconditions.
     */
    public boolean disableRemoteRXNotif(){
    	if (mManager != null){
    		return mManager.disableNotifForCharacteristic(this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX));
    	}
    	return false;
    }
    
    /**
     * Same RX characteristic as the remote variant, but delegates to the manager's local
     * notification call; returns false without a manager.
     */
    public boolean enableLocalRXNotif(){
    	if (mManager != null){
    		return mManager.enableLocalNotifForCharacteristic(this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX));
    	}
    	return false;
    }
    /**
     * Undoes enableLocalRXNotif through the manager; it is also called by disconnect.
     */
    public boolean disableLocalRXNotif(){
    	if (mManager != null){
    		return mManager.disableLocalNotifForCharacteristic(this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX));
    	}
    	return false;
    }
    /**
     * createBond only starts bonding on Android and returns at once. Completion has to be observed
     * through the bond state, as connect does.
     */
    public void bind(){
    	this.device.createBond();
    }
    
    /**
     * Same reflective removeBond call as connect, but without waiting for the bond state to
     * change.
     */
    public void unbind(){
    	try {
    		BluetoothDevice.class.getMethod("removeBond", (Class[]) null).invoke (this.device, (Object[]) null);
		} catch (Exception e) {
			Log.e ("BRIVOTEC_BLE_DEMO", e.getMessage () );
		}
    }
    
    /**
     * The address is trimmed before it is returned, so callers comparing addresses get no
     * surrounding whitespace.
     */
    public String getAddress(){
    	return this.device.getAddress().trim();
    }
    
    public String getName(){
    	return this.device.getName();
    }
    
    /**
     * Writes the name, formatted by the utility class, to the set-name characteristic of the
     * second service. It returns 300 when the manager accepts the write and 301 when the write
     * fails or no manager is set. No answer is awaited.
     */
    public Pair<Integer,Void> setName(String name){
    	
        if (mManager != null){
		 	if (mManager.writeBuffer(BrivotecBLEUtils.formatName(name), this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME))){
		 		return new Pair<Integer,Void>(300,null); // Send request OK
		 	}else
		 	{
		 		return new Pair<Integer,Void>(301,null); // Send request NOK
		 	}
		}
		else
		{
			return new Pair<Integer,Void>(301,null);
		}			    		
    }
    
    /**
     * Writes the password bytes (platform default charset) to the write-password characteristic.
     * It then reads the OK-password characteristic through sendReadMessage. The first byte of the
     * feedback decides the code: 1 gives 1040 and anything else 1041. No feedback within the
     * timeout gives 9.
     */
    public Pair<Integer,Void> setPassword(String password,long timeout) throws InterruptedException{
    	
    	BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD);

	    // A missing write characteristic is reported with the same code as a wrong password.
	    if (characteristic == null) return new Pair<Integer,Void>(1041,null);// characteristic control failed in setpassword
	    /* Try to read the feedback characteristic */
	    byte[] result = null;
	    // fun_mutex is held across the whole write-then-read exchange. sendReadMessage catches
	    // InterruptedException itself, so an interrupt there does not skip the release below.
	    acquireFunMutex();
	    result = sendReadMessage (this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD), 
	    		this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD), 
	    		password.getBytes(),timeout);
	    releaseFunMutex();
	    if (result == null)  
	    { 
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			return new Pair<Integer,Void>(9,null);
		}
	    if (result[0] == 1){
	    	return new Pair<Integer,Void> (1040,null); //'Password OK'
	    }else
	    {
	    	return new Pair<Integer,Void>(1041,null); //'Wrong Password'
	    }
    }
    
    /**
     * Same write-then-read-feedback pattern as setPassword, on the new-password characteristics.
     * It returns 1050 when the first feedback byte is 1, 1051 otherwise or when the characteristic
     * is missing, and 9 on timeout.
     */
    public Pair<Integer,Void> setNewPassword(String new_password,long timeout) throws InterruptedException{
    	
    	BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD);

 	    if (characteristic == null) return new Pair<Integer,Void>(1051,null);//characteristic control failed in setNewpassword
 	    byte[] result = null;

 	    acquireFunMutex();
 	    result = sendReadMessage (this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD), 
 	                                                              this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD), 
 	                                                              new_password.getBytes(),timeout);
 	    releaseFunMutex();
	    if (result == null)  
	    { 
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			return new Pair<Integer,Void>(9,null);
		}
	    if (result[0] == 1){
	    	return new Pair<Integer,Void>(1050,null); //'Password OK'
	    }else
	    {
	    	return new Pair<Integer,Void>(1051,null); //'Wrong Password'
	    }
    }
    
    /**
     * Sends the low 48 bits of instance as six big-endian bytes to the instance characteristic of
     * the second service. It returns 1070 when the manager accepts the write and 1071 on failure
     * or a missing characteristic.
     */
    public Pair<Integer,Void> setInstance(Long instance){
    	
    	BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE);

 	    if (characteristic == null) return new Pair<Integer,Void>(1071,null);//characteristic control failed in setInstance
 	    
 	    // Example: instance 0x0102030405 is split as 00 01 02 03 04 05. Bits above bit 47 are
 	    // dropped by the byte casts.
 	    byte[] inst = new byte[6];
 	    inst[0] = (byte) (instance >> 40);
 	    inst[1] = (byte) (instance >> 32);
 	    inst[2] = (byte) (instance >> 24);
 	    inst[3] = (byte) (instance >> 16);
 	    inst[4] = (byte) (instance >>  8);
 	    inst[5] = (byte) (instance >>  0);

	    if (mManager.writeBuffer(inst,this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE))){
	    	return new Pair<Integer,Void>(1070,null); //'Instance written'
	    }else
	    {
	    	return new Pair<Integer,Void>(1071,null); //'Error in write Instance'
	    }
    }
    
    /**
     * Packs the low 16 bits of major and of minor, each big-endian, into four bytes. Example:
     * major 1 and minor 258 give 00 01 01 02. It returns 1070 when written and 1071 on a failed
     * write or missing characteristic.
     */
    public Pair<Integer,Void> setMajorMinor(Long major,Long minor){
    	
    	BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN);

 	    if (characteristic == null) return new Pair<Integer,Void>(1071,null);//characteristic control failed in setMajminor
 	    
 	    byte[] inst = new byte[4];
 	    inst[0] = (byte) (major >>  8);
 	    inst[1] = (byte) (major >>  0); 
 	    inst[2] = (byte) (minor >>  8);
 	    inst[3] = (byte) (minor >>  0);

	    if (mManager.writeBuffer(inst,this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN))){
	    	return new Pair<Integer,Void>(1070,null); //'Major/Minor written'
	    }else
	    {
	    	return new Pair<Integer,Void>(1071,null); //'Error in write Major/Minor'
	    }
    }

    /**
     * Accepts only a non-null array of exactly 10 bytes and writes it unchanged. Any other input
     * returns 1071 before anything is sent.
     */
    public Pair<Integer,Void> setNameSpace(byte[] Namespace){

    	BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE);

		if (characteristic == null) return new Pair<Integer,Void>(1071,null);//characteristic control failed in setNameSpace


		if (Namespace == null) return new Pair<Integer,Void>(1071,null);
		if (Namespace.length != 10) return new Pair<Integer,Void>(1071,null);

		if (mManager.writeBuffer(Namespace,this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE))){
			return new Pair<Integer,Void>(1070,null); //'Namespace written'
		}else
		{
			return new Pair<Integer,Void>(1071,null); //'Error in write Namespace'
		}
	}
    
    /**
     * Converts the hex string with Utils.hexToBytes and writes the resulting bytes; this method
     * applies no length check. It returns 1070 when written and 1071 otherwise.
     */
    public Pair<Integer,Void> setNameProxUuid(String UUID){

		BrivotecBLECharacteristic characteristic = this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID);

		if (characteristic == null) return new Pair<Integer,Void>(1071,null);//characteristic control failed in setProxyUID


        if (mManager.writeBuffer(Utils.hexToBytes(UUID),this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID))){
        	return new Pair<Integer,Void>(1070,null); //'Proximity UID written'
        }else
        {
	    	return new Pair<Integer,Void>(1071,null); //'Error in write Proximity UID'
        }
    }

    
    /**
     * Turns the access object into a key through the constants class and runs the key exchange
     * with a fixed 1000 ms timeout.
     */
    public Pair<Integer,Void> enableOperations(BrivotecDeviceAccess brivotecDeviceAccess){
    	return enableOperations(BrivotecBLEConstants.getAccessToken(brivotecDeviceAccess),1000);
    }

    /**
     * Writes the key to the local-key characteristic and reads the feedback-key characteristic. It
     * returns 1000 when the first feedback byte is 1, 1001 for any other byte, and 9 when no
     * feedback arrives.
     */
    private Pair<Integer,Void> enableOperations(byte[] key, int timeout){
    	byte[] result = null;
    	result = sendReadMessage (this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY), 
                							this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY), 
                							key,timeout);
        if (result == null)  
    	{ 
    	 	Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
    	 	return new Pair<Integer,Void>(9,null);
    	}
        if (result[0] == 1){
     	 	return new Pair<Integer,Void>(1000,null); //Success
     	}else
     	{
     		return new Pair<Integer,Void>(1001,null); //'Wrong key'
     	}    	
    }

    /**
     * Clears the read queue, writes message to characteristic in, waits 100 ms, then asks the
     * manager to read characteristic out. It then polls the queue every 100 ms for up to timeout
     * ms and returns the first queued answer, or null. An interrupt restores the thread's
     * interrupt flag and returns whatever was found so far.
     */
    private  byte[] sendReadMessage(BrivotecBLECharacteristic in, BrivotecBLECharacteristic out, byte[] message, long timeout){
    	byte[] answer = null;
    	try{
    		acquireReadMutex();
    			// Clearing before the write keeps a leftover answer from an earlier read from
    			// being taken as this exchange's feedback.
    			readAnswers.clear();
    		releaseReadMutex();
    		
    		mManager.writeBuffer(message, in);
    		
    		// A fixed 100 ms gap between the write and the read request. It is not counted against
    		// timeout, which starts after the read is issued.
    		Thread.sleep(100);
    		
    		mManager.readBuffer(out);
    		
    		long my_time = System.currentTimeMillis();	
    		// The time is taken before each 100 ms sleep. With timeout 1000 this gives about
    		// eleven checks. With timeout 0 the queue is checked once, then once more after a
    		// single sleep.
    		do{
    				acquireReadMutex();
    					if (readAnswers.size()>0) answer = readAnswers.remove(0);
    				releaseReadMutex();
    				if (answer != null) break;
	   				long ts = System.currentTimeMillis();
	
	   				Thread.sleep(100);
	    			if (ts >= my_time + timeout) break;
    		}while (true);
    	}catch (InterruptedException e){
    		// keep the interrupt status for the caller
    		Thread.currentThread().interrupt();
    	}
    	
    	return answer;
    	
    }
    
    /* [CMD 01] Read coil status */
    public Pair<Integer,byte[]> read01(int Start_Addr,int No_holding,long timeout)throws InterruptedException{
    	
    	// fun_mutex is taken before anything else. Each exit path below releases it before
    	// returning or throwing, so the next request is not blocked.
    	acquireFunMutex();
    	
    	byte[] answer = null;
    	byte[] my_Start_Addr = new byte[2];
		byte[] my_No_holding = new byte[2];
		
		/* data to be used in request message has to be in big endian */
		my_Start_Addr[1] = (byte)((Start_Addr)&0xFF);
		// Together with the low byte stored just before, Start_Addr is split big-endian. Example:
		// 10000 = 0x2710 gives 27 10. Values above 0xFFFF lose their upper bits. No_holding is
		// split the same way.
		my_Start_Addr[0] = (byte)((Start_Addr >> 8)&0xFF);
					
		my_No_holding[1] = (byte)((No_holding)&0xFF);
		my_No_holding[0] = (byte)((No_holding >> 8)&0xFF);
		
		byte sequence = 1;
		
		// The formatter receives the two-byte address, the two-byte count and a sequence byte. The
		// resulting frame is what goes out on the TX characteristic.
		byte[] my_msg = BrivotecBLEUtils.formatModbusRead01(my_Start_Addr, my_No_holding,sequence);
		
		// Frames over 20 bytes are refused. The mutex is released first so the
		// IllegalArgumentException does not leave later calls blocked.
		if (my_msg.length > 20){
			releaseFunMutex();
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		// Blocks until the RX listener delivers an answer or the timeout expires; null covers both
		// a failed write and no answer.
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// The parser yields a success flag and the data part. The mutex is released after parsing,
		// and the codes are 11 for success and 12 for a parse failure.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseReadCoilStatus(answer);
		releaseFunMutex();
				
		if(!result.first) return new Pair<Integer,byte[]>(12,null); //modbus read failed
		return new Pair<Integer,byte[]>(11,result.second); //modbus read ok
    }
    
    /* [CMD 03] Read holding registers */
    public Pair<Integer,byte[]> read03(int Start_Addr,int No_holding,long timeout)throws InterruptedException{
    	
    	// Same flow as read01, but with the holding-register formatter and parser. It returns 31
    	// with the data, 32 on a parse failure and 9 on timeout.
    	acquireFunMutex();
    	
    	byte[] answer = null;
    	byte[] my_Start_Addr = new byte[2];
		byte[] my_No_holding = new byte[2];
		
		/* data to be used in request message has to be in big endian */
		my_Start_Addr[1] = (byte)((Start_Addr)&0xFF);
		// Big-endian split, as in read01: address 10034 = 0x2732 gives 27 32.
		my_Start_Addr[0] = (byte)((Start_Addr >> 8)&0xFF);
					
		my_No_holding[1] = (byte)((No_holding)&0xFF);
		my_No_holding[0] = (byte)((No_holding >> 8)&0xFF);
		
		byte sequence = 3;
		
		byte[] my_msg = BrivotecBLEUtils.formatModbusRead03(my_Start_Addr, my_No_holding, sequence);
		
		if (my_msg.length > 20){
			releaseFunMutex();
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// getPjversion and getRTCFail depend on code 31 and on the data array holding the register
		// bytes in order.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseReadHoldingRegister(answer);
		releaseFunMutex();
				
		if(!result.first) return new Pair<Integer,byte[]>(32,null); //modbus read failed
		return new Pair<Integer,byte[]>(31,result.second); //modbus read ok
    }
    
    /* [CMD 04] Read input register */
    public Pair<Integer,byte[]> read04(int Start_Addr,int No_di,long timeout) throws InterruptedException{
		
    	// Same flow as read01 with the input-register formatter and parser. It returns 41 on
    	// success, 42 on a parse failure and 9 on timeout.
    	acquireFunMutex();
    	
		byte[] answer = null;
    	byte[] my_Start_Addr = new byte[2];
		byte[] my_No_di = new byte[2];
		byte sequence = 4;
		
		/* data to be used in request message has to be in big endian */
		my_Start_Addr[1] = (byte)((Start_Addr)&0xFF);
		my_Start_Addr[0] = (byte)((Start_Addr >> 8)&0xFF);
					
		my_No_di[1] = (byte)((No_di)&0xFF);
		// The count goes out high byte first, like the address; 300 = 0x012C gives 01 2C.
		my_No_di[0] = (byte)((No_di >> 8)&0xFF);
		
		byte[] my_msg = BrivotecBLEUtils.formatModbusRead04(my_Start_Addr, my_No_di,sequence);
		
		if (my_msg.length > 20){
			releaseFunMutex();
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseReadInputRegister(answer);
		releaseFunMutex();
				
		if(!result.first) return new Pair<Integer,byte[]>(42,null); //modbus read failed
		return new Pair<Integer,byte[]>(41,result.second); //modbus read ok
    }
    
    /* [CMD 16] Write N holding register */
    public Pair<Integer,byte[]> write16(int Start_Addr,byte[] data,int timeout) throws InterruptedException{
		
    	// Writes data starting at Start_Addr and checks the register count echoed back by the
    	// device.
    	acquireFunMutex();
    	
		byte[] answer = null;
		byte[] my_Start_Addr = new byte[2];
		
		/* data to be used in request message has to be in big endian */
		my_Start_Addr[1] = (byte)((Start_Addr)&0xFF);
		my_Start_Addr[0] = (byte)((Start_Addr >> 8)&0xFF);
		
		byte sequence = 16;
		
		// data goes to the formatter as is; any padding to whole registers is up to the formatter.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite16(my_Start_Addr, data,sequence);
		
		// The limit checked here is 89 bytes of frame, although the exception text mentions 20.
		if (my_msg.length > 89){
			releaseFunMutex();
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// A parse failure returns 162 and a timeout 9. Otherwise the echoed count is checked
		// below.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWriteMultipleRegisters(answer);
		releaseFunMutex();
				
		if(!result.first) return new Pair<Integer,byte[]>(162,null); //modbus write failed
		// The first two bytes of the parsed data are read as a signed big-endian short holding the
		// register count the device reports.
		int num_reg_received = ByteBuffer.wrap(result.second).getShort();
		int num_reg_written = 0;
		// The expected count is data.length/2 rounded up. Example: 5 bytes give 3 registers and 4
		// bytes give 2. Only an exact match returns 161 with the raw echo.
		if ((data.length % 2) > 0){
			num_reg_written = (data.length/2) + 1;
		}else
		{
			num_reg_written = (data.length/2);
		}
		if (num_reg_received == num_reg_written){
			return new Pair<Integer,byte[]>(161,result.second); //modbus write ok
		}else
		{
			return new Pair<Integer,byte[]>(162,null); //modbus write failed
		}
	}
	
	/* [CMD 05] Write 1 coil */
	public Pair<Integer,byte[]> write05(int Start_Addr,boolean status,int timeout) throws InterruptedException{
		
		// Writes a single coil and compares the value echoed by the device with what was sent.
		acquireFunMutex();
    	
		byte[] answer = null;
		byte[] my_Start_Addr = new byte[2];
		byte[] value = new byte[2]; // 1 bit written -> 1 register written 
		/* data to be used in request message has to be in big endian */
		my_Start_Addr[1] = (byte)((Start_Addr)&0xFF);
		my_Start_Addr[0] = (byte)((Start_Addr >> 8)&0xFF);
		
		// Modbus encodes coil on as FF 00 and off as 00 00 in the value field.
		if (status) { value[0] = (byte)0xFF; value[1] = (byte)0x00;}
		else        { value[0] = (byte)0x00; value[1] = (byte)0x00;}
		
		byte sequence = 5;
		
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite05(my_Start_Addr, value,sequence);
		
		if (my_msg.length > 89){
			releaseFunMutex();
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// The reply is parsed with the same parser as write16. The bytes compared below are the
		// first two of its data part.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWriteMultipleRegisters(answer);
		releaseFunMutex();
				
		if(!result.first) return new Pair<Integer,byte[]>(52,null); //modbus write failed
		
    	int ack = 0x0000;
		
		/* the echoed value is read back as a signed short */
		if      (status == true)  ack = (short)0xFF00;
		else if (status == false) ack = 0x0000;
		
		// Example: an echo of FF 00 reads as -256, and ack was set to (short)0xFF00 = -256, so 51
		// is returned. Any other echo returns 52.
		if (ByteBuffer.wrap(result.second).getShort() == ack){
			return new Pair<Integer,byte[]>(51,result.second); //modbus write ok
		}else
		{
			return new Pair<Integer,byte[]>(52,null); //modbus write failed
		}
		
    }
    
    
    /* [CMD 71] Modbus encapsulation */
    
    /**
     * Unspecialized Function 71
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,int timeout) throws InterruptedException{
    	
    	// Each write71 overload follows the same shape: take fun_mutex, build a frame with
    	// formatModbusWrite71, send it, release, and map the parse result to 711 (with the data)
    	// or 712. A missing answer returns 9. The overloads differ only in which of the
    	// formatter's optional slots are filled.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// All twelve optional formatter slots are null, so only area_id and operation_code go into
		// the frame. handShake and flashFirmware use this form for the argument-free operations.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null,null,null,null,null,null,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		
		// The flag checked below comes from parseWrite71's header check. The data part is handed
		// back to callers, which pick fixed byte positions from it.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
	
    
    /**
     * Specialized Function 71 - with area argument (Select Area / Release for Area)
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte[] area,int timeout) throws InterruptedException{
    	// Same shape as the plain overload. flashFirmware calls it with operation codes 0x02 and
    	// 0x0B and a two-byte area value.
    	acquireFunMutex();
    	
		byte[] answer = null;

		// area goes into the fifth optional slot; every other optional slot stays null.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,area,null,null,null,null,null,null,null);
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok    	
    }
    
    /**
     * Specialized Function 71 - subfunction 0x0A (Reboot)
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte status_boot,int timeout) throws InterruptedException{
    	
    	// flashFirmware and handShake call this overload with operation code 10 and a status byte
    	// of 0 or 1.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// status_boot fills the tenth optional slot; all other optional slots are null.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null,null,null,null,null,status_boot,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }


    /**
     * Specialized Function 71 - Subfunction 0x06 (Send Data)
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte[] starting_address,byte n_of_byte,byte[] data,int timeout) throws InterruptedException{
    	
    	// Used for the send-data step of flashing: a four-byte offset, a one-byte length and the
    	// chunk itself.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// starting_address, n_of_byte and data fill the sixth, seventh and eighth optional slots.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null,starting_address,n_of_byte,data,null,null,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
    
    /**
     * Specialized Function 71 - with starting address and byte count
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte[] starting_address,byte n_of_byte,int timeout) throws InterruptedException{
    	
    	// Like the send-data overload but without a payload; no caller in this class uses it.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// Only starting_address and n_of_byte are filled; the data slot is null.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null,starting_address,n_of_byte,null,null,null,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
    
    /**
     * Specialized Function 71 - with cryptographic key
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte n_byte,byte[] crypt_key,int timeout) throws InterruptedException{
    	
    	// Carries a byte count and a key array.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// n_byte fills the seventh optional slot and crypt_key the ninth.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null, null,n_byte,null,crypt_key,null,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
    
    /**
     * Specialized Function 71 - with serial line configuration
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte[] new_baud,byte new_data_length,byte new_parity,byte new_n_stopbit,int timeout) throws InterruptedException{
    	
    	// Carries serial settings: a baud array plus data length, parity and stop-bit bytes.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// The four serial values fill the first four optional slots.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, new_baud,new_data_length,new_parity,new_n_stopbit, null, null,null,null,null,null,null,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
    
    
    /**
     *  Specialized Function 71 - with data length
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte[] data_length,byte operation_code,byte n_byte,int timeout) throws InterruptedException{
    	
    	// The parameter order differs from the other overloads (data_length comes before
    	// operation_code), which keeps its signature distinct from the crypt-key overload.
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// n_byte fills the seventh optional slot and data_length the eleventh.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null, null,n_byte,null,null,null,data_length,null);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }
    
    /**
     *  Specialized Function 71 - with type
     *  (the boolean argument only distinguishes this overload)
     */
    private Pair<Integer,byte[]> write71(byte area_id,byte operation_code,byte type,int timeout,boolean test) throws InterruptedException{
    	
    	acquireFunMutex();
    	
		byte[] answer = null;
		        
		// type fills the last optional slot; the boolean parameter never reaches the frame.
		byte[] my_msg = BrivotecBLEUtils.formatModbusWrite71(area_id,operation_code, null,null,null,null,null, null,null,null,null,null,null,type);
				
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseWrite71(answer);
		
		releaseFunMutex();
		
		/* Check the header */
		if(!result.first) return new Pair<Integer,byte[]>(712,null);
		else              return new Pair<Integer,byte[]>(711,result.second); //modbus write ok
    }

    
    /* [CMD 17] Report Slave ID */
    private Pair<Integer,byte[]> read17(int timeout) throws InterruptedException{
    	
    	// Sends a Report Slave ID request and returns 141 with the parsed data, 142 on a parse
    	// failure, or 9 on timeout. read14 uses the same 141/142 pair, so codes must be read in
    	// the context of the method called.
    	acquireFunMutex();
    	
		byte[] answer = null;
				
		// 0x11 is 17, matching the command number in the label above.
		byte sequence = 0x11;
		
		byte[] my_msg = BrivotecBLEUtils.formatModbusRead17(sequence);
		
		answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// handShake reads the slave ID from bytes 2 and 3 of this data. getDeviceInfo passes the
		// whole array to BrivotecDeviceInfo for decoding.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseReportServerId(answer);
		
		releaseFunMutex();
		
		if(!result.first) return new Pair<Integer,byte[]>(142,null);
		return new Pair<Integer,byte[]>(141,result.second); //modbus read ok
    }

    /* Send a message on the TX characteristic and wait for the answer */
    private byte[] sendReceiveMessage(byte[] message,long timeout) throws InterruptedException{
    	
    	// Callers must already hold fun_mutex. This method takes only mutex and lock, and relies
    	// on the caller to keep other exchanges from overwriting my_answer.
    	byte[] answer = null;
		long startTime;
		
    	// my_answer is reset before the write so that an answer left from an earlier exchange is
    	// not returned for this request.
    	acquireMutex();
    		this.my_answer = null;
    	releaseMutex();
    	
		/* Start to wait for an answer */
		startTime = System.currentTimeMillis();
		
		// The frame goes to the TX characteristic of the first service. If the manager reports a
		// failed write, null is returned at once without waiting, and callers turn that into their
		// timeout code 9.
		if (!mManager.writeBuffer(message, this.getServiceList().get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1).getCharacteristics().get(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX)))
		{
			Log.i("BRIVOTEC_BLE_DEMO","Write failed for device "+device.getAddress());
			return null;
		}
		/* wait for the answer or the timeout */
		synchronized(lock){
			try {
				// The answer is checked again before every wait, so spurious wake-ups and a notify
				// that came before the wait are both handled. The loop ends when an answer is
				// present or the remaining time reaches zero.
				while (true) {
					acquireMutex();
					boolean received = (this.my_answer != null);
					releaseMutex();
					if (received) break;
					// Example: timeout 2000 and 1500 ms already spent give a 500 ms wait. A
					// timeout of 0 waits with no limit until an answer arrives.
					long remaining = timeout - (System.currentTimeMillis() - startTime);
					if (timeout != 0 && remaining <= 0) break;
					// Object.wait(0) blocks until notified, which is why the zero timeout means no
					// limit.
					lock.wait(timeout != 0 ? remaining : 0);
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored and execution falls through, so an answer that
				// arrived before the interrupt is still returned.
				Thread.currentThread().interrupt();
			}
		}
		
		// Logs the full round-trip time, measured from just before the write.
		Log.i("BRIVOTEC_BLE_DEMO:wakelock","Message took "+(System.currentTimeMillis() - startTime)+" ms");
		
		/* Answer is in place */
		acquireMutex();
		// The answer is copied out under mutex and left in place; the next sendReceiveMessage
		// clears it.
		if (this.my_answer != null) answer = this.my_answer;
		releaseMutex();
		
		return answer;
    }

    /**
     * Simpler read14 function
     * 
     * @param timeout timeout for response
     */
    private Pair<Integer,byte[]> read14(BrivotecBLEStatusListener mStatusListener, 
    								    int file_number,
    								    int record_number,
    								    int record_length,
    								    int timeout) throws InterruptedException{
    	// Progress is reported to the listener and appended to the log file before any lock is
    	// taken. This happens even if the request later fails.
    	String hr = "File: " + file_number + " Record Number: " + record_number + " Record Size: " + record_length;
    	mStatusListener.onProgressUpdate(false,hr);
    	Utils.addToFile(hr);

    	// Locks are taken as fun_mutex then fun_log_mutex and released in the opposite order on
    	// each exit path below.
    	acquireFunMutex();
    	acquireLogFunMutex();
    	
		byte[] var_f_n = new byte[2];
		byte[] fo_num  = new byte[2];
		byte[] var_l   = new byte[2];
		byte[] ref_type = new byte[1];
		
		// Modbus Read File Record requests carry a reference type of 6.
		ref_type[0] = (byte)0x06;
		
		var_f_n[1] = (byte)(file_number & 0xFF);
		// File number, record number and record length are each sent as 16-bit big-endian values.
		// The length counts 16-bit words, so 50 requests 100 bytes.
		var_f_n[0] = (byte)((file_number >> 8) & 0xFF);
		
		fo_num[1]  = (byte)(record_number & 0xFF);
		fo_num[0]  = (byte)((record_number >> 8) & 0xFF);
		
		var_l[1]   = (byte)(record_length & 0xFF);
		var_l[0]   = (byte)((record_length >> 8) & 0xFF);
		
		byte my_sequence = (byte)0x14;
		
		// The 0x14 sequence byte is 20, the Read File Record function number in Modbus.
		byte[] my_msg = BrivotecBLEUtils.formatModbusRead14(ref_type, var_f_n, fo_num, var_l,my_sequence);
		
		// The outgoing frame is written to the log file as hex before sending.
		Utils.addToFile("Request: " + BrivotecBLEUtils.bytesToHex(my_msg));
		
		// The listener is told about the error before the exception is thrown, after both locks
		// are released.
		if (my_msg.length > 20){
			releaseLogFunMutex();
			releaseFunMutex();
			mStatusListener.onProgressUpdate(true, "Maximum size for the package is 20 bytes");
			throw (new IllegalArgumentException("Maximum size for the package is 20 bytes"));
		}
		
		byte[] answer = sendReceiveMessage(my_msg,timeout);
		if(answer == null){
			Log.i("BRIVOTEC_BLE_DEMO", "Timeout reached while waiting for an answer for device "+device.getAddress());
			releaseLogFunMutex();
			releaseFunMutex();
			return new Pair<Integer,byte[]>(9,null);
		}
		// Parsing happens before the locks are released. The copy into log_buffer below then runs
		// under log_mutex only.
		Pair<Boolean,byte[]> result = BrivotecBLEUtils.parseReadFileRecord(answer);
		releaseLogFunMutex();
		releaseFunMutex();
	
		if(!result.first) { return new Pair<Integer,byte[]>(142,null); } // mb read failed
		else {
			// copy the data in the main buffer.
			
			acquireLogMutex();
				// The payload is copied only if it fits between log_buffer_offset and the end of
				// the buffer. Example: offset 350 and a 100-byte payload in a 400-byte buffer fail
				// with 142 and nothing is copied.
				if (log_buffer_offset < 0 || result.second.length > log_buffer.length - log_buffer_offset){
					releaseLogMutex();
					return new Pair<Integer,byte[]>(142,null); // mb read failed
				}
				for (int i = 0;i < result.second.length;i++){
					log_buffer[log_buffer_offset+i] = result.second[i];
				}
				// Advancing the offset lets a second read14 append after the first one, as
				// getCommonLogHeader relies on.
				log_buffer_offset = log_buffer_offset + result.second.length;
			releaseLogMutex();
			
			// The data is not returned in the pair. Callers find it in log_buffer starting at the
			// offset that was current before this call.
			return new Pair<Integer,byte[]>(141,null); // mb read ok
		}
		
    }
    
    /**
     *  Macro command for read firmware version ( High level command to be used by the GUI)
     */
    public Pair<Integer,String> getPjversion(int timeout) throws InterruptedException{
    	// Reads one holding register at address 10000 and turns its two bytes into a version
    	// string. It returns 1080 with the string or 1081 on any read failure.
    	Pair<Integer,byte[]> result = read03(10000,1,timeout);
    	if (result.first == 31){
    		/* Modbus read OK */
    		Byte A = result.second[1];
    		Byte B = result.second[0];
    		// The second byte comes first, with a literal 'B' between, and each byte is printed as
    		// a signed decimal. Example: register bytes 02 05 give "5B2", and a byte 0x80 prints
    		// as -128.
    		String ver = A.toString() + 'B' + B.toString();
    		return new Pair<Integer,String> (1080,ver); //read ok
    	}else
    	{
    		/* Modbus read NOK */
    		return new Pair<Integer,String> (1081,null); //read NOK
    	}
    }
    
    /**
     * Macro command for read RTC failure ( High level command to be used by the GUI)
     */
    public Pair<Integer,byte[]> getRTCFail(int timeout) throws InterruptedException{
    	// Reads one holding register at address 10034. It returns 550 with its two raw bytes, or
    	// 551 when the read does not return 31.
    	Pair<Integer,byte[]> result = read03(10034,1,timeout);
    	if (result.first == 31){    		
    		return new Pair<Integer,byte[]> (550,result.second);
    	}else
    	{
    		return new Pair<Integer,byte[]> (551,null);
    	}
    }
    
    /**
     *  Macro command for Read Log Number from the Log Root ( High level command to be used by the GUI)
     */
    public Pair<Integer,Integer> getLogNumber(BrivotecBLEStatusListener mStatusListener, int root_addr,int timeout) throws InterruptedException{
    	// Reads 8 words (16 bytes) of file 1000, starting at the record root_addr/2. An odd byte
    	// address is rounded down to its word, e.g. 7 becomes record 3.
    	Pair<Integer,byte[]> result = read14(mStatusListener, 1000, root_addr/2,8,timeout);
    	if (result.first == 141){
    		byte[] tmp = new byte[16];
    		acquireLogMutex();
    			// Copies the 16 bytes staged at the start of log_buffer and steps the offset back
    			// once per byte, undoing read14's advance of 16.
    			for (int i=0;i<16;i++) {
    				tmp[i]=log_buffer[i];
    				log_buffer_offset--;
    			}
    		releaseLogMutex();
    		
    		// Bytes 3 and 4 form a little-endian count. Example: 34 12 gives 0x1234 = 4660. The
    		// result is returned with code 900, and a failed read gives 901.
    		Integer logsavednumber = (((tmp[4]&0xFF)<<8) + (tmp[3]&0xFF));
    		
    		return new Pair<Integer,Integer> (900,logsavednumber);
    		
    	}else
    	{
    		return new Pair<Integer,Integer> (901,null);
    	}
    	
    }

	/**
	 * Check the CRC of the compression header
	 */
	public Pair<Integer,Boolean> checkCompressionHeader(BrivotecBLEStatusListener mStatusListener, int timeout) throws InterruptedException{
		// Reads 20 words (40 bytes) from record 0 of file 1000 and checks their CRC.
		Pair<Integer,byte[]> result = read14(mStatusListener, 1000, 0,20,timeout);
		if (result.first == 141){
			byte[] tmp = new byte[40];
			acquireLogMutex();
			// As in getLogNumber, the 40 bytes are copied from index 0 and the offset is stepped
			// back by the same count.
			for (int i=0;i<40;i++){
				tmp[i]=log_buffer[i];
				log_buffer_offset--;
			}
			releaseLogMutex();
			// The header counts as valid when the CRC-16/CCITT over all 40 bytes, including the
			// stored checksum, comes out zero in both bytes. The Boolean carries that verdict with
			// code 900.
			byte[] result_crc = BrivotecBLEUtils.crc16CCITT(tmp,tmp.length);

			return new Pair<Integer,Boolean> (900,((result_crc[0]==0)&&(result_crc[1]==0)));
		}else
		{
			return new Pair<Integer,Boolean> (901,null);
		}
	}
    
    /**
     * Macro command for reading only a common header ( High level command to be used by the GUI)
     */
    public Pair<Integer,BrivotecBLELogHeader> getCommonLogHeader(BrivotecBLEStatusListener mStatusListener, int fileNumber, int record_Number_bytes,int timeout) throws InterruptedException{
    	int lower;
    	
    	// An odd byte address means the header starts in the second byte of the first word read,
    	// so parsing skips one byte.
    	if ((record_Number_bytes % 2) == 1) lower = 1; else lower = 0;
    	
    	// Converts the byte address to a word record number; 9 becomes record 4, covering bytes 8
    	// and 9.
    	int real_nr = record_Number_bytes / 2;
    	// The offset is saved so that both reads below can be discarded from log_buffer once the
    	// header is parsed.
    	int offset  = log_buffer_offset;
    	/* read 102 bytes minimum */
    	Pair<Integer,byte[]> result_main = read14(mStatusListener, fileNumber, real_nr, 50, timeout);
    	// A second one-word read follows the 50-word read, giving 102 bytes in total. The second
    	// read appends right after the first in log_buffer because read14 advanced the offset.
    	Pair<Integer,byte[]> result_ext  = read14(mStatusListener, fileNumber, real_nr+50 , 1, timeout);
    	if ((result_main.first == 141) && (result_ext.first == 141)){
    		/* Parse the buffer */
    		byte[] parsed = new byte[22];
    		acquireLogMutex();
    			// Only 22 bytes are parsed, taken from index 1 when the start is odd or index 0
    			// otherwise.
    			if (lower != 0){
    				System.arraycopy(log_buffer, 1, parsed, 0, 22);
    			}else
    			{
    				System.arraycopy(log_buffer, 0, parsed, 0, 22);
    			}
    			// Restoring the saved offset undoes both reads' advances in one step.
    			log_buffer_offset = offset;
    		releaseLogMutex();
    		
    		/* Fill the structure */
    	    BrivotecBLELogHeader new_header = new BrivotecBLELogHeader();
    		new_header.setType(parsed[8] & 0xFF);
    		new_header.setVersion(parsed[9] & 0xFF);
    		// Multi-byte fields are little-endian. Type sits at byte 8, version at 9, header size
    		// at 10–11, log id at 12–13, sample count at 14–17 and sample length at 18–21.
    		// Example: header-size bytes 30 00 give 48.
    		new_header.setHeader_size(((parsed[11] & 0xFF) << 8) + (parsed[10] & 0xFF));
    		new_header.setLog_id(((parsed[13] & 0xFF) << 8) + (parsed[12] & 0xFF));
    		// The top byte is not masked because shifting it by 24 already pushes its sign
    		// extension out of the int.
    		new_header.setSamples_count((parsed[17] << 24) + ((parsed[16] & 0xFF) << 16) + ((parsed[15] & 0xFF) << 8) + (parsed[14] & 0xFF));
    		new_header.setSample_length((parsed[21] << 24) + ((parsed[20] & 0xFF) << 16) + ((parsed[19] & 0xFF) << 8) + (parsed[18] & 0xFF));
    		
    		return new Pair<Integer,BrivotecBLELogHeader>(900,new_header);
    	}else
    	{
    		return new Pair<Integer,BrivotecBLELogHeader>(901,null);
    	}
    }
    
    /**
     * Macro command for reading only a periodic log header ( High level command to be used by the GUI)
     */
    public Pair<Integer,BrivotecBLELogHeader> getPeriodicLogHeader(BrivotecBLEStatusListener mStatusListener, int fileNumber, int record_Number_bytes, int timeout) throws InterruptedException{
    	/* read '48' Bytes */
    	Pair<Integer,BrivotecBLELog> result = getPartialLogFile(mStatusListener,fileNumber,record_Number_bytes,48,timeout);
    	// Builds a header from the 48 bytes returned by getPartialLogFile, which already handles
    	// odd start addresses. It returns 900 with the header or 901 when the read fails.
    	if (result.first == 900){
    		BrivotecBLELogHeader header = new BrivotecBLELogHeader();
    		/* CUID */
    		long cuid = 0;
    		// The CUID is the first eight bytes, little-endian. The loop runs from byte 7 down, so
    		// byte 0 ends up least significant. Example: 01 00 00 00 00 00 00 00 gives 1.
    		for(int i=7;i>=0;i--){
    			cuid = cuid << 8;
    			cuid = cuid + (result.second.getLog()[i] & 0xFF);
    		}
    		/*                    Extract Header Values */
    		header.setCUID(cuid);
    		header.setType(result.second.getLog()[8] & 0xFF);
    		header.setVersion(result.second.getLog()[9] & 0xFF);
    		header.setHeader_size(((result.second.getLog()[11] & 0xFF) << 8) + (result.second.getLog()[10] & 0xFF));
    		header.setLog_id(((result.second.getLog()[13] & 0xFF) << 8) + (result.second.getLog()[12] & 0xFF));
    		header.setSamples_count((result.second.getLog()[17] << 24) + ((result.second.getLog()[16] & 0xFF) << 16) + ((result.second.getLog()[15] & 0xFF) << 8) + (result.second.getLog()[14] & 0xFF));
    		header.setSample_length((result.second.getLog()[21] << 24) + ((result.second.getLog()[20] & 0xFF) << 16) + ((result.second.getLog()[19] & 0xFF) << 8) + (result.second.getLog()[18] & 0xFF));
    		// After the common fields come current samples (22–25), last sample index (26–29),
    		// sample time (30–33), start and last UTC timestamps (34–37, 38–41), spare bytes
    		// (42–45) and a 16-bit CRC (46–47), all little-endian.
    		header.setCurrent_samples((result.second.getLog()[25] << 24) + ((result.second.getLog()[24] & 0xFF) << 16) + ((result.second.getLog()[23] & 0xFF) << 8) + (result.second.getLog()[22] & 0xFF));
    		header.setLast_sample_index((result.second.getLog()[29] << 24) + ((result.second.getLog()[28] & 0xFF) << 16) + ((result.second.getLog()[27] & 0xFF) << 8) + (result.second.getLog()[26] & 0xFF));
    		header.setSample_time((result.second.getLog()[33] << 24) + ((result.second.getLog()[32] & 0xFF) << 16) + ((result.second.getLog()[31] & 0xFF) << 8) + (result.second.getLog()[30] & 0xFF));
    		header.setUtc_start_log_timestamp((result.second.getLog()[37] << 24) + ((result.second.getLog()[36] & 0xFF) << 16) + ((result.second.getLog()[35] & 0xFF) << 8) + (result.second.getLog()[34] & 0xFF));
    		header.setUtc_last_log_timestamp((result.second.getLog()[41] << 24) + ((result.second.getLog()[40] & 0xFF) << 16) + ((result.second.getLog()[39] & 0xFF) << 8) + (result.second.getLog()[38] & 0xFF));
    		header.setSpare_bytes((result.second.getLog()[45] << 24) + ((result.second.getLog()[44] & 0xFF) << 16) + ((result.second.getLog()[43] & 0xFF) << 8) + (result.second.getLog()[42] & 0xFF));
    		header.setCrc(((result.second.getLog()[47] & 0xFF) << 8) + (result.second.getLog()[46] & 0xFF));
    		return new Pair<Integer,BrivotecBLELogHeader> (900,header); //success
    	}else
    	{
    		return new Pair<Integer,BrivotecBLELogHeader> (901,null); //failure
    	}
    }
    
    /**
     * Macro command for reading only a EVENT log header ( High level command to be used by the GUI)
     */
    public Pair<Integer,BrivotecBLELogHeader> getEventLogHeader(BrivotecBLEStatusListener mStatusListener, int fileNumber, int record_Number_bytes, int timeout) throws InterruptedException{
    	/* read '48' Bytes */
    	Pair<Integer,BrivotecBLELog> result = getPartialLogFile(mStatusListener,fileNumber,record_Number_bytes,48,timeout);
    	// Same read of 48 bytes as the periodic header. This layout uses only the first 36 of
    	// them.
    	if (result.first == 900){
    		BrivotecBLELogHeader header = new BrivotecBLELogHeader();
    		/* CUID */
    		long cuid = 0;
    		for(int i=7;i>=0;i--){
    			cuid = cuid << 8;
    			cuid = cuid + (result.second.getLog()[i] & 0xFF);
    		}
    		/*                    Extract Header Values */
    		header.setCUID(cuid);
    		header.setType(result.second.getLog()[8] & 0xFF);
    		header.setVersion(result.second.getLog()[9] & 0xFF);
    		header.setHeader_size(((result.second.getLog()[11] & 0xFF) << 8) + (result.second.getLog()[10] & 0xFF));
    		header.setLog_id(((result.second.getLog()[13] & 0xFF) << 8) + (result.second.getLog()[12] & 0xFF));
    		header.setSamples_count((result.second.getLog()[17] << 24) + ((result.second.getLog()[16] & 0xFF) << 16) + ((result.second.getLog()[15] & 0xFF) << 8) + (result.second.getLog()[14] & 0xFF));
    		header.setSample_length((result.second.getLog()[21] << 24) + ((result.second.getLog()[20] & 0xFF) << 16) + ((result.second.getLog()[19] & 0xFF) << 8) + (result.second.getLog()[18] & 0xFF));
    		// Up to byte 29 the layout matches the periodic header. Spare bytes then sit at 30–33
    		// and the CRC at 34–35, with no sample-time or timestamp fields.
    		header.setCurrent_samples((result.second.getLog()[25] << 24) + ((result.second.getLog()[24] & 0xFF) << 16) + ((result.second.getLog()[23] & 0xFF) << 8) + (result.second.getLog()[22] & 0xFF));
    		header.setLast_sample_index((result.second.getLog()[29] << 24) + ((result.second.getLog()[28] & 0xFF) << 16) + ((result.second.getLog()[27] & 0xFF) << 8) + (result.second.getLog()[26] & 0xFF));
    		header.setSpare_bytes((result.second.getLog()[33] << 24) + ((result.second.getLog()[32] & 0xFF) << 16) + ((result.second.getLog()[31] & 0xFF) << 8) + (result.second.getLog()[30] & 0xFF));
    		header.setCrc(((result.second.getLog()[35] & 0xFF) << 8) + (result.second.getLog()[34] & 0xFF));
    		return new Pair<Integer,BrivotecBLELogHeader> (900,header); //success
    	}else
    	{
    		return new Pair<Integer,BrivotecBLELogHeader> (901,null); //failure
    	}
    }
    
    /**
     * Macro to parse a portion of a log file
     * 
     * @param mStatusListener
     * @param file_number
     * @param record_number_bytes
     * @param log_size
     * @return
     * @throws InterruptedException
     */
    public Pair<Integer,BrivotecBLELog> getPartialLogFile(BrivotecBLEStatusListener mStatusListener, int file_number, int record_number_bytes, int log_size,int timeout) throws InterruptedException{
    	/*
    	 * Information to perform read correctly 
    	 */
    	
    	/* Obtain log size, up_to and low_bound from record_number_bytes and log_size */
    	int up_of_half = 0;
    	/* Up of half? yes -> start from LSB */
    	if ((record_number_bytes % 2) == 1) up_of_half = 1; else up_of_half = 0;
    
    	// Set when the last wanted byte, record_number_bytes+log_size-1, is even, meaning it is
    	// the first byte of its word. Example: start 3 and size 4 end at byte 6, so the flag is 1.
    	int low_under_half = 0;
    	/* low_bound under half? yes -> read one more word */
    	
    	if (((record_number_bytes+log_size-1)%2) == 0) low_under_half = 1; else low_under_half = 0;
    	
    	/* save the current buffer offset */
    	int offset  = log_buffer_offset;
    	
    	/* Offset:
    	 * - File Number of the structure 
    	 * - Varible length
    	 * - Record number 
    	 * 
    	 * are calculated 
    	 * */
    	
    	int record_number;
    	// f_n advances when a read crosses the end of a file, so the original file_number argument
    	// stays untouched.
    	int f_n = file_number;
    	// Words hold two bytes, so an odd start falls inside word record_number_bytes/2. Start 3
    	// gives word 1, covering bytes 2–3.
    	record_number = record_number_bytes / 2;
    	// Collects the bytes of every chunk in order; the requested range is cut out of it at the
    	// end.
    	List<Byte> logged_buffer = new ArrayList<> ();
    	
    	int numberofwords = 0;
    	// This is log_size/2 rounded up. If the range both starts odd and ends on a word's first
    	// byte, it spans one extra word. Example: start 3 and size 4 give 2 words plus 1, i.e.
    	// words 1–3 holding bytes 2–7.
    	numberofwords = (log_size / 2) + (log_size % 2); /* Brute force approach */
    	
    	if ((up_of_half != 0) && (low_under_half != 0)) numberofwords++;
    	
    	// More than 50 words are fetched as full 50-word reads followed by one read for the
    	// remainder. Example: 120 words become two reads of 50 and one of 20.
    	if (numberofwords > 50){
    		/* must read with files that are wide with more than 100 bytes */
    		int number_of_reads = numberofwords / 50;
    		int reads;
    		
    		for (reads = 0;reads < number_of_reads; reads++){
    			/* calculate if the record number will change the file number */
    			int virt_r_number = record_number + 50;
    			// Record numbers in a file go up to 9999. When a 50-word chunk would reach that,
    			// it is split: first the words left in this file, then the rest from record 0 of
    			// the next file. Example: record 9980 reads 19 words, then 31 from the next file,
    			// and continues at record 31.
    			if (virt_r_number >= 9999){
    				int extra_file;
    				/* Read the  difference first */
    				extra_file = 9999 - record_number;
    				Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,extra_file,timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					// Chunks are copied from index 0 of log_buffer and the offset is stepped
    					// back once per byte. read14 writes at the current offset, so the copy
    					// lines up when that offset is 0 beforehand.
    					for (int i=0;i<extra_file*2;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}
    				else
    				{
    					// A failed chunk discards everything gathered so far. It swaps in a fresh
    					// buffer, restores the saved offset and returns 901.
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    				int leftfromfile = 50 - extra_file;
    				f_n++;
    				result = read14(mStatusListener, f_n, 0,leftfromfile,timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					for (int i=0;i<leftfromfile*2;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}
    				else
    				{
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    				
    				// After crossing into the next file, reading resumes just past the words
    				// already taken from it.
    				record_number = leftfromfile+0;
    			}else
    			{
    				Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,50,timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					// A full chunk is 50 words, i.e. 100 bytes.
    					for (int i=0;i<100;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}
    				else
    				{
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    				// Moves to the next file when the advanced record number passes 9999;
    				// otherwise the next chunk starts 50 records later.
    				if (virt_r_number > 9999){
    					f_n++;
    					record_number = virt_r_number - 9999;
    				}else
    				{
    					record_number = virt_r_number;
    				}
    			}
    		}
    		/* Read the last nibble */
    		if ((numberofwords % 50) != 0){
    			// The remainder read applies the same file-boundary split. Example: record 9990
    			// and a 20-word remainder read 9 words here and 11 from record 0 of the next file.
    			if ((record_number + (numberofwords % 50)) > 9999){
    				int extra_file;
    				/* Read the  difference first */
    				extra_file = 9999 - record_number;
    				Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,extra_file,timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					for (int i=0;i<extra_file*2;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}
    				else
    				{
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    				// The words still needed from the next file are the remainder minus what the
    				// current file supplied.
    				int leftfromfile =(numberofwords % 50) - extra_file;
    				f_n++;
    				result = read14(mStatusListener, f_n, 0,leftfromfile,timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					for (int i=0;i<leftfromfile*2;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}else
    				{
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    			}else
    			{
    				// The remainder fits in the current file, so it is read in one request of
    				// numberofwords % 50 words.
    				Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,(numberofwords % 50),timeout);
    				if (result.first == 141){
    					acquireLogMutex();
    					// The remainder is numberofwords % 50 words, so twice that many bytes are
    					// moved.
    					for (int i=0;i < (numberofwords % 50)*2;i++){
    						logged_buffer.add(log_buffer[i]);
    						log_buffer_offset--;
    					}
    					releaseLogMutex();
    				}else
    				{
    					clearLogBuffer();
    	    			log_buffer_offset = offset;
    	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
    				}
    			} /* remain below 100 bytes */
    		}/* last nibble (must be below 100 bytes) */
    	}/* Greater than 100 bytes */
    	else {
    		/* Perform simple read */
    		if ((record_number + numberofwords) > 9999){
    			// Ranges of at most 50 words take a single read, split only when they cross record
    			// 9999. Example: record 9995 and 10 words read 4 words, then 6 from the next file.
    			int extra_file;
    			/* Read the  difference first */
    			extra_file = 9999 - record_number;
    			Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,extra_file,timeout);
    			if (result.first == 141){
    				acquireLogMutex();
					for (int i=0;i<extra_file*2;i++){
						logged_buffer.add(log_buffer[i]);
						log_buffer_offset--;
					}
					releaseLogMutex();
				}
				else
				{
					clearLogBuffer();
	    			log_buffer_offset = offset;
	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
				}
				// The rest of the range comes from the start of the next file.
				int leftfromfile = numberofwords - extra_file;
				f_n++;
				result = read14(mStatusListener,f_n,0,leftfromfile,timeout);
				if (result.first == 141){
					acquireLogMutex();
					for (int i=0;i<leftfromfile*2;i++){
						logged_buffer.add(log_buffer[i]);
						log_buffer_offset--;
					}
					releaseLogMutex();
				}else
				{
					clearLogBuffer();
	    			log_buffer_offset = offset;
	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
				}
    		}else
    		{
				// The common case: the whole range lies in one file and is fetched with one
				// read14.
				Pair<Integer,byte[]> result = read14(mStatusListener, f_n, record_number,numberofwords,timeout);
				if (result.first == 141){
					acquireLogMutex();
						for (int i=0;i<numberofwords*2;i++){
							logged_buffer.add(log_buffer[i]);
							log_buffer_offset--;
						}
					releaseLogMutex();
				}else
				{
					clearLogBuffer();
	    			log_buffer_offset = offset;
	    			return new Pair<Integer,BrivotecBLELog> (901,null); //failed
				}	
    		}
    	}
    	/* Parse the final log */
       	
		Byte[] msg = new Byte[logged_buffer.size()];
       	// The collected bytes become an array, which is needed for System.arraycopy.
       	msg = logged_buffer.toArray(msg);
       	
       	/* skip the leading byte when starting on an odd offset */
       	BrivotecBLELog current_log = new BrivotecBLELog();
       	// The result holds exactly log_size bytes, however many whole words were read.
       	Byte[] result = new Byte[log_size]; 

       	// Skips the leading byte when the start was odd and drops any trailing extra byte.
       	// Example: start 3 and size 4 read bytes 2–7 and keep 3–6.
       	System.arraycopy(msg, up_of_half, result, 0, log_size);
       	
       	current_log.setLog(result);
       	
       	// Restoring the saved offset leaves log_buffer ready for the next caller, whatever the
       	// copy loops did to it.
       	log_buffer_offset = offset;
       	
       	return new Pair<Integer,BrivotecBLELog> (900,current_log); //success
    }

    /**
	 * Hand shake: reboots the device in bootloader if needed and waits until it is ready
	 * 
	 * @param mStatusListener
	 * @param timeout timeout for response
	 * @throws InterruptedException
	 */
	 public Integer handShake(BrivotecBLEStatusListener mStatusListener,int timeout) throws InterruptedException{
		 	// Returns 1010 once the device reports slave ID 489, has been told to stay in bootload
		 	// and reports a ready time of 0. Any failure along the way returns 1011.
		 	int slaveID;
			Log.i("BRIVOTEC_BLE_DEMO","Report SlaveID");
			// First learns the current slave ID. A failed read here returns 1011 at once.
			Pair<Integer,byte[]> result = read17(timeout);
			if (result.first == 141){
				  // The slave ID is bytes 2 and 3 of the report data, big-endian. Example: 00 10
				  // gives 16.
				  slaveID = ((((result.second[2] & 0xFF) << 8) + (result.second[3] & 0xFF)));
				  mStatusListener.updateStatus("Current SlaveID: "+ slaveID);
				  /* Decide if reboot is needed */
				  if (slaveID != 489){
						/* First operation -> reboot in bootload with slaveID ok */
						Thread.sleep(500);
						// Sends the reboot request with status byte 1 after a 500 ms pause. Its
						// result is not used, because the polling below checks for the new slave
						// ID instead.
						write71((byte)1, (byte)10, (byte)1,timeout);
						mStatusListener.updateStatus("Reboot to bootloader");
						long currentTime,startTime;
						startTime = System.currentTimeMillis();
						// Polls Report Slave ID roughly every 100 ms plus the request time, for up
						// to 10 seconds. A failed poll keeps the previous ID, so the loop ends
						// only on 489 or when the time runs out.
						do {
					    	result = read17(timeout);
					    	if (result.first == 141){
					    		 slaveID = ((((result.second[2] & 0xFF) << 8) + (result.second[3] & 0xFF)));
					    		 mStatusListener.updateStatus("Current SlaveID: "+ slaveID);
					    	 }
					    	currentTime = System.currentTimeMillis();
					    	
					    	/* time to let the subsystem wake up */
					    	Thread.sleep(100);
						}while ( (slaveID != 489) && (currentTime < startTime + 10000));
						mStatusListener.updateStatus("- Slave Id = "+ slaveID);
						if (slaveID != 489){
							return 1011; // reboot in bootload failed
						}
				    }
					/* Second operation -> Remain in bootload */
				  Log.i("BRIVOTEC_BLE_DEMO","Remain in bootload");
				  Thread.sleep(500);
				  // Operation 0 is sent after a 500 ms pause. Its result is overwritten by the
				  // next step without being checked.
				  result = write71((byte)1,(byte)0,timeout);
				  mStatusListener.updateStatus("Sending Remain in bootload");
				  
				  /* Third operation -> control status */
				  Log.i("BRIVOTEC_BLE_DEMO","Control Check");
				  Thread.sleep(500);
				  // Operation 7 answers with a big-endian ready time in ms in its first four
				  // bytes. Example: 00 00 01 F4 means 500.
				  result = write71((byte)1,(byte)7,timeout);
				  if (result.first == 711){
					  int ready_time = ((result.second[0] & 0xFF)<< 24) + ((result.second[1] & 0xFF)<< 16) + ((result.second[2] & 0xFF)<< 8) + (result.second[3] & 0xFF);
					  mStatusListener.updateStatus("Control Check - Ready in " + ready_time + " milliseconds");
					  // Sleeps for the reported time and asks again until the device reports 0.
					  // Any failed check in between returns 1011.
					  while (ready_time != 0) {
						  Thread.sleep(ready_time);
						  result = write71((byte)1,(byte)7,timeout);
						  if (result.first != 711) return 1011; // control check failed
						  ready_time = ((result.second[0] & 0xFF)<< 24) + ((result.second[1] & 0xFF)<< 16) + ((result.second[2] & 0xFF)<< 8) + (result.second[3] & 0xFF);
						  mStatusListener.updateStatus("Control Check - Ready in " + ready_time + " milliseconds");
					  }
					  return 1010; // reboot in bootload + control + Remain in bootload ok
				  }else
				  {
					  return 1011; // reboot in bootload ok + control + Remain in bootload failed
				  }
			}else
			  {
				return 1011; // reboot in bootload failed
			 }
		 }
	 
	 
	 /**
	  * Reads the device information from the Report Slave ID answer
	  * 
	  * @return
	  * @throws InterruptedException
	  */
	 public Pair<Integer,BrivotecDeviceInfo> getDeviceInfo() throws InterruptedException{
		  Log.i("BRIVOTEC_BLE_DEMO","Report SlaveID Query");
		  // Uses a fixed 2000 ms timeout. It returns 1072 with the decoded info, or 1073 when
		  // Report Slave ID fails.
		  Pair<Integer,byte[]> result = read17(2000);
		  if (result.first == 141){
			  /* read OK */
			  BrivotecDeviceInfo info = new BrivotecDeviceInfo();
			  info.decodeReportSlaveID(result.second);	  
			  
			  return new Pair<Integer,BrivotecDeviceInfo> (1072,info);
		  }else
		  {
			  return new Pair<Integer,BrivotecDeviceInfo> (1073,null); /* not able to obtain info */
		  }
	 }
	
	 /**
	 * Generic flashing of PJBLE
	 * 
	 * @param mStatusListener
	 * @param selected_firmware
	 * @param timeout
	 * @throws InterruptedException
	 */
	public void flashFirmware(BrivotecBLEFirmware selected_firmware,BrivotecBLEStatusListener mStatusListener,int timeout) throws InterruptedException{
		// Holds the current area value as two big-endian bytes. The same array is sent for both
		// select and release of that area.
		byte[] msg = new byte[2];
	    int Num_of_area = selected_firmware.getNumArea();
	    Pair<Integer,byte[]> result;
	    // Each area goes through select (0x02), release (0x0B), capability (3), request to send
	    // (4), control checks (7), send data (6), stop (0x0F) and reboot (10 with status 0). A
	    // failure in one of the first four steps moves on to the next area without reporting an
	    // error.
	    for (int n_area = 0; n_area < Num_of_area; n_area++){
	    	msg[0] = (byte)(selected_firmware.getAreaList().get(n_area).getAreaVal() >> 8);
	        msg[1] = (byte)(selected_firmware.getAreaList().get(n_area).getAreaVal());
	        Log.i("BRIVOTEC_BLE_DEMO","Select Area");
	        Thread.sleep(500);
	        /* Write Select Area */
	    	result = write71((byte)1,(byte)0X02,msg,timeout);
	    	// Only a 711 reply continues; any other result skips the rest of this area.
	    	if(result.first == 711){
	    		mStatusListener.updateStatus("Selected Area: "+BrivotecBLEUtils.bytesToHex(result.second)); 
	    		/* Write signature ID */
	    		mStatusListener.updateStatus("Skipping Signature ID"); 
	    		Log.i("BRIVOTEC_BLE_DEMO","Release for Defined Area");
		        Thread.sleep(500);
	    		/* Write Release for area */
	    		result = write71((byte)1,(byte)0X0B,msg,timeout);
	    		if (result.first == 711){
	    			mStatusListener.updateStatus("Release for defined Area: "+BrivotecBLEUtils.bytesToHex(result.second));
	    			/* Capability of the protocol */
	    			Log.i("BRIVOTEC_BLE_DEMO","Protocol Capability");
			        Thread.sleep(500);
	    			result = write71((byte)1,(byte)3,timeout);
	    			if (result.first == 711){
	    				mStatusListener.updateStatus("Protocol Capability: "+BrivotecBLEUtils.bytesToHex(result.second));
	    				
		    			// The capability reply gives the maximum chunk size in bytes 5–6,
		    			// big-endian. Example: 00 80 gives 128 bytes per send-data request.
		    			int data_size = (((result.second[5] & 0xFF) << 8) + (result.second[6] & 0xFF));
		    			
		    			/* Skipping optional capability */
		    			mStatusListener.updateStatus("Skipping Configuration of Protocol");
		    			
		    			/* Skipping optional cryptography */
		    			mStatusListener.updateStatus("Skipping Cryptografic Key");
		    			
		    			/* Access request */
		    			Log.i("BRIVOTEC_BLE_DEMO","Request to send");
				        Thread.sleep(500);
	    				// Request to send answers with a ready time in its first four bytes. The
	    				// code sleeps that long before the control checks.
	    				result = write71((byte)1,(byte)4,timeout);
	    				int ready_time = 0;
	    				if (result.first == 711){
		    				ready_time = ((result.second[0] & 0xFF)<< 24) + ((result.second[1] & 0xFF)<< 16) + ((result.second[2] & 0xFF)<< 8) + (result.second[3] & 0xFF);
		    				mStatusListener.updateStatus("Request to Send done - Ready in " + ready_time + " milliseconds");
		    				Thread.sleep(ready_time);
		    			}else
		    			{
		    				continue; // go on with the next area
		    			}
	    				/* Control check (always performed at least once) */
	    				ready_time = -1;
	    				int timeout_reached = 0;
	    				// ready_time starts at -1 so at least one control check runs. The loop
	    				// ends when the device reports 0 or after 4 failed checks in a row.
	    				// Timeouts and error replies both count as failures, and a good reply
	    				// resets the count.
	    				while (ready_time != 0) {
	    					Log.i("BRIVOTEC_BLE_DEMO","Control Check");
					        Thread.sleep(500);
	    					result = write71((byte)1,(byte)7,timeout);
	    					if (result.first == 711){	 
	    						ready_time = ((result.second[0] & 0xFF)<< 24) + ((result.second[1] & 0xFF)<< 16) + ((result.second[2] & 0xFF)<< 8) + (result.second[3] & 0xFF);
	    						mStatusListener.updateStatus("Control Check - Ready in " + ready_time + " milliseconds");
	    						/* Wait */
	    						if (ready_time > 0) Thread.sleep(ready_time);
	    						timeout_reached = 0;
	    					}
	    					else if(result.first == 9){
	    						/* timeout reached */
	    						timeout_reached++;
	    						mStatusListener.updateStatus("Control Check - Timeout "+timeout_reached+"/4");
	    						// After four consecutive timeouts the loop gives up, and flashing
	    						// continues with the data phase anyway.
	    						if (timeout_reached == 4) break;
	    						if (ready_time > 0) Thread.sleep(ready_time);
	    					}
	    					else {
	    						/* error reply */
	    						timeout_reached++;
	    						if (timeout_reached == 4) break;
	    						if (ready_time > 0) Thread.sleep(ready_time);
	    					}
	    				}
	    				/* Data Length */
	    				mStatusListener.updateStatus("Skipping Data Length");
	    				
	    				BrivotecBLEArea my_area = selected_firmware.getAreaList().get(n_area);
	    				
	    				// Each file entry supplies its start offset (middle) and payload bytes
	    				// (right); the left String is not used here.
	    				for (Triple<String,Integer,byte[]> my_file:my_area.getFileList()){
	    					byte[] payload = my_file.getRight();
	    					int offset     = my_file.getMiddle();
	    					int progress = 0;
	    					// The payload is cut into data_size chunks, the last one possibly
	    					// shorter. Example: 300 bytes at size 128 send 128, 128 and 44 bytes
	    					// at offset, offset+128 and offset+256.
	    					for (int i = 0;i < payload.length; i += data_size){
	    						/* Send Data */
	
	    						byte[] send = new byte[(data_size > (payload.length-i)) ? (payload.length-i) : data_size];
	    						System.arraycopy(payload, i,send,0, (data_size > (payload.length-i)) ? (payload.length-i) : data_size);
	    						Log.i("BRIVOTEC_BLE_DEMO","Send Data");
	    						
				    			// The target offset is sent as four big-endian bytes, the
				    			// ByteBuffer default order, followed by the chunk length as one
				    			// byte and the chunk itself.
				    			result = write71((byte)1,(byte)6,ByteBuffer.allocate(4).putInt(offset).array(),(byte)send.length,send,timeout);
	    						// A failed send throws InterruptedException out of flashFirmware,
	    						// aborting the remaining chunks, files and areas. fun_mutex has
	    						// already been released inside write71.
	    						if (result.first != 711) throw new InterruptedException("Send Data failed");
	    						offset += data_size;
	    						// The send-data reply carries its ready time in bytes 5–8 rather
	    						// than 0–3.
	    						ready_time = ((result.second[5] & 0xFF)<< 24) + ((result.second[6] & 0xFF)<< 16) + ((result.second[7] & 0xFF)<< 8) + (result.second[8] & 0xFF);
	    						progress = i / data_size;
	    						// Progress is reported for chunk indexes 0, 10, 20 and so on. The
	    						// total shown is payload.length/data_size rounded down.
	    						if ((progress % 10) == 0 ){ 
	    							mStatusListener.updateStatus("Sent Data " + (progress) + "/" + payload.length/data_size + " - Ready in " + ready_time + " milliseconds");
	    						}
	    						// A nonzero ready time triggers a wait, then control checks with
	    						// the same four-failure rule as above. Unlike that loop, these
	    						// checks have no 500 ms pause and no status messages.
	    						if (ready_time != 0) {
	    							Thread.sleep(ready_time);
	    							
	    							/* Control check */
		    	    				timeout_reached = 0;
		    	    				while (ready_time != 0) {
		    	    					Log.i("BRIVOTEC_BLE_DEMO","Control Check");
		    	    					result = write71((byte)1,(byte)7,timeout);
		    	    					if (result.first == 711){	 
		    	    						ready_time = ((result.second[0] & 0xFF)<< 24) + ((result.second[1] & 0xFF)<< 16) + ((result.second[2] & 0xFF)<< 8) + (result.second[3] & 0xFF);
		    	    						/* Wait */
		    	    						if (ready_time > 0) Thread.sleep(ready_time);
		    	    						timeout_reached = 0;
		    	    					}
		    	    					else if(result.first == 9){
		    	    						/* timeout reached */
		    	    						timeout_reached++;
		    	    						if (timeout_reached == 4) break;
		    	    						if (ready_time > 0) Thread.sleep(ready_time);
		    	    					}
		    	    					else {
		    	    						/* error reply */
		    	    						timeout_reached++;
		    	    						if (timeout_reached == 4) break;
		    	    						if (ready_time > 0) Thread.sleep(ready_time);
		    	    					}
		    	    				}
	    						}
	    					}
	    				}
	    				/* Stop data */
	    				Log.i("BRIVOTEC_BLE_DEMO","Stop Data");
	    		        Thread.sleep(500);
	    				// Stop data is sent once every file of the area has gone out. Only a 711
	    				// reply leads to the reboot into firmware.
	    				result = write71((byte)1,(byte)0x0F,timeout);
	    				if (result.first == 711){
	    					mStatusListener.updateStatus("Stop Data: "+BrivotecBLEUtils.bytesToHex(result.second));
	    					/* Reboot to Firmware */
	    					Log.i("BRIVOTEC_BLE_DEMO","Reboot In Firmware");
		    				Thread.sleep(500);
		    				// The reboot overload with status byte 0, in contrast to the 1 that
		    				// handShake sends.
		    				result = write71((byte)1,(byte)10,(byte)0,timeout);
		    				if (result.first == 711){
		    					mStatusListener.updateStatus("PJBLE reboot in Firmware Mode");
		    				}
	    				}
	    				
	    			}
	    		}
    			    	
	    	}
	    }
	}
	
	
	/**
	 * ReentrantLock.lock does not respond to interruption, despite the throws clause here.
	 */
	private void acquireMutex() throws InterruptedException{
		this.mutex.lock();
	}
	
	private void releaseMutex(){
		this.mutex.unlock();
	}
	
	/**
	 * Semaphore.acquire can throw InterruptedException. In that case no permit was taken, so
	 * callers must not release.
	 */
	private void acquireFunMutex() throws InterruptedException{
		this.fun_mutex.acquire();
	}
	
	private void releaseFunMutex(){
		this.fun_mutex.release();
	}
	
	/**
	 * Guards log_buffer and its offset for read14 and the macros that copy from it.
	 */
	private void acquireLogMutex() throws InterruptedException{
		this.log_mutex.acquire();
	}
	
	private void releaseLogMutex(){
		this.log_mutex.release();
	}

	private void acquireLogFunMutex() throws InterruptedException{
		this.fun_log_mutex.acquire();
	}
	
	private void releaseLogFunMutex(){
		this.fun_log_mutex.release();
	}

	/**
	 * The manager needs this listener to deliver characteristic reads; sendReadMessage only sees
	 * answers that pass through it.
	 */
	public BrivotecBLEReadListener getmRListener() {
		return mRListener;
	}

	/**
	 * Replacing the listener means reads reach readAnswers only if the replacement adds to that
	 * queue itself.
	 */
	public void setmRListener(BrivotecBLEReadListener mRListener) {
		this.mRListener = mRListener;
	}

	/**
	 * Guards readAnswers between the read listener and sendReadMessage.
	 */
	private void acquireReadMutex() throws InterruptedException{
		this.read_mutex.acquire();
	}
	
	private void releaseReadMutex(){
		this.read_mutex.release();
	}
}
