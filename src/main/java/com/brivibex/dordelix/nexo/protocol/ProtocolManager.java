package com.brivibex.dordelix.nexo.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.utils.Range;

import java.util.List;
import java.util.Set;

/**
 * ProtocolManager specifies a set of common methods that need to be implemented for each
 * Bluetooth Nexo protocol version.
 */
public interface ProtocolManager {
    /**
     * Full form: sends a procedure with its arguments and returns the response bytes. When
     * non-null, missingPacketRanges collects ranges of packets that did not arrive. The shorter
     * overloads supply defaults.
     */
    byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, List<Object> args,
                          Set<Range<Integer>> missingPacketRanges, boolean executeInCurrentThread, boolean connectIfNeeded, boolean failOnMissingPacket) throws NexoBleError;
    byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, List<Object> args, Set<Range<Integer>> missingPacketRanges) throws NexoBleError;
    byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, List<Object> args) throws NexoBleError;
    /**
     * Sends the procedure with no arguments.
     */
    byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd) throws NexoBleError;
    /**
     * Sends argument bytes that are already encoded.
     */
    byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand nexoProcedureCmd, byte[] args) throws NexoBleError;

    // INFO: this is a callback triggered by the underlying code on packet receiving.
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    // INFO: this is a callback triggered by the underlying code on packet writing.
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
