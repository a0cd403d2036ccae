/*
 * Frames procedure commands for a BLE device into writes of at most 20 bytes and rebuilds the
 * device's notification replies into one response. executeCommand ensures a connection, turns the
 * arguments into bytes and registers the command with the shared operations executor. It then
 * sends one packet for up to 16 argument bytes, or a 16-byte header chunk followed by 19-byte
 * continuation chunks, and blocks in the executor until collectResponse merges the received
 * chunks. The GATT callbacks onCharacteristicWrite and onCharacteristicChanged run between those
 * steps and release the executor's waits, so the current command must be registered before
 * anything is written.
 */
package com.brivibex.dordelix.nexo.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.command.NexoCommand;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.Range;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"ForLoopReplaceableByForEach", "SameParameterValue"})
public class NexoBleGen2DeviceProtocolManager implements ProtocolManager {
    // Created on the first getInstance call; later calls return it and ignore their context
    // argument.
    private static NexoBleGen2DeviceProtocolManager instance;

    private final Context context;
    private final NexoBleDeviceConnectionManager connectionManager;
    private final NexoBleDeviceOperationsExecutor operationsExecutor;

    // Tri-state flag for the write callback: null for a single-packet request, otherwise whether
    // the chunk just written was the final one of a multipacket upload.
    private Boolean lastPacket = null;

    // Keeps the application context rather than the caller's, so the singleton does not hold on to
    // a shorter-lived context.
    private NexoBleGen2DeviceProtocolManager(Context context) {
        this.context = context.getApplicationContext();
        this.connectionManager = NexoBleDeviceConnectionManager.getInstance(context);
        this.operationsExecutor = NexoBleDeviceOperationsExecutor.getInstance(context);
    }

    // Lazily builds the single shared instance on first use.
    public static NexoBleGen2DeviceProtocolManager getInstance(Context context) {
        if (instance == null) {
            instance = new NexoBleGen2DeviceProtocolManager(context);
        }

        return instance;
    }


    // Full form of executeCommand that the List-based overloads delegate to; the three flags are
    // passed through unchanged.
    @Override
    public byte[] executeCommand(NexoIdentifier nexoIdentifier,
                                 NexoProcedureCommand nexoProcedureCmd,
                                 List<Object> args,
                                 Set<Range<Integer>> missingPacketRanges,
                                 boolean executeInCurrentThread,
                                 boolean connectIfNeeded,
                                 boolean failOnMissingPacket) throws NexoBleError {
        // The returned connection is not kept; the call only ensures one exists or throws.
        // failOnMissingPacket is forwarded to the connection manager here, not used for response
        // collection.
        connectionManager.getActiveConnection(nexoIdentifier, connectIfNeeded, failOnMissingPacket);

        // Flattens the argument objects into the byte payload; its length later picks
        // single-packet or multipacket sending.
        byte[] processedArguments = ArgumentsProcessor.unwrapArguments(args);

        return runCommand(nexoIdentifier, nexoProcedureCmd, processedArguments,
                missingPacketRanges, executeInCurrentThread);

    }

    // Convenience form that runs in the current thread, connects if needed and fails on missing
    // packets.
    @Override
    public byte[] executeCommand(NexoIdentifier nexoIdentifier,
                                 NexoProcedureCommand nexoProcedureCmd,
                                 List<Object> args,
                                 Set<Range<Integer>> missingPacketRanges) throws NexoBleError {
        return executeCommand(nexoIdentifier, nexoProcedureCmd, args, missingPacketRanges,
                true, true, true);
    }

    // Same defaults as above, with no set for collecting missing packet ranges.
    @Override
    public byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, List<Object> args) throws NexoBleError {
        return executeCommand(nexoIdentifier, nexoProcedureCmd, args, null, true, true, true);
    }

    // Sends a command with an empty payload, skipping argument unwrapping, as a single 4-byte
    // packet.
    @Override
    public byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd) throws NexoBleError {
        connectionManager.getActiveConnection(nexoIdentifier, true, true);
        return runCommand(nexoIdentifier, nexoProcedureCmd, new byte[]{}, null, true);
    }

    // Takes an already serialised payload, skipping argument unwrapping.
    @Override
    public byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, byte[] args) throws NexoBleError {
        connectionManager.getActiveConnection(nexoIdentifier, true, true);
        return runCommand(nexoIdentifier, nexoProcedureCmd, args, null, true);
    }


    /* Signals */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Maps the GATT connection back to the target whose current command this notification
        // answers.
        TargetTag targetTag = connectionManager.resolveTargetTag(gatt);

        // Notifications with no procedure command, or for a cancelled one, are dropped.
        if (!(operationsExecutor.getCurrentCommand(targetTag) instanceof NexoProcedureCommand) ||
                operationsExecutor.getCurrentCommand(targetTag).getState() == NexoCommand.NexoCommandState.CANCELLED)
            return;

        int multipacketIndex;
        byte[] receivedValue = characteristic.getValue();
        // A notification needs at least the two leading bytes read below; shorter ones are ignored
        // without touching the command.
        if (receivedValue == null || receivedValue.length < 2)
            return;
        ByteBuffer buffer = ByteBuffer.wrap(receivedValue);
        // Both leading bytes are read unsigned, so 0xFF becomes 255 rather than -1.
        int receivedNumber = buffer.get(0) & 0xFF;
        int receivedProcedure = buffer.get(1) & 0xFF;

        NexoProcedureCommand currentCommand = (NexoProcedureCommand) operationsExecutor.getCurrentCommand(targetTag);

        int expectedCommandResponse = currentCommand.getProcedureCode();

        // While the command does not report itself as a multipacket response, the notification is
        // parsed as the header packet: byte 0 procedure code, byte 1 packet number, bytes 2–3
        // total size, then payload.
        boolean receivedNotificationIsFirstMultiPacketResponsePacket = !currentCommand.isMultipacketResponse();

        // A header packet needs its 2-byte size field; without it the command fails and the
        // waiting caller is released.
        if (receivedNotificationIsFirstMultiPacketResponsePacket && buffer.limit() < 4) {
            currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
            currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_ERROR));
            this.operationsExecutor.releaseActiveWaitPartially(targetTag);
            return;
        }

        // The header is rejected only when it neither echoes the procedure code nor carries packet
        // number 1.
        if (receivedNotificationIsFirstMultiPacketResponsePacket && receivedNumber != expectedCommandResponse && receivedProcedure != 1) {
            currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
            currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_ERROR));
            this.operationsExecutor.releaseActiveWaitPartially(targetTag);
            return;
        }

        // Continuation chunks are stored one slot after the highest index stored so far, not at
        // the number the device sent.
        int currentIndex = currentCommand.getHighestMultipacketIndex();
        if (receivedNotificationIsFirstMultiPacketResponsePacket) {
            // Big-endian unsigned 16-bit total response size.
            int overallPacketSize = buffer.getShort(2) & 0xFFFF;
            int sizeLeft = overallPacketSize - 16;
            if (sizeLeft <= 0) {
                ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(targetTag)).setPacketExpectedNumber(1);
            } else {
                // The header carries 16 payload bytes and each further chunk 19, e.g. a total of
                // 54 leaves 38, ceil(38/19)=2, so 3 packets are expected; a total of 55 gives 4.
                int expectedMultiPacketCount = (int) Math.ceil((sizeLeft) / 19.0);
                ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(targetTag)).setPacketExpectedNumber(expectedMultiPacketCount + 1);
                currentCommand.setState(NexoCommand.NexoCommandState.RECEIVING);
            }
            ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(targetTag)).setMultipacketReponseSize(overallPacketSize);
            multipacketIndex = 0;

            // From here on the header's packet number (byte 1) is used, so a one-packet reply
            // numbered 1 completes at once.
            receivedNumber = receivedProcedure;
        } else {
            // Continuation packets carry only a one-byte packet number before their payload.
            multipacketIndex = currentIndex + 1;
            currentCommand.setState(NexoCommand.NexoCommandState.RECEIVING);
        }

        NexoIdentifier receivedPacketNexoId = currentCommand.getNexoIdentifier();

        DeviceInfoController deviceInfoController = DeviceInfoController.getInstance(context);
        // Any notification that passed the checks above counts as device activity.
        deviceInfoController.getSync().notifyOfDeviceActivity(receivedPacketNexoId);

        byte[] useful_response;
        // Strip the 4-byte header or the 1-byte packet number, leaving only payload bytes.
        if (receivedNotificationIsFirstMultiPacketResponsePacket) {
            useful_response = new byte[buffer.limit() - 4];
            buffer.position(4);
        } else {
            useful_response = new byte[buffer.limit() - 1];
            buffer.position(1);
        }

        buffer.get(useful_response);

        // A negative index means the command did not store the chunk; it is then logged as an
        // unrequired packet instead of a received one.
        int addedIndex = currentCommand.addMultipacketResponse(multipacketIndex, useful_response);
        if (addedIndex >= 0) {
            RoomLogController.getInstance(context).requestLogReceivedPacket(expectedCommandResponse, receivedNumber, characteristic.getValue(), addedIndex, receivedPacketNexoId);
            RoomLogController.getInstance(context).requestLogMultipacketInfo(expectedCommandResponse, receivedNumber, currentCommand.getReceivedPacketsNumber(), currentCommand.getPacketExpectedNumber(), receivedPacketNexoId);
        } else {
            RoomLogController.getInstance(context).requestLogReceivedUnrequiredPacket(expectedCommandResponse, receivedNumber, characteristic.getValue(), receivedPacketNexoId);
        }

        // Completion is decided by the device's packet number reaching the expected count, e.g.
        // the chunk numbered 3 when 3 packets are expected.
        if (receivedNumber == currentCommand.getPacketExpectedNumber()) {
            // Only the last chunk is stored here; collectResponse later replaces it with the
            // merged payload.
            currentCommand.setResponse(useful_response);
            currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);

            this.operationsExecutor.releaseActiveWaitPartially(targetTag);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        TargetTag targetTag = connectionManager.resolveTargetTag(gatt);

        // Write confirmations with no current command or for a cancelled one are ignored; the GATT
        // status is not inspected.
        if (this.operationsExecutor.getCurrentCommand(targetTag) == null ||
                this.operationsExecutor.getCurrentCommand(targetTag).getState() == NexoCommand.NexoCommandState.CANCELLED)
            return;

        // A confirmed non-final chunk fully releases the wait; the final chunk or a single packet
        // only partially releases it, leaving the command waiting for the response.
        if(lastPacket != null) {
            if (!lastPacket) this.operationsExecutor.releaseActiveWaitFully(targetTag);
            else this.operationsExecutor.releaseActiveWaitPartially(targetTag);
        }else this.operationsExecutor.releaseActiveWaitPartially(targetTag);
    }



    /* Private methods */
    private byte[] runCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd,
                              byte[] allArgs, Set<Range<Integer>> missingPacketRanges,
                              boolean executeInCurrentThread) throws NexoBleError {
        // One-element array so the packet-writing lambdas can add to the running upload count.
        int[] uploadProgress = new int[]{0};

        // Registered before any write so that both GATT callbacks can find this command.
        this.operationsExecutor.setCurrentCommand(nexoIdentifier.getTag(), nexoProcedureCmd);

        // Exactly 16 argument bytes still fit in one packet; 17 or more are split.
        if (allArgs.length > 16) {
            sendMultipacketRequest(nexoIdentifier, nexoProcedureCmd, uploadProgress, allArgs);
        } else {
            // Cleared so a stale value from an earlier multipacket upload does not steer the write
            // callback.
            this.lastPacket = null;

            sendRequestPacket(nexoIdentifier, nexoProcedureCmd, executeInCurrentThread, uploadProgress, allArgs);
        }

        // Blocks in the executor until the command finishes, then merges the chunks through
        // collectResponse.
        byte[] response = this.operationsExecutor.resolveCurrentCommandResult(nexoIdentifier.getTag(), (command)
                -> this.collectResponse(nexoIdentifier, missingPacketRanges, command), NexoProcedureCommand.class);
        return response;
    }

    private byte[] collectResponse(NexoIdentifier nexoIdentifier, Set missingPacketRanges,
                                   NexoProcedureCommand nexoProcedureCmd) throws NexoBleError {
        // Unless the command allows gaps, fewer received packets than expected fails the whole
        // command.
        if (!nexoProcedureCmd.isAllowMissingPackets() && nexoProcedureCmd.getReceivedPacketsNumber() < nexoProcedureCmd.getPacketExpectedNumber()) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.MISSING_PACKETS);
        } else if (nexoProcedureCmd.getState() == NexoCommand.NexoCommandState.SUCCESS) {
            // Chunks are merged with 16 as the argument when one packet was expected and 19
            // otherwise, the payload sizes used for header and continuation chunks.
            if (nexoProcedureCmd.getPacketExpectedNumber() == 1) {
                byte[] multiPacketResponse = CollectionsUtils.concatByteArrays(nexoProcedureCmd.getMultipacketResponses(16).toArray(new byte[][]{}));
                byte[] useful_response = new byte[multiPacketResponse.length];
                System.arraycopy(multiPacketResponse, 0, useful_response, 0, multiPacketResponse.length);
                nexoProcedureCmd.setResponse(useful_response);

                RoomLogController.getInstance(this.context).requestLogMergedMultipacketResponse(multiPacketResponse, nexoIdentifier);
            } else {
                byte[] multiPacketResponse = CollectionsUtils.concatByteArrays(nexoProcedureCmd.getMultipacketResponses(19).toArray(new byte[][]{}));
                byte[] useful_response = new byte[multiPacketResponse.length];
                System.arraycopy(multiPacketResponse, 0, useful_response, 0, multiPacketResponse.length);
                nexoProcedureCmd.setResponse(useful_response);

                RoomLogController.getInstance(this.context).requestLogMergedMultipacketResponse(multiPacketResponse, nexoIdentifier);
            }
        }

        // Gaps are reported to the caller's set even when the command did not reach SUCCESS.
        if (missingPacketRanges != null) {
            missingPacketRanges.addAll(nexoProcedureCmd.getMissingPacketsRanges());
        }

        return nexoProcedureCmd.getResponse();
    }

    private void sendRequestPacket(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd,
                                   boolean executeInCurrentThread, int[] uploadProgress, byte[] allArgs) throws NexoBleError {
        // Wraps the write so the executor can invoke it, and possibly repeat it, under its wait
        // policy.
        NexoBleDeviceOperationsExecutor.ActiveWaitCallback action = (target, performFullWait) ->
                writeSinglePacket(nexoProcedureCmd, allArgs, uploadProgress, nexoIdentifier, target, performFullWait);


        if (executeInCurrentThread) {
            NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfo(nexoIdentifier);
            NodeState nodeState =
                    deviceInfo != null ? ExpiringData.getValueSafely(deviceInfo.getNodeState()) :
                            null;

            // The extended-timeout single-try policy is chosen when the node reports it is
            // installing or the device info asks for longer timeouts.
            NexoBleDeviceOperationsExecutor.ActiveWaitRetryPolicy retryPolicy =
                    (nodeState != null && nodeState.isInstalling()) ||
                            (deviceInfo != null && deviceInfo.isShouldExtendTimeout()) ?
                            this.operationsExecutor.getSingleTryTimeoutExtendedPolicy() : this.operationsExecutor.getSingleTryPolicy();
            this.operationsExecutor.activeWait(nexoIdentifier.getTag(), retryPolicy, action, this.operationsExecutor.getTimeoutCheckCallback());
        } else {
            // Without a wait the packet is written once and the command is marked successful
            // immediately, without waiting for a notification.
            action.execute(nexoIdentifier.getTag(), false);
            this.operationsExecutor.getCurrentCommand(nexoIdentifier.getTag()).setState(NexoCommand.NexoCommandState.SUCCESS);
        }
    }

    private void writeSinglePacket(NexoProcedureCommand command, byte[] allArgs,
                                   int[] uploadProgress, NexoIdentifier nexoIdentifier, TargetTag target, boolean isFollowingWait) throws NexoBleError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(bos)) {

            // Single-packet frame: procedure code, packet number 1, big-endian 2-byte length,
            // arguments; e.g. code 0x05 with AA BB gives 05 01 00 02 AA BB.
            dos.writeByte(command.getProcedureCode());
            dos.writeByte(1);

            if (allArgs.length > 0) {
                // Written as 16 bits, so only lengths up to 65535 are carried correctly.
                dos.writeShort(allArgs.length);
                dos.write(allArgs);
            } else dos.writeShort(0);

            // Reports uploadProgress[0] / allArgs.length, or 0 for an empty payload to avoid
            // dividing by zero.
            if (command.getMultipacketProgressCallback() != null) {
                command.getMultipacketProgressCallback().onUploadProgress(allArgs.length == 0 ? 0f :
                        (float) uploadProgress[0] / allArgs.length);
            }

            byte[] writeRawData = bos.toByteArray();
            RoomLogController.getInstance(this.context).requestLogSendingData(writeRawData, nexoIdentifier);

            connectionManager.write(nexoIdentifier, writeRawData);
        } catch (IOException e) {
            // Stream failures are surfaced to the caller as a disconnection.
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
    }

    private void sendMultipacketRequest(NexoIdentifier nexoIdentifier,
                                        NexoProcedureCommand nexoProcedureCmd, int[] uploadProgress,
                                        byte[] allArgs) throws NexoBleError {
        // Runs only for payloads longer than 16 bytes, so there are always at least two chunks
        // here.
        ArrayList<ArrayList<Byte>> packets = splitIntoPackets(allArgs);

        // Shared with each chunk lambda; it counts chunks actually sent, not loop iterations.
        int[] index = new int[]{0};
        for (int i = 0; i < packets.size(); ++i) {
            // Once the command is in error or cancelled, the remaining chunks are skipped rather
            // than the loop exited.
            if (this.operationsExecutor.getCurrentCommand(nexoIdentifier.getTag()).getState() == NexoCommand.NexoCommandState.ERROR ||
                    this.operationsExecutor.getCurrentCommand(nexoIdentifier.getTag()).getState() == NexoCommand.NexoCommandState.CANCELLED) {
                continue;
            }
            NexoBleDeviceOperationsExecutor.ActiveWaitCallback action = (nexoIdentifierTarget, isFollowingWait) ->
                    writeMultipacketChunk(index, packets, nexoProcedureCmd, allArgs, uploadProgress,
                            nexoIdentifier, nexoIdentifierTarget, isFollowingWait);

            // Device info is looked up again for every chunk, so a change in node state during the
            // upload takes effect on the next chunk.
            NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfo(nexoIdentifier);
            NodeState nodeState =
                    deviceInfo != null ? ExpiringData.getValueSafely(deviceInfo.getNodeState()) :
                            null;
            NexoBleDeviceOperationsExecutor.ActiveWaitRetryPolicy retryPolicy =
                    (nodeState != null && nodeState.isInstalling()) ||
                            (deviceInfo != null && deviceInfo.isShouldExtendTimeout()) ?
                            this.operationsExecutor.getSingleTryTimeoutExtendedPolicy() : this.operationsExecutor.getSingleTryPolicy();
            this.operationsExecutor.activeWait(nexoIdentifier.getTag(), retryPolicy, action,
                    this.operationsExecutor.getTimeoutCheckCallback());

            // Advanced only after the wait returns, so the next lambda writes the following chunk.
            ++index[0];
        }
    }

    private void writeMultipacketChunk(int[] index, ArrayList<ArrayList<Byte>> packets,
                                       NexoProcedureCommand command, byte[] allArgs, int[] uploadProgress, NexoIdentifier nexoIdentifier, TargetTag target, boolean isFollowingWait) throws NexoBleError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(bos)) {

            // Set before the write so the write confirmation that follows can tell the final chunk
            // from the others.
            this.lastPacket = (index[0] == packets.size() - 1);
            byte[] array = CollectionsUtils.toPrimitives(packets.get(index[0]).toArray(new Byte[]{}));

            // Only the first chunk carries the procedure header, whose length field holds the
            // total payload length rather than this chunk's length.
            if (index[0] == 0) {
                dos.writeByte(command.getProcedureCode());
                dos.writeByte(1);
                dos.writeShort(allArgs.length);
                dos.write(array);
            } else {
                // Continuation chunks are numbered from 2, e.g. the third chunk starts with byte
                // 0x03.
                dos.writeByte(Integer.valueOf(index[0] + 1).byteValue());
                dos.write(array);
            }

            // Progress is cumulative, e.g. a 54-byte payload reports 16/54 after the first chunk
            // and 35/54 after the second.
            uploadProgress[0] += array.length;
            if (command.getMultipacketProgressCallback() != null) {
                command.getMultipacketProgressCallback().onUploadProgress(allArgs.length == 0 ? 0f :
                        (float) uploadProgress[0] / allArgs.length);
            }

            byte[] writeRawData = bos.toByteArray();

            // Waits half a second before each chunk write.
            Thread.sleep(500);

            RoomLogController.getInstance(this.context).requestLogSendingData(writeRawData, nexoIdentifier);
            connectionManager.write(nexoIdentifier, writeRawData);
        } catch (InterruptedException | IOException e) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
    }

    // Splits a payload into a 16-byte first chunk and 19-byte continuation chunks, the last of
    // which may be shorter.
    private ArrayList<ArrayList<Byte>> splitIntoPackets(byte[] allArgs) {
        int sizeLeft = allArgs.length - 16;
        ArrayList<ArrayList<Byte>> packets = new ArrayList<>();
        if (sizeLeft <= 0) {
            // For payloads of 16 bytes or fewer, copyOfRange pads the single chunk with zeros up
            // to 16 bytes.
            packets.add(new ArrayList<>(Arrays.asList(CollectionsUtils.toObjects(Arrays.copyOfRange(allArgs, 0, 16)))));
        } else {
            packets.add(new ArrayList<>(Arrays.asList(CollectionsUtils.toObjects(Arrays.copyOfRange(allArgs, 0, 16)))));

            // Continuation count is ceil((length − 16) / 19), e.g. 40 bytes leaves 24, giving two
            // chunks covering bytes 16–34 and 35–39.
            for (int i = 0; i < (int) Math.ceil((float) (allArgs.length - 16) / 19); ++i) {
                ArrayList<Byte> array = new ArrayList<>();

                int from = i * 19 + 16;
                int to = (i + 1) * 19 + 16;

                // The final slice is cut at the end of the payload so it is never zero-padded.
                if (to > allArgs.length)
                    array.addAll(Arrays.asList(CollectionsUtils.toObjects(Arrays.copyOfRange(allArgs, from, allArgs.length))));
                else
                    array.addAll(Arrays.asList(CollectionsUtils.toObjects(Arrays.copyOfRange(allArgs, from, to))));

                packets.add(array);
            }
        }
        return packets;
    }
}
