/*
 * Implements the Gen1 Nexo request/response exchange over BLE. executeCommand makes sure a
 * connection exists, flattens the arguments to bytes and passes them to runCommand. runCommand
 * splits those bytes into numbered packets that writeRequestPacket writes, and waits through the
 * shared NexoBleDeviceOperationsExecutor. GATT notifications reach onCharacteristicChanged, which
 * matches each packet to the command registered for that device tag, stores single-packet or
 * multi-packet payloads and sets the command state that ends the wait. collectResponse then checks
 * that the response is complete and builds the final bytes; the executor's per-tag current command
 * and one sequence counter for all devices are the state these paths share.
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
import java.nio.ByteOrder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of communication protocol for Gen1 Nexo devices.
 *
 * Implemented commands: {@link com.brivibex.dordelix.nexo.command.NexoProcedureCommand}
 *
 * <p>Implementation uses connections bound to the specified NexoIdentifier object that holds BLE device specific info.
 */
public class NexoBleGen1DeviceProtocolManager implements ProtocolManager {

    private final Context context;
    private final NexoBleDeviceConnectionManager connectionManager;
    private final NexoBleDeviceOperationsExecutor operationsExecutor;
    /**
     * Incremented once per command, not per packet, and written as its low byte, so devices see it
     * wrap modulo 256; one counter serves every device this manager talks to.
     */
    private int sequenceNumber;

    private final ConcurrentHashMap<String, TargetTag> bindingBetweenDeviceAndTargets = new ConcurrentHashMap<>();

    private static NexoBleGen1DeviceProtocolManager instance = null;

    /**
     * Private, so the only way to get an instance is getInstance; only the application context is
     * kept, so a passed-in Activity is not retained.
     */
    private NexoBleGen1DeviceProtocolManager(final Context context) {
        this.context = context.getApplicationContext();
        this.connectionManager = NexoBleDeviceConnectionManager.getInstance(context);
        this.operationsExecutor = NexoBleDeviceOperationsExecutor.getInstance(context);
    }

    /**
     * Registers command as the tag's current command, then sends one packet per loop pass until
     * the last packet is written or a callback has moved the command to ERROR or CANCELLED;
     * afterwards the executor hands the command to collectResponse for the result. A packet
     * carries up to 16 argument bytes but counts as last only when at most 14 remain, leaving room
     * for the two trailing 0xFF bytes. Example with 30 bytes: pass 0 sends 16, pass 1 has 14 left,
     * is last and sends them plus FF FF.
     */
    private byte[] runCommand(NexoIdentifier id, NexoProcedureCommand command, byte[] arguments, Set<Range<Integer>> ranges, boolean shouldActiveWait) throws NexoBleError {
        sequenceNumber++;

        // One-element arrays let the lambda below and writeRequestPacket update loop counters that
        // a lambda could not reassign as plain locals.
        int[] procedureContinuationPacketNumber = new int[]{0};
        boolean[] isThisLastPacket = new boolean[]{false};
        int[]argumentsWrittenBytes = new int[]{0};

        operationsExecutor.setCurrentCommand(id.getTag(), command);
        while (!isThisLastPacket[0] && operationsExecutor.getCurrentCommand(id.getTag()).getState() != NexoCommand.NexoCommandState.ERROR && operationsExecutor.getCurrentCommand(id.getTag()).getState() != NexoCommand.NexoCommandState.CANCELLED) {
            if (arguments.length - argumentsWrittenBytes[0] <= 14) {
                isThisLastPacket[0] = true;
            }

            // Built inside the loop so each pass writes the packet for the current counters; a
            // NexoBleError escapes unchanged through rethrowUnchecked because the callback type
            // does not declare it.
            NexoBleDeviceOperationsExecutor.ActiveWaitCallback callback = (targetTag, activeWait) -> {
                try {
                    writeRequestPacket(procedureContinuationPacketNumber, command, isThisLastPacket, arguments, argumentsWrittenBytes, id, targetTag, activeWait);
                } catch (NexoBleError ex) {
                    throw rethrowUnchecked(ex);
                }
            };

            if (shouldActiveWait) {
                NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfo(id);
                NodeState deviceNodeState = nexoDeviceInfo != null ? ExpiringData.getValueSafely(nexoDeviceInfo.getNodeState()) : null;

                // Uses the extended single-try timeout while the node reports installing or the
                // stored device info asks for a longer timeout; if the info is missing, the normal
                // single-try policy is used.
                NexoBleDeviceOperationsExecutor.ActiveWaitRetryPolicy policy = (deviceNodeState != null && deviceNodeState.isInstalling() || (nexoDeviceInfo != null && nexoDeviceInfo.isShouldExtendTimeout())) ? operationsExecutor.getSingleTryTimeoutExtendedPolicy() : operationsExecutor.getSingleTryPolicy();
                operationsExecutor.activeWait(
                        id.getTag(),
                        policy,
                        callback,
                        operationsExecutor.getTimeoutCheckCallback()
                );
            } else {
                // Without active wait the packet is written and the command is marked SUCCESS at
                // once, so no reply is awaited and whatever the command already holds is what gets
                // resolved.
                callback.execute(id.getTag(), false);
                operationsExecutor.getCurrentCommand(id.getTag()).setState(NexoCommand.NexoCommandState.SUCCESS);
            }

            // Counts continuation packets; every packet after the first sends this number in its
            // short field.
            procedureContinuationPacketNumber[0]++;
        }
        return operationsExecutor.resolveCurrentCommandResult(id.getTag(), c -> collectResponse(id, ranges, c), NexoProcedureCommand.class);
    }

    /**
     * Creates the shared instance on first use; the context from the first call is the one kept,
     * and later context arguments are ignored.
     */
    public static NexoBleGen1DeviceProtocolManager getInstance(final Context context) {
        if (instance == null) instance = new NexoBleGen1DeviceProtocolManager(context);
        return instance;
    }

    /**
     * Opens or reuses the device connection before the arguments are flattened, creating it or
     * running discovery only if the flags allow, so the writes in runCommand have a connection;
     * relevantRanges, when non-null, receives the ranges of missing response packets.
     */
    @Override
    public byte[] executeCommand(NexoIdentifier id, NexoProcedureCommand command, List<Object> args, Set<Range<Integer>> relevantRanges, boolean active, boolean canCreate, boolean shouldDiscover) throws NexoBleError {
        connectionManager.getActiveConnection(
                id,
                canCreate,
                shouldDiscover
        );
        byte[] arguments = ArgumentsProcessor.unwrapArguments(args);
        return runCommand(id, command, arguments, relevantRanges, active);
    }

    @Override
    public byte[] executeCommand(NexoIdentifier id, NexoProcedureCommand command, List<Object> args, Set<Range<Integer>> relevantRanges) throws NexoBleError {
        // Defaults to active wait and allows both creating the connection and service discovery.
        return executeCommand(id, command, args, relevantRanges, true, true, true);
    }

    @Override
    public byte[] executeCommand(NexoIdentifier id, NexoProcedureCommand command, List<Object> args) throws NexoBleError {
        // Passes no range set, so missing-packet ranges are not reported back to the caller.
        return executeCommand(id, command, args, null, true, true, true);
    }

    @Override
    public byte[] executeCommand(NexoIdentifier id, NexoProcedureCommand command) throws NexoBleError {
        connectionManager.getActiveConnection(
                id,
                true,
                true
        );
        // A command with no arguments still sends one packet: the header plus FF FF, with a
        // declared length of 2.
        return runCommand(id, command, new byte[0], null, true);
    }

    @Override
    public byte[] executeCommand(NexoIdentifier id, NexoProcedureCommand command, byte[] arguments) throws NexoBleError {
        connectionManager.getActiveConnection(
                id,
                true,
                true
        );
        // Raw byte arguments skip ArgumentsProcessor and go straight to packet splitting.
        return runCommand(id, command, arguments, null, true);
    }

    /**
     * Runs after the wait ends. A multi-packet response with fewer received packets than expected
     * fails with MISSING_PACKETS unless the command allows gaps. On SUCCESS the stored pieces are
     * joined and the last two bytes are dropped, matching the two bytes that the declared size
     * counts beyond the payload. relevantRanges is an out-parameter that gains the command's
     * missing ranges whatever the outcome.
     */
    private byte[] collectResponse(NexoIdentifier id, Set relevantRanges, NexoProcedureCommand command) throws NexoBleError {
        if (command.isMultipacketResponse() && !command.isAllowMissingPackets() && command.getReceivedPacketsNumber() < command.getPacketExpectedNumber()) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.MISSING_PACKETS);
        }
        if (command.isMultipacketResponse() && command.getState() == NexoCommand.NexoCommandState.SUCCESS) {
            byte[] merged = CollectionsUtils.concatByteArrays(command.getMultipacketResponses(16).toArray(new byte[0][]));

            byte[] result = new byte[merged.length - 2];
            System.arraycopy(merged, 0, result, 0, result.length);

            command.setResponse(result);
            RoomLogController.getInstance(context).requestLogMergedMultipacketResponse(merged, id);
        }
        if (relevantRanges != null) relevantRanges.addAll(command.getMissingPacketsRanges());
        return command.getResponse();
    }

    /**
     * Builds and writes one request packet. It starts with a marker byte: the procedure code on
     * packet 0, 255 on middle continuations and 254 on the final continuation. Next come the
     * sequence byte and a big-endian short, which holds the argument length plus 2 on packet 0 and
     * the packet number after that. Up to 16 argument bytes and 0xFF padding follow. Across all
     * packets exactly two 0xFF bytes follow the arguments, which matches the +2 in the declared
     * length.
     */
    private void writeRequestPacket(int[] procedureContinuationPacketNumber, NexoProcedureCommand command, boolean[] isThisLastPacket, byte[] arguments, int[] argumentsWrittenBytes, NexoIdentifier id, TargetTag targetTag, boolean activeWait) throws NexoBleError {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream outputStream = new DataOutputStream(baos);) {

            // The first-packet test runs first, so a single-packet command sends its procedure
            // code even though that packet is also the last one.
            if (procedureContinuationPacketNumber[0] == 0) {
                outputStream.writeByte(command.getProcedureCode());
            } else if (!isThisLastPacket[0]) {
                outputStream.writeByte(255);
            } else {
                outputStream.writeByte(254);
            }
            outputStream.writeByte(sequenceNumber);
            if (procedureContinuationPacketNumber[0] == 0) {
                outputStream.writeShort(arguments.length + 2);
            } else {
                outputStream.writeShort(procedureContinuationPacketNumber[0]);
            }

            int ended = arguments.length - argumentsWrittenBytes[0];
            if (ended > 16) {
                ended = 16;
            }

            if (ended > 0) {
                outputStream.write(arguments, argumentsWrittenBytes[0], ended);
            }

            if (command.getMultipacketProgressCallback() != null) {
                // The fraction is taken before this packet's bytes are counted, so the first
                // packet reports 0; empty arguments report 0 instead of dividing by zero.
                command.getMultipacketProgressCallback().onUploadProgress(arguments.length  == 0 ? 0 : argumentsWrittenBytes[0] / (float) arguments.length);
            }
            argumentsWrittenBytes[0] += ended;

            // Traced for 31 bytes: packet 0 sends 16; packet 1 has 15 left, is not last, and sends
            // them plus one FF; packet 2 is last with nothing left and adds only one FF, since 31
            // is not a multiple of 16. For 32 bytes the middle packet sends a full 16 with no FF,
            // and the last packet adds FF FF.
            if (isThisLastPacket[0]) {
                outputStream.write(255);
                if (ended > 0 || arguments.length == 0) {
                    outputStream.write(255);
                } else if (arguments.length % 16 == 0) {
                    outputStream.write(255);
                }
            } else {
                if (ended < 16) {
                    outputStream.writeByte(255);
                }
            }

            byte[] data = baos.toByteArray();
            RoomLogController.getInstance(context).requestLogSendingData(data, id);
            connectionManager.write(
                    id,
                    data
            );
        } catch (IOException ex) {
            // Any stream failure while building the packet is reported as a disconnect.
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
    }

    /**
     * Parses notifications for the command registered under the GATT's tag. It drops notifications
     * when there is no command or it is cancelled, when they are shorter than 4 bytes, or when
     * their procedure code differs from the command's. The sequence byte is only passed to
     * logging; matching relies on the procedure code alone.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        TargetTag tag = connectionManager.resolveTargetTag(gatt);
        if (operationsExecutor.getCurrentCommand(tag) == null || operationsExecutor.getCurrentCommand(tag).getState() == NexoCommand.NexoCommandState.CANCELLED) {
            return;
        }
        byte[] value = characteristic.getValue();
        if (value == null || value.length < 4) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(value);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        int packetNumber = 0;

        int resultCode = bb.get(0) & 0xFF;
        int operationCode = bb.get(1) & 0xFF;
        int sequenceNumber = bb.get(2) & 0xFF;
        int longPacketNumber = bb.get(3) & 0xFF;

        // 255/254 mark a continuation packet carrying its packet number; otherwise the packet starts with the procedure code
        if (resultCode != 255 && resultCode != 254) {
            sequenceNumber = operationCode;
            operationCode = resultCode;
        } else {
            packetNumber = longPacketNumber;
        }

        if (!(operationsExecutor.getCurrentCommand(tag) instanceof NexoProcedureCommand) || ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getProcedureCode() != operationCode) {
            return;
        }

        NexoIdentifier nexoIdentifier = ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getNexoIdentifier();
        // Any packet with a matching procedure code counts as device activity, even one rejected
        // further down.
        DeviceInfoController.getInstance(
                context).getSync().notifyOfDeviceActivity(((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getNexoIdentifier());
        // Continuation packets of a multi-packet response: all bytes after the 4-byte header are
        // stored under the packet number. A negative index from addMultipacketResponse is logged
        // as an unrequired packet. Only the 254 marker marks the command SUCCESS and releases the
        // wait.
        if (((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).isMultipacketResponse()) {
            byte[] bytes = new byte[bb.limit() - 4];

            bb.position(4);
            bb.get(bytes);

            int addedID = ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).addMultipacketResponse(packetNumber, bytes);
            operationsExecutor.getCurrentCommand(tag).setState(NexoCommand.NexoCommandState.RECEIVING);
            if (addedID >= 0) {
                RoomLogController.getInstance(context).requestLogReceivedPacket(operationCode, sequenceNumber, characteristic.getValue(), addedID, nexoIdentifier);
                RoomLogController.getInstance(context).requestLogMultipacketInfo(operationCode, sequenceNumber, ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getReceivedPacketsNumber(), ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getPacketExpectedNumber(), nexoIdentifier);
            } else {
                RoomLogController.getInstance(context).requestLogReceivedUnrequiredPacket(operationCode, sequenceNumber, characteristic.getValue(), nexoIdentifier);
            }

            if (resultCode == 254) {
                operationsExecutor.getCurrentCommand(tag).setState(NexoCommand.NexoCommandState.SUCCESS);
                operationsExecutor.releaseActiveWaitPartially(tag);
            }
        } else {
            // First or only packet: bytes 2-3 hold a little-endian size that counts the payload
            // plus 2. A size above 16 opens a multi-packet response. For example, size 34 gives
            // ceil(34/16)=3 expected packets and a 32-byte response, and the first 16 payload
            // bytes are stored as packet 0. A first packet with fewer than 16 payload bytes is
            // ignored.
            int size = bb.getShort(2) & 0xFFFF;
            if (size > 16) {
                if (bb.limit() - 4 < 16) {
                    return;
                }
                RoomLogController.getInstance(context).requestLogReceivedPacket(operationCode, sequenceNumber, characteristic.getValue(), 0, nexoIdentifier);

                byte[] bytes = new byte[16];

                bb.position(4);
                bb.get(bytes);

                ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).setPacketExpectedNumber((int) Math.ceil(size / 16f));
                ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).setMultipacketReponseSize(size - 2);
                ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).addMultipacketResponse(packetNumber, bytes);
                operationsExecutor.getCurrentCommand(tag).setState(NexoCommand.NexoCommandState.RECEIVING);

                RoomLogController.getInstance(context).requestLogMultipacketInfo(operationCode, sequenceNumber, ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getReceivedPacketsNumber(), ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getPacketExpectedNumber(), nexoIdentifier);
            } else {
                // Single-packet reply: size 6 means 4 payload bytes are copied. Sizes below 2, or
                // larger than the packet holds, are dropped without changing the command state.
                if (size < 2 || size - 2 > bb.limit() - 4) {
                    return;
                }
                RoomLogController.getInstance(context).requestLogReceivedPacket(operationCode, sequenceNumber, characteristic.getValue(), 0, nexoIdentifier);

                byte[] bytes = new byte[size - 2];

                bb.position(4);
                bb.get(bytes);

                int expectedSize = ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).getExpectedResponseSize();
                // An expected size of 0 or less turns the check off. On a mismatch the last
                // payload byte is read as the procedure failure status, or MISSING_PACKETS is used
                // if there is no payload. Both outcomes release the wait, so runCommand can leave
                // its loop.
                if (expectedSize > 0 && expectedSize != size) {
                    operationsExecutor.getCurrentCommand(tag).setState(NexoCommand.NexoCommandState.ERROR);
                    operationsExecutor.getCurrentCommand(tag).setError(bytes.length > 0
                            ? new NexoBleError(NexoBleError.resolveProcedureFailureStatus((int) bytes[bytes.length - 1] & 0xFF))
                            : new NexoBleError(NexoBleError.NexoBleErrorType.MISSING_PACKETS));
                    operationsExecutor.releaseActiveWaitPartially(tag);
                } else {
                    ((NexoProcedureCommand) operationsExecutor.getCurrentCommand(tag)).setResponse(bytes);
                    operationsExecutor.getCurrentCommand(tag).setState(NexoCommand.NexoCommandState.SUCCESS);
                    operationsExecutor.releaseActiveWaitPartially(tag);
                }
            }
        }
    }

    /**
     * Each write acknowledgement partially releases the active wait for the tag's live command;
     * the status argument is not inspected.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        TargetTag tag = connectionManager.resolveTargetTag(gatt);
        if(operationsExecutor.getCurrentCommand(tag) != null && operationsExecutor.getCurrentCommand(tag).getState() != NexoCommand.NexoCommandState.CANCELLED){
            operationsExecutor.releaseActiveWaitPartially(tag);
        }
    }

    // Passes a checked exception through a callback that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as is.
        // The RuntimeException return type exists only so callers can write throw
        // rethrowUnchecked(...); nothing is ever returned.
        throw (T) thrown;
    }
}
