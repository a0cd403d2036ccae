package com.brivibex.dordelix.nexo.protocol;

import com.brivibex.dordelix.nexo.error.NexoBleError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serializes command arguments into a byte array.
 */
public final class ArgumentsProcessor {

    /**
     * Serializes the given arguments into a byte array.
     * Each argument should be one of {@code Boolean}, {@code byte[]}, {@code Byte}, {@code Short}.
     * Any other type of argument will be ignored.
     * <br />
     * An I/O failure while writing is reported as a disconnected device.
     * If {@code args} is null - returns an empty array
     * @param args List of parameters which will be unwrapped
     * @return byte[] Array of bytes, which represent the unwrapped args values
     * @throws NexoBleError Exception on error
     */
    public static byte[] unwrapArguments(List<Object> args) throws NexoBleError {
        if (args == null) return new byte[0];

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos)) {

            // List order sets the byte order. Null elements match no type and add nothing.
            for (Object arg : args) {
                if (arg instanceof Boolean) dos.writeByte((Boolean) arg ? 1 : 0);
                if (arg instanceof Byte) dos.writeByte((Byte) arg);
                // DataOutputStream writes the two bytes high byte first.
                if (arg instanceof Short) dos.writeShort((Short) arg);
                // Arrays are written raw, with no length prefix.
                if (arg instanceof byte[]) dos.write((byte[]) arg);
            }

            return baos.toByteArray();
        } catch (IOException e) {
            // Any write failure is reported as a disconnected device.
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
    }
}
