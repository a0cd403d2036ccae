/*
 * Helpers that send one procedure command through ProtocolManager and turn its raw answer into a
 * boolean, byte, short or array of unsigned 16-bit values. Each typed reader goes through read,
 * which checks that the answer holds at least the bytes that reader needs and wraps it in a
 * little-endian buffer. The typed readers then use absolute reads from offset 0, so the buffer
 * position is never moved.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.protocol.ProtocolManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Runs one procedure and decodes the value at the start of its answer. Gen1 answers are
 * little-endian; an answer too short for the value is INVALID_DATA_FORMAT.
 */
final class ProcedureValueReader {

    private ProcedureValueReader() {
    }

    static boolean readBoolean(ProtocolManager protocolManager, NexoIdentifier identifier, int procedureCode, List<Object> args) throws NexoBleError {
        // Any nonzero first byte counts as true, so 0x02 gives true just as 0x01 does.
        return read(protocolManager, identifier, procedureCode, args, 1).get(0) != 0;
    }

    static byte readByte(ProtocolManager protocolManager, NexoIdentifier identifier, int procedureCode, List<Object> args) throws NexoBleError {
        return read(protocolManager, identifier, procedureCode, args, 1).get(0);
    }

    static short readShort(ProtocolManager protocolManager, NexoIdentifier identifier, int procedureCode, List<Object> args) throws NexoBleError {
        // Bytes 0x34 0x12 decode to 0x1234 because of the little-endian order, and the result
        // stays signed.
        return read(protocolManager, identifier, procedureCode, args, 2).getShort(0);
    }

    /**
     * The whole answer as unsigned 16-bit values, e.g. the two period counters of procedure 4.
     */
    static int[] readIntArray(ProtocolManager protocolManager, NexoIdentifier identifier, int procedureCode, List<Object> args) throws NexoBleError {
        ByteBuffer buffer = read(protocolManager, identifier, procedureCode, args, 2);
        // An odd trailing byte is dropped, so a 5-byte answer yields two values.
        int[] values = new int[buffer.limit() / 2];
        for (int i = 0; i < values.length; i++) {
            // Masking with 0xFFFF turns a raw -1 into 65535.
            values[i] = buffer.getShort(i * 2) & 0xFFFF;
        }
        return values;
    }

    private static ByteBuffer read(ProtocolManager protocolManager, NexoIdentifier identifier, int procedureCode, List<Object> args, int minLength) throws NexoBleError {
        byte[] response = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, procedureCode), args);
        // A null answer is treated the same as one that is too short.
        if (response == null || response.length < minLength) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
        }
        return ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN);
    }
}
