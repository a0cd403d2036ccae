/*
 * Runs the queue of pending remote commands for the connected device on behalf of
 * UploadDataService. It loads unexecuted commands for one MAC address from SQLite, sends them one
 * at a time, and writes each result back to the database. updateCommandStatus is where every
 * command ends: it saves the result, clears the per-command ids, and then either resumes
 * executeWebCommands or, once the queue is empty, schedules a fixed sequence of configuration
 * reads. That sequence is driven by two Runnables posted on the service handler. Two firmware
 * paths exist: a file-based DFU handed to DfuService with progress coming back through a local
 * broadcast receiver, and an STM upload sent as one 20-byte header and then 20-byte chunks, one
 * per StartStmDfuProcess call.
 */
package com.melreTia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.dfu.dfu.DfuService;
import com.melreTia.main.Common;
import com.melreTia.main.Constants;
import com.melreTia.main.R;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RemoteCommandUtils {

    private static final String TAG = RemoteCommandUtils.class.getName();
    /**
     * Owning service; the handler, connection manager, device list and step state are all read
     * through getService().
     */
    private UploadDataService uploadDataService = null;
    /**
     * Id of the command in flight, or 0 for none. updateCommandStatus saves nothing while it is 0,
     * so each configuration step assigns it before sending its command.
     */
    public int commandId = 0;
    /**
     * Id taken from the queued row; when 0, the saved result records commandId as its
     * SmartDeviceTypeCommandId instead.
     */
    public int smartDeviceCommandId = 0;
    /**
     * True from the start step until the idle step or a timeout; while set, updateCommandStatus
     * neither chains to the next web command nor starts another configuration sequence.
     */
    public boolean isDeviceConfigurationRunning = false;
    /**
     * Raised when the queue has just emptied; updateCommandStatus consumes it once to start the
     * configuration reads after the last command finishes.
     */
    public boolean isDeviceConfigurationChangeEnable = false;
    /**
     * Written into the stand-by and take-picture status rows at the idle step, then reset to false
     * there.
     */
    public boolean standByCommandExecuted = false;
    public boolean takePictureCommandExecuted = false;
    /**
     * Holds "true" or "false" from the first payload byte of the last stand-by command, or ""
     * after the idle step resets it.
     */
    public String latestStandByValue = "";
    public String latestTakePictureValue = "";
    /**
     * Compared with the device type's latest STM firmware; when they are equal, the STM upload is
     * skipped and reported as a success.
     */
    public float STMFirmwareNumber = 0;
    /**
     * 0 means the next StartStmDfuProcess call sends the header. It is set to 1 once the header is
     * built and goes back to 0 on completion or failure.
     */
    public int STMDfuPacketSequence = 0;
    /**
     * Result of the last web command that finished through updateCommandStatus.
     */
    public boolean isRemoteCommandExecutedSuccessfully = false;
    public boolean isInAutoDfu=false;
    public boolean isDfuDeviceFound=false;
    /**
     * Cleared when the DFU service reports completion, abort or an error.
     */
    public boolean isDfuInProgress=false;
    /**
     * Pending commands; index 0 is the next one to run and is removed before its command is sent.
     */
    private List<SqLiteDeviceCommand> remoteCommands = new ArrayList<>();
    /**
     * Timeout argument for web commands; configuration reads pass 0, or 200 for the Tx power read.
     */
    private int webCommandTimeout = 2000;
    /**
     * Row id of the queued command, reused as the id of the result row that updateCommandStatus
     * saves.
     */
    private int deviceCommandId = 0;
    private File STMDfuFile = null;
    /**
     * Number of bytes of the STM file already sent in data packets.
     */
    private int STMOffsetPosition = 0;
    /**
     * Configuration read steps. They are walked in declaration order except that the three camera
     * steps and all steps after readDeviceTime can be skipped, as decided in
     * nextStepForDeviceConfiguration.
     */
    private enum ProcessStepForDeviceConfiguration {
        start,
        eventCount,
        readConfigurationParameter,
        readCameraSettings,
        readCamera2Settings,
        readGyroscopeData,
        readDeviceTime,
        readGlobalTxPower,
        readEddystoneFrameType,
        readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor,
        readEddystoneIbeaconBrodcast,
        readEddystoneUid,
        readEddystoneUidBrodcast,
        readEddystoneUrl,
        readEddystoneUrlBrodcast,
        readEddystoneTlmBrodcast,
        idle
    }
    /**
     * Reset to start whenever the queue drains, so each configuration sequence begins from the
     * top.
     */
    private ProcessStepForDeviceConfiguration currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
    /**
     * Set by dfu() and read by startDfuUpdate; a ".zip" anywhere in it selects the zip file type.
     */
    private String dfuFilePath =null;

    /**
     * Registers the DFU receiver on the service's local broadcast manager, so progress and error
     * broadcasts from DfuService reach updateProgressBar while this object lives.
     */
    public RemoteCommandUtils(UploadDataService uploadDataService) {
        this.uploadDataService = uploadDataService;
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(uploadDataService);
        broadcastManager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
    }

    private Context getApplicationContext() {
        return uploadDataService.getApplicationContext();
    }

    private UploadDataService getService() {
        return uploadDataService;
    }

    /**
     * Loads only rows with ExecutedAt = 0 for this device and replaces the current queue. Colons
     * are stripped, so "AA:BB:CC" is matched as "AABBCC".
     */
    public List<SqLiteDeviceCommand> fetchAllRemoteCommandList(String MACAddress) {
        this.remoteCommands = new SqLiteDeviceCommand().load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?", new String[]{MACAddress.replace(":", "")});
        return remoteCommands;
    }

    /**
     * Treats a null queue as empty, so setRemoteCommands(null) simply ends command processing.
     */
    public int getRemoteCommandsCount() {
        return this.remoteCommands == null ? 0 : this.remoteCommands.size();
    }

    public List<SqLiteDeviceCommand> getRemoteCommands() {
        return remoteCommands;
    }

    public void setRemoteCommands(List<SqLiteDeviceCommand> remoteCommands) {
        this.remoteCommands = remoteCommands;
    }

    /**
     * Starts the head command; completion comes back through updateCommandStatus, which calls this
     * method again for the next one. An empty queue ends the run with noMoreRemoteCommand.
     */
    public void executeWebCommands() {
        MyBugfender.Log.d(TAG, "executeWebCommands");
        try {
            // Marks service activity before any branch returns.
            getService().lastActivity = Calendar.getInstance();

            // Without a connection manager, nothing can be sent: the service jumps to its
            // downloadDeviceData step on the handler.
            if(getService().connectionManager == null){
                getService().currentStep = UploadDataService.ProcessStep.downloadDeviceData;
                getService().mHandler.post(getService().nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
                return;
            }
            else if(getService().connectionManager != null && getService().connectionManager.isDisconnected())
            {
                // A dropped link goes to afterDFUConnect, and the queue is left untouched so the
                // head command is still first.
                getService().afterDFUConnect();
                return;
            }
            if (getRemoteCommandsCount() > 0) {
                // Only peeked here; it is removed below once its command id is recognised.
                SqLiteDeviceCommand cmd = this.remoteCommands.get(0);
                getService().sendUpdate("Identifying command", true);
                byte[] commandData = cmd.getCommandBytes();
                byte[] data;
                // Byte 0 is the command id and the rest is the payload.
                int commandByte = commandData[0];

                // Undoes sign extension: byte 0x86 reads as -122 and becomes 134. A byte of 0xFF
                // stays -1.
                commandId = commandByte != -1 ? (commandByte & 0xFF) : commandByte;

                MyBugfender.Log.d(TAG, "Remote CommandId : " + commandId);

                // With a single byte, the payload is the whole array, so [0x05] is sent as [0x05].
                if (commandData.length > 1) {
                    data = Arrays.copyOfRange(commandData, 1, commandData.length);
                } else data = commandData;

                getService().sendUpdate("RemoteCommand Data Hex : " + Utils.bytesToHex(data), true);

                Commands command = null;
                // Linear search by command index; the first enum constant with a matching index
                // wins.
                final int len = Commands.values().length;
                for (int index = 0; index < len; index++) {
                    Commands command1 = Commands.values()[index];
                    int CommandsIndex = command1.getCommandsIndex();
                    if (CommandsIndex == commandId) {
                        command = command1;
                        MyBugfender.Log.d(TAG, "Remote CommandsSequence : " + command.getCommandsSequence());
                        break;
                    }
                }

                if (command != null) {
                    // Captured now so that updateCommandStatus can save the result onto the same
                    // row later.
                    deviceCommandId = (int) cmd.getId();
                    smartDeviceCommandId = cmd.getSmartDeviceCommandId();
                    final int dataLen = data.length;
                    // Both branches drop the head command. Only payloads of 4 or more bytes may
                    // carry a trailing sequence number.
                    if (dataLen >= 4) {
                        this.remoteCommands.remove(0);
                        // This was the last queued command, so the configuration reads are armed
                        // to run after it completes.
                        if (this.remoteCommands.size() == 0) {
                            MyBugfender.Log.d(TAG, "RemoteCommands Size 0 , So isDeviceConfigurationChangeEnable Enable");
                            currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
                            isDeviceConfigurationChangeEnable = true;
                        }
                        if (command.getCommandsSequence()) {
                            // 24-bit little-endian sequence number from the last three payload
                            // bytes; a payload ending 0x10 0x02 0x00 gives 16 + 512 = 528.
                            final int sequenceNumber = (data[dataLen - 3] & 0xFF) | ((data[dataLen - 2] & 0xFF) << 8) | ((data[dataLen - 1] & 0xFF) << 16);
                            MyBugfender.Log.d(TAG, "SequenceNumber : " + sequenceNumber + " CurrentCommandSequence : " + getService().connectionManager.getCurrentCommandSequence());
                            // A sequence of 0 skips this check. A number the device already has
                            // (at or below its current sequence) is reported as a success without
                            // being sent, and the queue moves on through updateCommandStatus.
                            if (sequenceNumber > 0 && sequenceNumber <= getService().connectionManager.getCurrentCommandSequence()) {
                                updateCommandStatus(command, null, 1, true, "Success : current command sequnce number " + sequenceNumber + " is less than or equal to sequence set on the device " + getService().connectionManager.getCurrentCommandSequence());
                                return;
                            }
                        }
                    } else {
                        this.remoteCommands.remove(0);
                        if (this.remoteCommands.size() == 0) {
                            MyBugfender.Log.d(TAG, "RemoteCommands Size 0 , So isDeviceConfigurationChangeEnable Enable");
                            currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
                            isDeviceConfigurationChangeEnable = true;
                        }
                    }

                    if (command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {

                        getService().sendUpdate("Modifying last read event index", true);

                        // First two bytes read as a signed big-endian 16-bit value: 0xFF 0xF6
                        // gives -10. Positive values leave the payload unchanged.
                        int inputValue = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                        if (inputValue < 0) {
                            // A negative value counts back from the current event index; with
                            // current 500 and input -10 the new index is 490.
                            final int newLastReadEventIndex = getService().connectionManager.getCurrentEventIndex() + inputValue;

                            int currentLastReadEventIndex = getService().connectionManager.getLastReadEventIndex();
                            // A target that is not past the current last-read index would move
                            // nothing forward, so it is reported as a success without being sent.
                            if (newLastReadEventIndex <= getService().connectionManager.getLastReadEventIndex()) {
                                updateCommandStatus(command, null, 1, true, "Success : Dynamic Last Read Event Index " + newLastReadEventIndex + " is less than current Last Read Event Index " + currentLastReadEventIndex);
                                return;
                            }

                            // Replaces the payload with the new index as two little-endian bytes:
                            // 490 = 0x01EA becomes [0xEA, 0x01]. Only the low 16 bits survive.
                            data = new byte[2];
                            data[0] = (byte) (newLastReadEventIndex & 0xFF);
                            data[1] = (byte) ((newLastReadEventIndex >> 8) & 0xFF);

                        }

                    }

                    getService().sendUpdate("Preparing data", true);

                    // DFU finishes asynchronously; its result is saved when the DFU broadcasts
                    // reach updateProgressBar.
                    if (command == Commands.DFU) {
                        dfu();
                        return;
                    } else if (command == Commands.STM_DFU) {

                        // Looks up the device type by serial number prefix to find its latest STM
                        // firmware.
                        final SqLiteSmartDeviceTypeModel smartDeviceType = new SqLiteSmartDeviceTypeModel();
                        String where = " SerialNumberPrefix = ?";
                        final String serialNumberPrefix = getService().connectionManager.getDevice().getSerialNumberPrefix();

                        final List<SqLiteSmartDeviceTypeModel> smTypeList = smartDeviceType.load(getApplicationContext(), where, new String[]{serialNumberPrefix});
                        if (smTypeList != null) {
                            if (smTypeList.size() > 0) {
                                final SqLiteSmartDeviceTypeModel smartDeviceType1 = smTypeList.get(0);
                                // Exact float comparison, so any difference from the stored number
                                // starts an upload.
                                if (smartDeviceType1.getLatestSTMFirmware() != STMFirmwareNumber) {

                                    // The .bin file name comes from the hardware revision's STM
                                    // file name and is looked up in the base folder.
                                    final String StmDfuFilename = Utils.GetModifiedHexFileName(getService().connectionManager.getHardwareRevisionInfo().getSTMFileName(), false);
                                    String stmDfuFilePath = Constants.BASE_FOLDER.toString() + "/" + StmDfuFilename + ".bin";
                                    STMDfuFile = new File(stmDfuFilePath);
                                    if (STMDfuFile.exists()) {
                                        // Resets the packet state so that the first
                                        // StartStmDfuProcess call builds the header. The STM_DFU
                                        // command is sent here without a payload.
                                        STMDfuPacketSequence = 0;
                                        getService().executeCommand(Commands.STM_DFU, null, 0);
                                        return;
                                    } else {
                                        getService().sendUpdate("Firmware file missing", true);
                                        updateCommandStatus(command, null, 0, true, "Fail: Firmware file missing");
                                        return;
                                    }
                                } else {
                                    getService().sendUpdate("Device already have updated STM", true);
                                    updateCommandStatus(command, null, 1, true, "Success: Device already have updated STM");
                                    return;
                                }
                            } else {
                                // An empty list and a null result fail the same way.
                                updateCommandStatus(command, null, 0, true, "Fail: Device STM info missing.");
                                return;
                            }
                        } else {
                            updateCommandStatus(command, null, 0, true, "Fail: Device STM info missing.");
                            return;
                        }

                    } else if (command == Commands.SET_STANDBY_MODE) {
                        // First payload byte 1 gives "true" and any other value gives "false"; the
                        // value is reported at the idle step.
                        latestStandByValue = data[0] == 1 ? "true" : "false";
                    } else if (command == Commands.ENABLE_TAKE_PICTURE) {
                        latestTakePictureValue = data[0] == 1 ? "true" : "false";
                    }

                    // Readable name for the status line, for example SET_STANDBY_MODE becomes "SET
                    // STANDBY MODE".
                    String commandNameFormatted = command.toString().replace("_", " ");

                    getService().sendUpdate("Executing command:" + commandNameFormatted, true);

                    getService().executeCommand(command, data, webCommandTimeout);
                } else {
                    // An id with no matching Commands entry ends processing here, and the
                    // unmatched head command stays in the queue.
                    MyBugfender.Log.d(TAG, "executeWebCommands noMoreRemoteCommand");
                    getService().noMoreRemoteCommand();
                }

            } else {
                MyBugfender.Log.d(TAG, "executeWebCommands noMoreRemoteCommand");
                getService().noMoreRemoteCommand();
            }
        } catch (Exception e) {
            // Exceptions are only logged: no status row is saved and no next step is posted.
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Returns true only when it handed off to the configuration sequence or to afterDFUConnect;
     * every other path returns false.
     */
    public boolean updateCommandStatus(Commands commands, ArrayList<CommandDataModel> listData, int isSuccess, boolean forWebCommands, String message) {
        boolean returnValue = true;
        MyBugfender.Log.e(TAG, "updateCommandStatus > Message : " + message);

        // Cancels the pending cancelCommand timeout, since the command has now finished.
        getService().mHandler.removeCallbacks(getService().cancelCommand);

        // Saves a result only when the device list is non-empty, the current index is in range and
        // commandId is non-zero. Otherwise the service's nextStep is posted instead.
        if (getService().validDevices != null && getService().validDevices.size() != 0 && getService().currentDeviceIndex < getService().validDevices.size() && commandId != 0) {
            SmartDevice device = getService().validDevices.get(getService().currentDeviceIndex);

            String data = null;
            // The result JSON is listData when it is non-empty, otherwise a single "Status" entry
            // holding message and isSuccess. A null message with no data leaves the result null.
            if (listData != null) {
                if (listData.size() > 0) {
                    Gson gson = new Gson();
                    data = gson.toJson(listData);
                    if (commandId == 0)
                        commandId = listData.get(0).Command.getCommandsIndex();
                } else {
                    if (message != null) {
                        ArrayList<CommandDataModel> listData1 = new ArrayList<>();
                        CommandDataModel commandDataModel = new CommandDataModel();
                        commandDataModel.Command = commands;
                        commandDataModel.StatusId = isSuccess;
                        commandDataModel.Data = message;
                        commandDataModel.Title = "Status";
                        listData1.add(commandDataModel);
                        Gson gson = new Gson();
                        data = gson.toJson(listData1);

                        if (commands != null && commandId == 0)
                            commandId = commands.getCommandsIndex();
                    }
                }
            } else {
                if (message != null) {
                    ArrayList<CommandDataModel> listData1 = new ArrayList<>();
                    CommandDataModel commandDataModel = new CommandDataModel();
                    commandDataModel.Command = commands;
                    commandDataModel.StatusId = isSuccess;
                    commandDataModel.Data = message;
                    commandDataModel.Title = "Status";
                    listData1.add(commandDataModel);
                    Gson gson = new Gson();
                    data = gson.toJson(listData1);

                    if (commands != null && commandId == 0)
                        commandId = commands.getCommandsIndex();
                }
            }
            // Stamps ExecutedAt with the current Unix time; fetchAllRemoteCommandList only loads
            // rows where ExecutedAt is 0.
            SqLiteDeviceCommand commandResponse = new SqLiteDeviceCommand();
            commandResponse.setId(deviceCommandId);
            commandResponse.setSmartDeviceCommandId(smartDeviceCommandId);
            commandResponse.setIsSuccess(isSuccess == 1);
            commandResponse.setResult(data);
            commandResponse.setExecutedAt(Utils.getUnixTime());
            commandResponse.setMacAddress(device.getAddress());
            // Rows without a smart-device command id record the command index as their type
            // command id.
            if (smartDeviceCommandId == 0)
                commandResponse.setSmartDeviceTypeCommandId(commandId);
            commandResponse.setModifiedByUserId(0);
            commandResponse.save(getApplicationContext());

            if (smartDeviceCommandId == 0)
                getService().sendUpdate("Command Log Success : " + (isSuccess == 1 ? "true" : "false") + " ....Updating CommandId - " + commandId, true);
            else
                getService().sendUpdate("Command Log Success : " + (isSuccess == 1 ? "true" : "false") + " ....Updating SmartDeviceCommandId - " + smartDeviceCommandId, true);

            // Cleared after saving so that a late response cannot be logged against the next
            // command.
            smartDeviceCommandId = 0;
            deviceCommandId = 0;
            commandId = 0;

            // Three outcomes: run the next web command, start the configuration reads once, or do
            // nothing while a configuration sequence is already running.
            if (forWebCommands) {
                isRemoteCommandExecutedSuccessfully = (isSuccess == 1);
                if (isDeviceConfigurationChangeEnable == false && isDeviceConfigurationRunning == false)
                    executeWebCommands();
                else if (isDeviceConfigurationChangeEnable == true && isDeviceConfigurationRunning == false) {
                    isDeviceConfigurationChangeEnable = false;
                    // After a DFU the link may already be down, so it reconnects instead of
                    // reading the configuration.
                    if(commands != null && commands == Commands.DFU && getService().connectionManager !=null && getService().connectionManager.isDisconnected()){
                        getService().afterDFUConnect();
                        return returnValue;
                    }

                    getService().mHandler.removeCallbacks(nextStepForDeviceConfiguration);
                    // Removing first keeps only one pending start; the sequence begins 400 ms
                    // later on the handler.
                    getService().mHandler.postDelayed(nextStepForDeviceConfiguration, 400);
                    return returnValue;
                }
            }
            returnValue = false;
        } else {
            // Logs every invalid call except during the factory setup upload step, and advances
            // the service either way.
            if(getService().currentStep != UploadDataService.ProcessStep.uploadFactorySetupData)
                MyBugfender.Log.e(TAG, "Invalid step");
            getService().mHandler.post(getService().nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");

            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Sends one STM packet per call. With the sequence at 0 it sends a 20-byte header; after that
     * it sends the next 20-byte chunk from STMOffsetPosition. When no bytes remain, the command is
     * reported as a success.
     */
    public void StartStmDfuProcess() {
        MyBugfender.Log.d(TAG, "StartStmDfuProcess");
        getService().lastActivity = Calendar.getInstance();
        // The length is cast to int and the whole file is read into memory for the header CRC.
        int fileSize = (int) STMDfuFile.length();
        FileInputStream fis = null;
        try {
            File file = new File(STMDfuFile.getAbsolutePath());

            fis = new FileInputStream(file);

            // Header layout: 4-byte big-endian size, 2-byte packet count, 2-byte CRC, then 12 zero
            // bytes.
            if (STMDfuPacketSequence == 0) {
                STMDfuPacketSequence = 1;
                STMOffsetPosition = 0;
                byte[] buffer = new byte[fileSize]; // Read file in byte Format.
                byte[] data;
                byte[] fillArray;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                //Read file in byte format
                fis.read(buffer);
                fis.close();
                //----------------------------

                //First 4 bytes: File size in 4 bytes big edian format
                ByteBuffer buf = ByteBuffer.allocate(4);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.putInt(fileSize);
                data = buf.array();
                outputStream.write(data);
                //------------------------------

                //Next 2 bytes: (General Control Data) No of Packets to transfer (File size / 20 byte including remaining byte)
                short noOfPackets = (short) (((float) fileSize / 20.0f) % 1 != 0 ? (Math.round(fileSize / 20) + 1) : (fileSize / 20));
                buf = ByteBuffer.allocate(2);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.putShort(noOfPackets);
                data = buf.array();
                outputStream.write(data);
                //-------------------------------

                //Next 2 byte :(General Control Data) CRC of file
                short crc = (short) Common.getCRC(0xFFFF, buffer);
                buf = ByteBuffer.allocate(2);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.putShort(crc);
                data = buf.array();
                outputStream.write(data);
                //--------------------------------

                //Next 12 bytes(General Control Data) : 0x00;
                fillArray = new byte[12];
                outputStream.write(fillArray);
                //---------------------------------

                getService().executeCommand(Commands.STM_DFU, outputStream.toByteArray(), 0);

            } else {

                // min(20, bytes remaining): a 45-byte file is sent as 20, 20 and 5 bytes, and the
                // next call sees 0 and finishes.
                int dataLen = (fileSize - STMOffsetPosition) > 20 ? 20 : (fileSize - STMOffsetPosition);
                if (dataLen > 0) {
                    byte[] dataArray = new byte[dataLen];

                    // The stream is reopened on every call, so it skips to the saved offset before
                    // reading.
                    fis.skip(STMOffsetPosition);
                    fis.read(dataArray, 0, dataArray.length);
                    fis.close();

                    ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
                    // A short last chunk is zero-padded to 20 bytes (5 data bytes plus 15 zeros);
                    // the offset advances only by the real length.
                    if (dataArray.length < 20) {
                        byte[] fillArray = new byte[20 - dataLen];
                        dataOutputStream.write(dataArray);
                        dataOutputStream.write(fillArray);
                    } else dataOutputStream.write(dataArray);

                    STMOffsetPosition += dataLen;

                    getService().sendUpdate("Uploading STM firmware file:" + STMOffsetPosition + "/" + fileSize, true);

                    getService().executeCommand(Commands.STM_DFU, dataOutputStream.toByteArray(), 0);
                } else {
                    getService().sendUpdate("STM successfully uploaded", true);
                    // Reset so that a later STM update starts again with the header.
                    STMDfuPacketSequence = 0;
                    updateCommandStatus(Commands.STM_DFU, null, 1, true, "Success: STM successfully uploaded");
                }

            }

        } catch (Exception e) {
            // Any I/O or send error fails the STM command and resets the packet state.
            MyBugfender.Log.e(TAG,"Fail: Error upgrading STM",e);
            getService().sendUpdate("Error upgrading STM",true);
            STMDfuPacketSequence = 0;
            updateCommandStatus(Commands.STM_DFU, null, 0, true, "Fail: Error upgrading STM");
        } finally {
            // The stream may already have been closed above; closing a FileInputStream again has
            // no further effect.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Timeout handling. It fails the current command when a web command is in flight (both ids
     * non-zero) or configuration reads are running, and returns whether it did.
     */
    public boolean isCancelCommand(Commands currentCommand) {
        boolean cancelled = false;
        if ((smartDeviceCommandId > 0 && commandId > 0) || isDeviceConfigurationRunning) {
            // Runs while isDeviceConfigurationRunning is still set, so updateCommandStatus does
            // not chain into another command or configuration start.
            updateCommandStatus(currentCommand, null, 0, true, "Fail: " + (currentCommand==null?"cancelCommand":currentCommand.toString() + ": Timed out"));
            if (isDeviceConfigurationRunning) {
                isDeviceConfigurationRunning = false;
                // An abandoned configuration sequence falls back to the service's device data
                // fetch.
                getService().getDeviceData();
            }
            cancelled = true;
        }
        return cancelled;
    }
    /**
     * Finds the firmware file for the device's hardware revision and copies a bundled raw resource
     * of the same name into the base folder if one exists. If the file is then present, the device
     * is switched into DFU mode; the transfer itself starts later with startDfuUpdate.
     */
    private void dfu() {
        MyBugfender.Log.d(TAG, "dfu");
        getService().lastActivity = Calendar.getInstance();

        String storedFileName;
        String dfuFilename=null,extension="";

        try {
            storedFileName = getService().connectionManager.getHardwareRevisionInfo().getFileName();
            // Any failure while reading the hardware revision file name fails the DFU command at
            // once.
            dfuFilename = Utils.GetModifiedHexFileName(storedFileName, false);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "No compataible Firmware file found with your device config",e);
            getService().sendUpdate("No compataible Firmware file found with your device config", false);
            updateCommandStatus(Commands.DFU, null, 0, true, "Fail: No compataible Firmware file found with your device config");
            return;
        }

        // Creates the folder before the resource copy writes into it.
        if (!Constants.BASE_FOLDER.exists()) {
            Constants.BASE_FOLDER.mkdirs();
        }

        // Keeps the dot, so "fw_1.zip" gives ".zip"; the name without its extension comes from
        // GetModifiedHexFileName.
        if(storedFileName != null && storedFileName.length() !=0)
            extension =  storedFileName.substring(storedFileName.lastIndexOf('.'), storedFileName.length());

        dfuFilePath = Constants.BASE_FOLDER.toString() + "/" + dfuFilename+extension;

        // getIdentifier returns 0 when there is no raw resource of that name; the copy is then
        // skipped and any file already on disk is used.
        int fileSource = getApplicationContext().getResources().getIdentifier(dfuFilename, "raw", getApplicationContext().getPackageName());

        // Copy the bundled firmware resource, if any, to the firmware folder
        if (fileSource != 0) {
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                ins = getApplicationContext().getResources().openRawResource(fileSource);
                try {
                    fos = new FileOutputStream(dfuFilePath);
                    Utils.copy(ins, fos);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    // Deletes a partly written file so that the existence check below fails
                    // instead of using a truncated image.
                    if (fos != null) new File(dfuFilePath).delete();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
        }

        File file = new File(dfuFilePath);
        if (!file.exists()) {
            getService().sendUpdate("Firmware file missing", true);
            updateCommandStatus(Commands.DFU, null, 0, true, "Fail: Firmware file missing");
        }
        else{
            // Only switches the device into DFU mode; the transfer uses dfuFilePath in
            // startDfuUpdate.
            getService().executeCommand(Commands.SET_DEVICE_IN_DFU, null, 0);
        }
    }

    /**
     * Starts DfuService for the device, with its address, name and the firmware path from dfu().
     * Progress and errors return through mDfuUpdateReceiver.
     */
    public void startDfuUpdate(SmartDevice device){
        MyBugfender.Log.d(TAG, "startDfuUpdate");
        getService().lastActivity = Calendar.getInstance();
        isInAutoDfu = false;
        final Intent service = new Intent(getApplicationContext(), DfuService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());

        // A path containing ".zip" is sent as a zip with file type 0; anything else is sent as a
        // raw binary with file type 4.
        if(dfuFilePath != null && dfuFilePath.indexOf(".zip") > -1) {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE","application/zip");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",0);
        }
        else {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE","application/octet-stream");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        }
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",dfuFilePath);

        getApplicationContext().startService(service);
    }

    /**
     * Moves currentStepForDeviceConfiguration forward one step and posts its command, or at idle
     * saves the stand-by and take-picture status rows. Order: start, eventCount,
     * readConfigurationParameter, the camera reads when the device name contains "SV",
     * readDeviceTime, then the Eddystone reads when the firmware allows, then idle.
     */
    public Runnable nextStepForDeviceConfiguration = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.d(TAG, "nextStepForDeviceConfiguration > " + currentStepForDeviceConfiguration.toString());

            getService().lastActivity = Calendar.getInstance();

            switch (currentStepForDeviceConfiguration) {
                case start:
                    // start only raises the running flag; no command is sent for it.
                    isDeviceConfigurationRunning = true;
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.eventCount;
                    break;
                case eventCount:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readConfigurationParameter;
                    break;
                case readConfigurationParameter:
                    boolean isCameraSupport = false;
                    // A null device name means no camera steps.
                    if (getService().connectionManager.getDevice().getName() != null) {
                        if (getService().connectionManager.getDevice().getName().indexOf("SV") > -1) {
                            isCameraSupport = true;
                        }
                    }
                    currentStepForDeviceConfiguration = isCameraSupport ? ProcessStepForDeviceConfiguration.readCameraSettings : ProcessStepForDeviceConfiguration.readDeviceTime;
                    break;
                case readCameraSettings:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readCamera2Settings;
                    break;
                case readCamera2Settings:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readGyroscopeData;
                    break;
                case readGyroscopeData:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readDeviceTime;
                    break;
                case readDeviceTime:
                    // Minimum firmware for the Eddystone reads by device type; other types keep 0,
                    // so any firmware passes for them. A SmartTag on 2.60 is below 2.65 and goes
                    // straight to idle.
                    float eddyStoneSupportableFirmware = 0;
                    boolean isBeacon = false;
                    if (getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartTag)
                        eddyStoneSupportableFirmware = 2.65f;
                    else if (getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartVision)
                        eddyStoneSupportableFirmware = 1.77f;
                    else if (getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.SecondGenerationSmartTag)
                        eddyStoneSupportableFirmware = 0.01f;

                    // Beacon types skip the Eddystone reads whatever their firmware.
                    if (getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartBeacon
                            || getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon
                            || getService().connectionManager.getDevice().getDeviceType() == SmartDeviceType.ThirdPartyBeacon)
                        isBeacon = true;
                    currentStepForDeviceConfiguration = getService().connectionManager.getFirmwareNumberFloat() >= eddyStoneSupportableFirmware && !isBeacon ? ProcessStepForDeviceConfiguration.readGlobalTxPower : ProcessStepForDeviceConfiguration.idle;
                    break;
                case readGlobalTxPower:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneFrameType;
                    break;
                case readEddystoneFrameType:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconUUID;
                    break;
                case readEddystoneIbeaconUUID:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconMajorMinor;
                    break;
                case readEddystoneIbeaconMajorMinor:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconBrodcast;
                    break;
                case readEddystoneIbeaconBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUid;
                    break;
                case readEddystoneUid:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUidBrodcast;
                    break;
                case readEddystoneUidBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUrl;
                    break;
                case readEddystoneUrl:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUrlBrodcast;
                    break;
                case readEddystoneUrlBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneTlmBrodcast;
                    break;
                case readEddystoneTlmBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.idle;
                    break;

            }

            // Ends the sequence: removes any queued step, clears the running flag and saves two
            // status rows built from the same flags, one for stand-by (true) and one for
            // take-picture (false).
            if (currentStepForDeviceConfiguration == ProcessStepForDeviceConfiguration.idle) {
                getService().mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);

                isDeviceConfigurationRunning = false;

                Gson gsonDataListForStandBy = new Gson();
                SqLiteDeviceCommand commandResponseForStandBy = new SqLiteDeviceCommand();
                commandResponseForStandBy.setId(deviceCommandId);
                commandResponseForStandBy.setSmartDeviceCommandId(smartDeviceCommandId);
                commandResponseForStandBy.setIsSuccess(true);
                commandResponseForStandBy.setResult(gsonDataListForStandBy.toJson(Common.getStandByAndTakePictureStatusData(getService().connectionManager.getDevice(), true, standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
                commandResponseForStandBy.setExecutedAt(Utils.getUnixTime());
                commandResponseForStandBy.setMacAddress(getService().connectionManager.getDevice().getAddress());
                commandResponseForStandBy.setModifiedByUserId(0);
                commandResponseForStandBy.save(getApplicationContext());

                Gson gsonList = new Gson();
                SqLiteDeviceCommand commandResponseForTakePicture = new SqLiteDeviceCommand();
                commandResponseForTakePicture.setId(deviceCommandId);
                commandResponseForTakePicture.setSmartDeviceCommandId(smartDeviceCommandId);
                commandResponseForTakePicture.setIsSuccess(true);
                commandResponseForTakePicture.setResult(gsonList.toJson(Common.getStandByAndTakePictureStatusData(getService().connectionManager.getDevice(), false, standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
                commandResponseForTakePicture.setExecutedAt(Utils.getUnixTime());
                commandResponseForTakePicture.setMacAddress(getService().connectionManager.getDevice().getAddress());
                commandResponseForTakePicture.setModifiedByUserId(0);
                commandResponseForTakePicture.save(getApplicationContext());

                // Reset so that the next sequence reports only commands run after it.
                standByCommandExecuted = false;
                takePictureCommandExecuted = false;
                latestStandByValue = "";
                latestTakePictureValue = "";

                // Hands control back to the service's device data flow.
                getService().getDeviceData();

            } else {
                // Posted rather than called, so the step runs on the handler after this run
                // returns.
                getService().mHandler.post(executeCurrentStepForDeviceConfiguration);
            }
        }
    };

    /**
     * Sends the command for the current step. commandId is set before each send so that
     * updateCommandStatus accepts the response. The start and idle steps send nothing.
     */
    public Runnable executeCurrentStepForDeviceConfiguration = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.d(TAG, "executeCurrentStepForDeviceConfiguration > " + currentStepForDeviceConfiguration.toString());
            final ByteArrayOutputStream outputStream;
            byte[] input;
            getService().lastActivity = Calendar.getInstance();
            switch (currentStepForDeviceConfiguration) {
                case eventCount:
                    commandId = 0x86;
                    getService().executeCommand(Commands.EVENT_COUNT, null, 0);
                    break;
                case readConfigurationParameter:
                    commandId = 0x8B;
                    getService().executeCommand(Commands.READ_CONFIGURATION_PARAMETER, null, 0);
                    break;
                case readCameraSettings:
                    commandId = 0x91;
                    getService().executeCommand(Commands.READ_CAMERA_SETTING, null, 0);
                    break;

                case readCamera2Settings:
                    commandId = 0x96;
                    getService().executeCommand(Commands.READ_CAMERA2_SETTING, null, 0);
                    break;

                case readGyroscopeData:
                    commandId = 0x90;
                    getService().executeCommand(Commands.READ_GYROSCOPE_DATA, null, 0);
                    break;

                case readDeviceTime:
                    commandId = 0x82;
                    getService().executeCommand(Commands.CURRENT_TIME, null, 0);
                    break;
                case readGlobalTxPower:
                    commandId = 0x9E;
                    // Sent with a 200 timeout instead of 0.
                    getService().executeCommand(Commands.READ_GLOBAL_TX_POWER, new byte[]{1, 1}, 200);
                    break;
                case readEddystoneFrameType:
                    commandId = 0x9D;
                    // READ_EDDYSTONE takes a two-byte selector; the steps below send (1,1), (2,1),
                    // (2,2), (2,3), (3,1), (3,3), (4,1), (4,3) and (5,3).
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(1);
                    outputStream.write(1);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneIbeaconUUID:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(2);
                    outputStream.write(1);
                    final byte[] inputForUUID = outputStream.toByteArray();

                    // The UUID read is sent 2000 ms later, while commandId is already set for it.
                    getService().mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getService().executeCommand(Commands.READ_EDDYSTONE, inputForUUID, 0);
                        }
                    }, 2000);

                    break;
                case readEddystoneIbeaconMajorMinor:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(2);
                    outputStream.write(2);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneIbeaconBrodcast:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(2);
                    outputStream.write(3);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneUid:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(3);
                    outputStream.write(1);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneUidBrodcast:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(3);
                    outputStream.write(3);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneUrl:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(4);
                    outputStream.write(1);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneUrlBrodcast:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(4);
                    outputStream.write(3);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;
                case readEddystoneTlmBrodcast:
                    commandId = 0x9D;
                    outputStream = new ByteArrayOutputStream();
                    outputStream.write(5);
                    outputStream.write(3);
                    input = outputStream.toByteArray();
                    getService().executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    break;

            }
        }
    };

    /**
     * Passes progress broadcasts to updateProgressBar as status values and error broadcasts with
     * the error flag set. Log broadcasts also arrive but match no branch.
     */
    private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyBugfender.Log.d(TAG, "mDfuUpdateReceiver");
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                // Missing part extras default to 1 of 1, which selects the single-part progress
                // message.
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);

                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int errorCode = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(errorCode, 0, 0, true);
            }
        }
    };

    /**
     * Negative values are the DFU states named inline. Completed and aborted end the DFU command
     * through updateCommandStatus; any other value is either an error code (when error is set) or
     * a progress percentage.
     */
    private void updateProgressBar(int progress, int currentPart, int totalParts, boolean error) {

        getService().lastActivity = Calendar.getInstance();
        switch (progress) {
            case -1: // connecting
                getService().sendUpdate(getService().getString(R.string.dfu_status_connecting), true);
                break;
            case -2: // starting
                getService().sendUpdate(getService().getString(R.string.dfu_status_starting), true);
                break;
            case -3: // switching to DFU mode
                getService().sendUpdate(getService().getString(R.string.dfu_status_switching_to_dfu), true);
                break;
            case -4: // validating
                getService().sendUpdate(getService().getString(R.string.dfu_status_validating), true);
                break;
            case -5: // disconnecting
                getService().sendUpdate(getService().getString(R.string.dfu_status_disconnecting), true);
                break;
            case -6: // completed
                getService().sendUpdate(getService().getString(R.string.dfu_status_completed), true);
                // Cleared before the status update, which may chain straight into the next command
                // or the configuration reads.
                isDfuInProgress = false;
                updateCommandStatus(Commands.DFU, null, 1, true, "Success: DFU firmware update process successful.");
                break;
            case -7: // aborted
                isDfuInProgress = false;
                getService().sendUpdate(getService().getString(R.string.dfu_status_aborted), true);
                updateCommandStatus(Commands.DFU, null, 0, true, "Fail: DFU firmware update process aborted.");
                break;
            default:

                // Error codes reach this branch only when they are not one of the state values
                // above.
                if (error) {
                    isDfuInProgress = false;
                    getService().sendUpdate("Error, downloading the firmware files", true);
                    updateCommandStatus(Commands.DFU, null, 0, true, "Fail: DFU firmware update process failed. Error : " + progress);
                } else if (totalParts > 1)
                    getService().sendUpdate(getService().getString(R.string.dfu_status_uploading_part, currentPart, totalParts), true);
                else
                    getService().sendUpdate(getService().getString(R.string.dfu_status_uploading) + "\t" + getService().getString(R.string.progress, progress), true);
                break;
        }
    }

    /**
     * Three actions are registered; only progress and error are acted on in onReceive.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

}
