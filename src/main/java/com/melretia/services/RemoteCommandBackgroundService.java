/*
 * Fetches remote device commands from the server and stores them in the local SQLite command
 * table. Each intent carries credentials, a prefix index and an enable flag. When the flag is set,
 * the service installs the credentials in Common, posts a binary request holding this device's
 * Wi-Fi MAC and the highest stored command id, and parses the binary reply into
 * SqLiteDeviceCommand rows. A partial wake lock is held from intent handling until onDestroy. The
 * stopService flag and the stored stop preference let parsing abort early. Every path out of
 * onHandleIntent ends in stopSelf.
 */
package com.melreTia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RemoteCommandBackgroundService extends IntentService
{
    /**
     * The fully qualified class name serves both as the log tag and as the wake lock tag.
     */
    private static final String TAG = RemoteCommandBackgroundService.class.getName();
    private String UserName = null;
    private String Password = null;
    private int Prefix_Index = 0;
    /**
     * Callers must put their intent extras under these keys; a missing extra yields null strings,
     * prefix index 0, and remote commands disabled.
     */
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    public static final String EXTRA_REMOTECOMMAND_ENABLE = "extra_RemoteCommand_Enable";
    /**
     * Cleared in onCreate and set in onDestroy; canStop reads it so that parsing still running on
     * the worker thread stops once the service is destroyed.
     */
    private boolean stopService = false;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    public RemoteCommandBackgroundService()
    {
        super(RemoteCommandBackgroundService.class.getName());
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again after restart.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        stopService = false;

        MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService onCreate!");

        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Because the lock is not reference-counted, a single release in onDestroy frees it
        // however many intents acquired it.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onHandleIntent(Intent newintent)
    {
        MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService Started!");

        try
        {
            if (wakeLock != null)
            {
                // Acquired on the IntentService worker thread at the start of each intent.
                wakeLock.acquire();
                MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService wakeLock.acquire!");
            }

            if(newintent != null)
            {
                try
                {
                    UserName = newintent.getStringExtra(EXTRA_USERNAME);
                    Password = newintent.getStringExtra(EXTRA_PASSWORD);
                    Prefix_Index = newintent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
                }
                catch(Exception e) { e.printStackTrace(); }

                boolean EXTRA_REMOTECOMMAND_ENABLED = newintent.getBooleanExtra(EXTRA_REMOTECOMMAND_ENABLE, false);
                if(EXTRA_REMOTECOMMAND_ENABLED)
                {
                    // Replaces the shared credentials in Common, which HttpTaskSynchronized uses
                    // here and other code such as the association upload also reads.
                    Common.harborCredentials = new HarborCredentials(UserName, Password, Prefix_Index);

                    // Returns null if building or sending the request throws; calling
                    // getStatusCode on null then throws, and the outer catch leads to the final
                    // stopSelf.
                    HttpModel httpResponse = getRemoteCommandResponse();
                    if(httpResponse.getStatusCode() == 200)
                    {
                        boolean result = setRemoteCommandResponse(httpResponse);
                        if(!result)
                        {
                            stopSelf();
                            return;
                        }
                    }
                    else
                    {
                        stopSelf();
                        return;
                    }
                }

                // Checked even when remote commands are disabled, so a set stop preference ends
                // handling right here.
                if(canStop())
                {
                    stopSelf();
                    return;
                }
            }
        }
        catch(Exception e) { MyBugfender.Log.e(TAG, e); }

        MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService Stopping!");

        stopSelf();
    }

    private boolean canStop()
    {
        // True once onDestroy has run or the stored stop preference is set.
        return (stopService) || (SPreferences.getIsStop(this));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService onDestroy!");

        // Runs after super.onDestroy; release errors are swallowed so that stopService is still
        // set.
        try { if (wakeLock != null) { wakeLock.release();  MyBugfender.Log.e(TAG, "RemoteCommandBackgroundService wakeLock.release()!"); } } catch (Throwable th) { }

        stopService = true;
    }

    /**
     * Returns the raw HTTP model, or null on any exception; only callers on the intent worker
     * thread reach it.
     */
    private synchronized HttpModel getRemoteCommandResponse()
    {
        try
        {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();

            String VHMacAddress = Utils.getWIFIMacAddress(this);

            MyBugfender.Log.d(TAG, "VHMacAddress = " + VHMacAddress);

            // The request body is the MAC bytes, one 0x0B byte, then the largest stored
            // SmartDeviceCommandId as a 4-byte UInt32; if the MAC converts to 6 bytes, the body is
            // 6 + 1 + 4 = 11 bytes.
            ms.write(Utils.hexToBytes(VHMacAddress));
            ms.write(0xB);

            SqLiteDeviceCommand objLastDeviceCommand = new SqLiteDeviceCommand();
            BinaryReader.writeUInt32(ms, objLastDeviceCommand.getMAXSmartDeviceCommandId(getApplicationContext()));

            HttpTaskSynchronized objTask = new HttpTaskSynchronized(Common.harborCredentials);
            // 120 * 1000 = 120000 ms, a two-minute timeout, much longer than the 30 seconds used
            // for association uploads.
            objTask.setConnectionTimeout(120 * 1000);
            // Only userName is URL-encoded; the bdToken is appended as stored.
            String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true" + "&bdToken=" + SPreferences.getBdToken(getApplicationContext()) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
            return objTask.doInBackground(url, ms.toByteArray(), "application/octet-stream");
        }
        catch (Exception e)
        {
            MyBugfender.Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Returns true when the whole body has been consumed or when the response or its body is null.
     * Returns false when a stop is requested, a record fails to parse, or any other exception
     * occurs.
     */
    private synchronized boolean setRemoteCommandResponse(HttpModel response)
    {
        if(canStop()) return false;

        try
        {
            if (response != null)
            {
                if (response.getPostBinary() != null)
                {
                    BinaryReader reader = new BinaryReader(response.getPostBinary());

                    MyBugfender.Log.d(TAG, "ParseDeviceList Record available = " + reader.available());

                    while (reader.available() > 0)
                    {
                        if(canStop()) return false;

                        // Each pass reads one type byte. Only 0x02 is handled; any other value is
                        // skipped on its own, and the next byte is read as a new type.
                        int b = reader.read();

                        switch (b)
                        {
                            case 0x02:
                            {
                                // A command block is a word-sized count followed by that many
                                // records. Each record is a 4-byte big-endian id, a 6-byte MAC
                                // read as hex, a 1-byte length, and then that many command bytes;
                                // with length 3, one record is 4 + 6 + 1 + 3 = 14 bytes.
                                int commandCount = reader.readWord();

                                for (int Index = 0; Index < commandCount; Index++)
                                {
                                    try
                                    {
                                        SqLiteDeviceCommand objDeviceCommand = new SqLiteDeviceCommand();
                                        int SmartDeviceCommandId = reader.readInt32BE();

                                        String where = " SmartDeviceCommandId = ?";
                                        // Looks up an existing local row by the server id; if
                                        // several rows match, only the first is used.
                                        List<SqLiteDeviceCommand> smDeviceCommandList = objDeviceCommand.load(getApplicationContext(), where, new String[]{Integer.toString(SmartDeviceCommandId)});

                                        SqLiteDeviceCommand localDeviceCommand = null;
                                        if (smDeviceCommandList.size() > 0)
                                        {
                                            localDeviceCommand = smDeviceCommandList.get(0);
                                        }

                                        // Id 0 when no row matches; otherwise the existing row's
                                        // id, so the save below writes under that id.
                                        long localId = 0;
                                        if (localDeviceCommand != null)
                                            localId = localDeviceCommand.getId();

                                        long localExecutedAt = 0;
                                        if (localDeviceCommand != null)
                                            localExecutedAt = localDeviceCommand.getExecutedAt();

                                        if (localDeviceCommand != null)
                                        {
                                            objDeviceCommand.setSmartDeviceCommandId(SmartDeviceCommandId);
                                            objDeviceCommand.setMacAddress(reader.readHex(6));
                                            int commandByteLength = reader.read();
                                            byte[] commandByte = new byte[commandByteLength];
                                            reader.read(commandByte);
                                            objDeviceCommand.setCommandBytes(commandByte);
                                            objDeviceCommand.setModifiedByUserId(0);

                                            // Both branches store localExecutedAt, so an existing
                                            // row keeps its executed time, and 0 stays 0.
                                            if (localExecutedAt == 0)
                                            {
                                                objDeviceCommand.setExecutedAt(0L);
                                            }
                                            else
                                            {
                                                objDeviceCommand.setExecutedAt(localExecutedAt);
                                            }

                                            objDeviceCommand.setId(localId);
                                            objDeviceCommand.save(RemoteCommandBackgroundService.this);
                                        }
                                        else
                                        {
                                            objDeviceCommand.setSmartDeviceCommandId(SmartDeviceCommandId);
                                            objDeviceCommand.setMacAddress(reader.readHex(6));
                                            int commandByteLength = reader.read();
                                            byte[] commandByte = new byte[commandByteLength];
                                            reader.read(commandByte);
                                            objDeviceCommand.setCommandBytes(commandByte);
                                            objDeviceCommand.setModifiedByUserId(0);

                                            // No local row exists on this path, so localExecutedAt
                                            // is always 0 and executedAt is set to 0.
                                            if (localExecutedAt == 0)
                                            {
                                                objDeviceCommand.setExecutedAt(0L);
                                            }

                                            objDeviceCommand.setId(localId);
                                            objDeviceCommand.save(RemoteCommandBackgroundService.this);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        MyBugfender.Log.e(TAG, e);
                                        // Stops parsing on the first failed record, since the
                                        // remaining bytes can no longer be aligned to records.
                                        return false;
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }

            // Reached after the buffer is fully consumed, or when there was nothing to parse.
            return true;
        }
        catch (Exception ex)
        {
            MyBugfender.Log.e(TAG, ex);
        }

        return false;
    }
}
