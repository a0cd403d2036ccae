package com.zendeto.androidlelibrary.reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A cursor over the bytes a device sent. Multi-byte values are little-endian (the devices' order)
 * unless the method says otherwise. Reading past the end throws IOException; read() alone returns
 * -1 there, like an InputStream. The static write helpers build the binary upload payloads in the
 * same order.
 */
public final class BinaryReader extends ByteArrayInputStream {

    public BinaryReader(byte[] data) {
        super(data == null ? new byte[0] : data);
    }

    private int readRequired() throws IOException {
        int value = read();
        if (value < 0) {
            throw new IOException("End of data");
        }
        return value;
    }

    public int readUnsignedByte() throws IOException {
        return readRequired();
    }

    /** Unsigned 16-bit, low byte first. */
    public int readWord() throws IOException {
        int low = readRequired();
        int high = readRequired();
        return (high << 8) | low;
    }

    /** Unsigned 16-bit, high byte first. */
    public int readWordReverse() throws IOException {
        int high = readRequired();
        int low = readRequired();
        return (high << 8) | low;
    }

    /** Signed 16-bit, low byte first. */
    public short readShort() throws IOException {
        return (short) readWord();
    }

    /** A signed 16-bit raw reading as a float, unscaled (a temperature of 23.5 arrives as 235). */
    public float readTwoByteShort() throws IOException {
        return readShort();
    }

    /** Unsigned 32-bit, low byte first. */
    public long readUInt() throws IOException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value |= ((long) readRequired()) << (8 * i);
        }
        return value;
    }

    /** Signed 32-bit, high byte first. */
    public int readInt32BE() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | readRequired();
        }
        return value;
    }

    /** Signed 64-bit, low byte first. */
    public long readLong() throws IOException {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) readRequired()) << (8 * i);
        }
        return value;
    }

    public byte[] readByteArray(int length) throws IOException {
        if (length < 0 || available() < length) {
            throw new IOException("End of data");
        }
        byte[] bytes = new byte[length];
        read(bytes, 0, length);
        return bytes;
    }

    /** length bytes as text, up to the first zero byte. */
    public String readString(int length) throws IOException {
        byte[] bytes = readByteArray(length);
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /** length bytes as upper-case hex, two digits each. */
    public String readHex(int length) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (byte b : readByteArray(length)) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    public static boolean errorInfoBitSet(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }

    public static byte[] toUshortLe(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * The UTF-8 bytes after their count written seven bits at a time, low bits first, the high bit
     * of each byte telling that another follows (the .NET BinaryWriter string form the backend
     * reads); null is written as empty.
     */
    public static void writeString(ByteArrayOutputStream stream, String value) throws IOException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while (length >= 0x80) {
            stream.write((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        stream.write(length);
        stream.write(bytes);
    }

    /** Eight bytes, IEEE 754, low byte first. */
    public static void writeDouble(ByteArrayOutputStream stream, double value) throws IOException {
        stream.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
    }

    public static void writeUInt16(ByteArrayOutputStream stream, int value) throws IOException {
        stream.write(value & 0xFF);
        stream.write((value >> 8) & 0xFF);
    }

    public static void writeUInt32(ByteArrayOutputStream stream, long value) {
        for (int i = 0; i < 4; i++) {
            stream.write((int) ((value >> (8 * i)) & 0xFF));
        }
    }
}
