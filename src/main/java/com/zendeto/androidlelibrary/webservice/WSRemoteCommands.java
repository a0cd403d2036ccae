/*
 * Downloads remote device commands from the server through a binary exchange, stores them in the
 * local SqLiteDeviceCommand table, and reports to a WSBinaryCallback. doInBackground first calls
 * getRemoteCommandsResponse, which posts the handset's WiFi MAC and the highest command id stored
 * so far. It then calls setRemoteCommandsResponse, which checks login and upserts each returned
 * record. That parse leaves the reply and any exception in fields, which onPostExecute reads on
 * the main thread to choose onSuccess or onFailure. Being an AsyncTask, each instance can be
 * executed only once.
 */
package com.zendeto.androidlelibrary.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class WSRemoteCommands extends AsyncTask<Object, Object, Boolean> {

    private static final String TAG = WSRemoteCommands.class.getName();

    /**
     * exception and httpResponseModel are written in the background by setRemoteCommandsResponse
     * and read by onPostExecute; AsyncTask makes those background writes visible there.
     */
    private Context context = null;
    private String UserName = null;
    private WSBinaryCallback wsBinaryCallback = null;
    private Exception exception = null;
    private HttpModel httpResponseModel = null;

    public WSRemoteCommands(Context context, String userName, WSBinaryCallback wsBinaryCallback) {
        super();
        this.context = context;
        this.UserName = userName;
        this.wsBinaryCallback = wsBinaryCallback;
    }

    public static final class RQ_KEY {

        public static final String BDTOKEN = "bdToken";
        public static final String USERNAME = "userName";

    }

    public static final class RQ_VALUE {

    }

    public static final class RS_KEY {

    }

    public static final String getURL() {
        return "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true";
    }

    /**
     * On API 11 and up the task runs on the shared parallel pool; older devices fall back to
     * execute(). The params are passed along, but doInBackground ignores them.
     */
    public void executeFromThreadPool(Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    /**
     * Called on a 401 reply; it blanks the stored bdToken and userName so that later requests do
     * not reuse them.
     */
    private final void clearInit() {
        SPreferences.setBdToken(context, "");
        SPreferences.setUserName(context, "");
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return setRemoteCommandsResponse(getRemoteCommandsResponse());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On success the callback always gets status 200 and a fixed message, whatever code the
        // server sent, plus the reply bytes when a reply was recorded. On failure the message is
        // the exception's text, or empty when there is none, and the code passed is 0.
        if (result) {
            String message = "Remote Commands Downloaded Successfully.";
            HttpModel httpModel = new HttpModel();
            httpModel.setStatusCode(200);
            httpModel.setResponse(message);
            if (httpResponseModel != null)
                httpModel.setPostBinary(httpResponseModel.getPostBinary());
            wsBinaryCallback.onSuccess(httpModel);
        } else {
            String message = "";
            if (exception == null)
                message = "";
            else
                message = exception.getMessage();
            wsBinaryCallback.onFailure(message, 0, exception);
        }
    }

    private boolean isLogin() {
        // False when there is no context; otherwise it asks SmartServerAPI whether init data
        // exists for UserName. The check runs before parsing and before each block.
        return context != null ? SmartServerAPI.isInitAvailable(context, UserName, null) : false;
    }

    /**
     * Never returns null: with no context, or when any step throws (the error is logged), it
     * returns a fresh empty HttpModel.
     */
    private synchronized HttpModel getRemoteCommandsResponse() {
        HttpModel httpModel = new HttpModel();
        try {
            if (context != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                String VHMacAddress = Utils.getWIFIMacAddress(context);
                MyBugfender.Log.d(TAG, "VHMacAddress = " + VHMacAddress);
                // The request body is the WiFi MAC as raw bytes, then a 0x0B byte, then the
                // largest locally stored SmartDeviceCommandId written as a UInt32.
                outputStream.write(Utils.hexToBytes(VHMacAddress));
                outputStream.write((byte) 0xB);

                SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
                BinaryReader.writeUInt32(outputStream, deviceCommand.getMAXSmartDeviceCommandId(context));

                HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
                // The stored timeout is multiplied by 1000 and cast to int, e.g. 30 becomes 30000.
                httpTaskSynchronized.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000L));

                // bdToken goes into the query string as stored, while UserName is URL-encoded. The
                // path already carries isOptimizedRemoteCommand=true, so the extra parameters
                // start with &.
                String URL = Config.getBaseURL(SPreferences.getPrefix_Index(context)) + WSRemoteCommands.getURL() + "&bdToken=" + SPreferences.getBdToken(context) + "&userName=" + Utils.getURLEncode(UserName);
                httpModel = httpTaskSynchronized.doInBackground(URL, outputStream.toByteArray(), "application/octet-stream");
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return httpModel;
    }

    private synchronized boolean setRemoteCommandsResponse(HttpModel httpModel) {
        boolean isSuccessful = false;
        // Without login data this returns false before the reply is recorded. onPostExecute then
        // reports an empty message with a null exception, and the retry below is skipped.
        if (!isLogin()) {
            return false;
        }
        try {
            if (httpModel != null && context != null) {
                httpResponseModel = httpModel;
                exception = httpModel.getException();
                // An exception with a blank message is replaced by one that carries the server's
                // response text, so the failure report is not empty.
                if (exception != null && TextUtils.isEmpty(exception.getMessage())){
                    exception = new Exception(httpModel.getResponse());
                }

                // A 401 clears the stored login, but a binary body, if present, is still parsed
                // below.
                if(httpModel.getStatusCode()==401) {
                    clearInit();
                }

                // Success needs a binary body read to its end; the status code is not checked on
                // this pass. The body is a series of blocks, each starting with a mode byte.
                if (httpModel.getPostBinary() != null) {
                    BinaryReader stream = new BinaryReader(httpModel.getPostBinary());
                    MyBugfender.Log.d(TAG, "ParseRemoteCommandsList Record available = " + stream.available());
                    while (stream.available() > 0) {
                        if (!isLogin()) {
                            return false;
                        }
                        int mode = stream.read();
                        // Only mode 0x02 is acted on. Any other mode byte is passed over, and the
                        // next byte is read as a new mode.
                        switch (mode) {
                            case 0x02: {
                                // Mode 0x02 carries a word count followed by that many records.
                                // Each record is a big-endian Int32 command id, a 6-byte MAC read
                                // as hex, a one-byte length, and then that many command bytes.
                                int validCount = stream.readWord();
                                for (int i = 0; i < validCount; i++) {
                                    try {
                                        SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
                                        int smartDeviceCommandId = stream.readInt32BE();
                                        String where = " SmartDeviceCommandId = ?";
                                        String[] whereArgs = new String[]{smartDeviceCommandId+""};
                                        List<SqLiteDeviceCommand> smDeviceCommandList = deviceCommand.load(context,where,whereArgs);

                                        // A stored row with the same SmartDeviceCommandId is
                                        // rewritten under its own local id, and a non-zero
                                        // executedAt is kept. Downloading the command again
                                        // therefore does not reset its executed time.
                                        SqLiteDeviceCommand savedDeviceCommand = smDeviceCommandList.size()>0?smDeviceCommandList.get(0):null;

                                        long savedId = savedDeviceCommand!=null?savedDeviceCommand.getId():0;
                                        long executedAt = savedDeviceCommand!=null?savedDeviceCommand.getExecutedAt():0;

                                        if(savedDeviceCommand!=null){

                                            deviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
                                            deviceCommand.setMacAddress(stream.readHex(6));

                                            int length = stream.read();
                                            byte[] commandBytes = new byte[length];
                                            stream.read(commandBytes);
                                            deviceCommand.setCommandBytes(commandBytes);

                                            deviceCommand.setModifiedByUserId(0);
                                            if(executedAt!=0){
                                                deviceCommand.setExecutedAt(executedAt);
                                            }
                                            deviceCommand.setId(savedId);
                                            deviceCommand.save(context);

                                        }else{
                                            // No stored row matched, so the record is saved with
                                            // id 0 and executedAt 0.
                                            deviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
                                            deviceCommand.setMacAddress(stream.readHex(6));

                                            int length = stream.read();
                                            byte[] commandBytes = new byte[length];
                                            stream.read(commandBytes);
                                            deviceCommand.setCommandBytes(commandBytes);

                                            deviceCommand.setModifiedByUserId(0);
                                            if(executedAt==0){
                                                deviceCommand.setExecutedAt(0);
                                            }

                                            deviceCommand.setId(savedId);
                                            deviceCommand.save(context);
                                        }


                                    } catch (Exception e) {
                                        MyBugfender.Log.e(TAG, e);
                                        // a failed record stops reading the whole reply
                                        throw e;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Reached only after every block has been read without an exception.
                    isSuccessful = true;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (httpModel != null) {
            // On failure, with the network available and a transport exception set, the request
            // is sent once more, and its reply is parsed only when it came back with status 200.
            if (!isSuccessful && Utils.isNetworkAvailable(context)) {
                if (httpModel.getException() != null) {
                    // getRemoteCommandsResponse never returns null, so reading the status is safe.
                    // Parsing the retried reply overwrites the recorded reply and exception used
                    // by onPostExecute.
                    HttpModel httpModelRetry = getRemoteCommandsResponse();
                    isSuccessful = httpModelRetry.getStatusCode() == 200 && setRemoteCommandsResponse(httpModelRetry);
                }
            }
        }
        return isSuccessful;
    }

}
