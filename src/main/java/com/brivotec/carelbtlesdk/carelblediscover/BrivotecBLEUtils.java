/*
 * Builds and checks Modbus RTU frames: the format methods lay out a unit address, function code
 * and fields in a byte array, then append the CRC from crc16CCITT with the low byte first. On
 * receipt, parse works out the expected frame length from the function code and verifies the CRC.
 * The per-function parse methods then pull payload bytes out of a frame, indexing into the array
 * without length or CRC checks, so they rely on a frame that parse has accepted. Other helpers
 * render bytes as hex text, build a 17-byte name with a checksum, and turn a TimeZone into a
 * POSIX-style TZ string. No state is shared beyond two constant fields.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.Year;
import java.time.ZoneId;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.time.zone.ZoneOffsetTransitionRule;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;

/**
 * Abstract with only static members, so it is never instantiated directly and every helper is
 * called through the class name.
 */
public abstract class BrivotecBLEUtils {
    /**
     * Lookup table: a nibble value 0-15 indexes its uppercase hex digit.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Bit-reversed form of the 0x8005 polynomial, which the right-shifting loop in crc16CCITT
     * needs to produce the Modbus CRC-16.
     */
    public static final long MODBUS_GENERATOR = 0xA001;

    /**
     * Returns 17 bytes: the first 16 chars of str, each cut to its low 8 bits and padded with
     * spaces, then a byte that makes the sum of all 17 zero modulo 256. For "AB": 0x41 + 0x42 + 14
     * spaces of 0x20 = 579, and -579 as a byte is 0xBD (189), so 579 + 189 = 768 = 3 × 256.
     */
    public static byte[] formatName(String str) {
        byte[] out = new byte[17];
        for (int i = 0; i < 17; i++)
            out[i] = ' ';
        for (int i = 0; i < Math.min(16, str.length()); i++)
            out[i] = (byte) str.charAt(i);

        // Summed over all 16 slots including the space padding, so a short name still gets a
        // checksum over the full field.
        int checksum = 0;
        for (int i = 0; i < 16; i++)
            checksum += out[i];

        out[16] = (byte)(0 - checksum);

        return out;

    }


    /**
     * Modbus CRC-16 over the first init bytes: start at 0xFFFF, XOR in each byte, then shift right
     * eight times, XORing the generator whenever a 1 bit drops out. init is a count, so the array
     * may be longer than the covered part; the format methods rely on this to compute the CRC in
     * place before filling the last two slots.
     */
    public static byte[] crc16CCITT(byte[] byteArray, int init) {
        long crc = 65535L;

        for (int j = 0; j < init; j++) {
            // The & 0xFF keeps a negative byte from sign-extending into the upper CRC bits.
            crc = crc ^ ((byteArray[j] & 0xFF));
            for (int i = 0; i < 8; i++) {
                long bit = crc & 1;
                crc >>= 1;
                if (bit == 1L) {
                    crc = crc ^ MODBUS_GENERATOR;
                }
            }
        }

        // putLong writes big-endian, so index 7 holds the low byte and index 6 the next one.
        // Returning them in that order puts the low byte first, the order Modbus sends the CRC on
        // the wire.
        byte[] crcInByte = ByteBuffer.allocate(8).putLong(crc).array();

        return new byte[]{crcInByte[7], crcInByte[6]};
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, and the regex then adds a
     * space after every pair. So {0x0A, 0xFF} gives "0A FF " with a trailing space, and an empty
     * array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        String hex = new String(hexChars);
        return hex.replaceAll("(.{2})", "$1 ");
    }

    /**
     * Same encoding as the primitive overload, for boxed bytes; each element is unboxed before
     * masking.
     */
    public static String bytesToHex(Byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        String hex = new String(hexChars);
        return hex.replaceAll("(.{2})", "$1 ");
    }

    /**
     * Encodes only indices from start up to but not including stop, capped at the array length,
     * while the char buffer is sized for the whole array.
     */
    public static String bytesToHex(Byte[] bytes, int start, int stop) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = start; j < bytes.length && j < stop; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        String hex = new String(hexChars);
        return hex.replaceAll("(.{2})", "$1 ");
    }

    /**
     * Sixteen uppercase hex digits with leading zeros, so 255 gives "00000000000000FF" and -1
     * gives sixteen Fs from its two's-complement bits.
     */
    public static String longToHex(long value) {
        return String.format("%016X", value);
    }

    /**
     * Builds an 8-byte request: unit address 1, the given function code, start address, quantity,
     * then the CRC over those six bytes. Both arrays must be two bytes long; longer ones overrun
     * the fixed array, and shorter ones leave zero bytes at the end of the frame.
     */
    public static byte[] formatModbusRead01(byte[] start_address, byte[] quantity_of_coils, byte function_code) {
        byte[] output = new byte[8];
        int ind = 0;
        output[ind++] = 0x01;
        output[ind++] = function_code;
        for (byte b : start_address)
            output[ind++] = b;
        for (byte b : quantity_of_coils)
            output[ind++] = b;

        byte[] modbus_response = crc16CCITT(output, ind);
        output[ind++] = modbus_response[0];
        output[ind++] = modbus_response[1];
        return output;
    }

    /**
     * Same 8-byte layout as formatModbusRead01, with the point count in the two bytes before the
     * CRC.
     */
    public static byte[] formatModbusRead03(byte[] start_address, byte[] number_of_points, byte function_code) {
        byte[] output = new byte[8];
        int ind = 0;
        output[ind++] = 0x01;
        output[ind++] = function_code;
        for (byte b : start_address)
            output[ind++] = b;
        for (byte b : number_of_points)
            output[ind++] = b;

        byte[] modbus_response = crc16CCITT(output, ind);
        output[ind++] = modbus_response[0];
        output[ind++] = modbus_response[1];
        return output;
    }

    /**
     * Laid out exactly like formatModbusRead03; only the function code passed in tells the device
     * which table to read.
     */
    public static byte[] formatModbusRead04(byte[] start_address, byte[] number_of_points, byte function_code) {
        byte[] output = new byte[8];
        int ind = 0;
        output[ind++] = 0x01;
        output[ind++] = function_code;
        for (byte b : start_address)
            output[ind++] = b;
        for (byte b : number_of_points)
            output[ind++] = b;

        byte[] modbus_response = crc16CCITT(output, ind);
        output[ind++] = modbus_response[0];
        output[ind++] = modbus_response[1];
        return output;
    }

    /**
     * Builds a multiple-register write: unit address, function code, two address bytes, register
     * count, byte count, data, CRC. The register count rounds the data length up to whole 16-bit
     * registers, so a 3-byte write_cmd gives 2 registers, a byte count of 4 and a 13-byte frame.
     * start_address must be two bytes for the data to begin at index 7.
     */
    public static byte[] formatModbusWrite16(byte[] start_address, byte[] write_cmd, byte function_code) {
        int register_count = write_cmd.length / 2;
        if ((write_cmd.length % 2) > 0)
            register_count += 1;
        int byte_count = register_count * 2;
        byte[] output = new byte[1 + 1 + 2 + 2 + 1 + byte_count + 2];
        int ind = 0;
        output[ind++] = 0x01;
        output[ind++] = function_code;
        for (byte b : start_address)
            output[ind++] = b;

        // Register count is sent high byte first; the byte count that follows is a single byte, so
        // it wraps above 255.
        output[ind++] = (byte)((register_count & 0xFF00) >> 8);
        output[ind++] = (byte)(register_count & 0x00FF);
        output[ind++] = (byte)(byte_count);

        for (byte b : write_cmd)
            output[ind++] = b;
        ind = 7 + byte_count; // an odd byte count ends with a zero pad byte before the CRC

        byte[] modbus_response = crc16CCITT(output, ind);
        output[ind++] = modbus_response[0];
        output[ind++] = modbus_response[1];
        return output;
    }

    /**
     * Single-register write in the same fixed 8-byte frame as the reads: address 1, function code,
     * two register address bytes, two value bytes, CRC.
     */
    public static byte[] formatModbusWrite06(byte[] start_address,
                                        byte[] registry_value, byte function_code) {
        byte[] readRequest = new byte[8];
        int ind = 0;
        readRequest[ind++] = 1;
        readRequest[ind++] = function_code;
        for (byte b : start_address)
            readRequest[ind++] = b;
        for (byte b : registry_value) {
            readRequest[ind++] = b;
        }
        byte[] modbus_response = crc16CCITT(readRequest, ind);
        readRequest[ind++] = modbus_response[0];
        readRequest[ind++] = modbus_response[1];
        return readRequest;
    }

    /**
     * Single-coil write with the same 8-byte layout; the two data bytes carry the coil value
     * exactly as supplied.
     */
    public static byte[] formatModbusWrite05(byte[] write_address,
                                        byte[] data, byte function_code) {
        byte[] readRequest = new byte[8];
        int ind = 0;
        readRequest[ind++] = 1;
        readRequest[ind++] = function_code;
        for (byte b : write_address)
            readRequest[ind++] = b;
        for (byte b : data) {
            readRequest[ind++] = b;
        }
        byte[] modbus_response = crc16CCITT(readRequest, ind);
        readRequest[ind++] = modbus_response[0];
        readRequest[ind++] = modbus_response[1];
        return readRequest;
    }

    /**
     * Lays out address 1, function code, a byte count equal to the summed lengths of the four
     * fields, the fields in order, then the CRC. The array is fixed at 12 bytes, so the fields
     * must total 7 bytes for the CRC to fill the last two slots. More than 7 throws an
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] formatModbusRead14(byte[] reference_type,
                                         byte[] file_number, byte[] record_number, byte[] record_length, byte function_code) {
        byte[] response = new byte[12];
        response[0] = 1; //address
        response[1] = function_code;
        response[2] = (byte)(reference_type.length + file_number.length +
                record_number.length + record_length.length);

        int idx = 3;
        for (byte b : reference_type)
            response[idx++] = b;
        for (byte b : file_number)
            response[idx++] = b;
        for (byte b : record_number)
            response[idx++] = b;
        for (byte b : record_length)
            response[idx++] = b;

        byte[] message = crc16CCITT(response, idx);

        response[idx++] = message[0];
        response[idx++] = message[1];

        return response;
    }

    /**
     * Request with no data: address 1, function code and the CRC over those two bytes, four bytes
     * in all.
     */
    public static byte[] formatModbusRead17(byte function_code) {
        byte[] response = new byte[1+1+2];
        response[0] = 1; //address
        response[1] = function_code;
        byte[] message = crc16CCITT(response, 2);
        response[2] = message[0];
        response[3] = message[1];
        return response;
    }

    /**
     * Sends function code 71 to the given device address, followed by the operation byte and only
     * the optional fields that are non-null, in the order of the parameters. Fields go into a
     * 300-byte scratch buffer and the CRC follows the last one. The used prefix is then copied
     * out, so the result is exactly as long as the frame. More than 298 bytes of fields would
     * overrun the buffer.
     */
    public static byte[] formatModbusWrite71(byte device_address, byte operation, byte[] new_baud, Byte new_data_length,
                                             Byte new_parity, Byte new_n_stopbit, byte[] area, byte[] starting_address,
                                             Byte n_byte, byte[] data, byte[] crypt_key, Byte status_boot,
                                             byte[] data_length, Byte type) {
        byte[] command = new byte[300];
        int idx = 0;
        command[idx++] = device_address;
        command[idx++] = (byte)71;
        command[idx++] = operation;

        if (new_baud != null) {
            for (byte b : new_baud)
                command[idx++] = b;
        }
        if (new_data_length != null)
            command[idx++] = new_data_length;

        if (new_parity != null)
            command[idx++] = new_parity;

        if (new_n_stopbit != null)
            command[idx++] = new_n_stopbit;

        if (area != null) {
            for (byte b : area)
                command[idx++] = b;
        }

        if (starting_address != null) {
            for (byte b : starting_address)
                command[idx++] = b;
        }

        if (n_byte != null)
            command[idx++] = n_byte;

        if (data != null) {
            for (byte b : data)
                command[idx++] = b;
        }

        if (crypt_key != null) {
            for (byte b : crypt_key)
                command[idx++] = b;
        }

        if (status_boot != null)
            command[idx++] = status_boot;

        if (data_length != null) {
            for (byte b : data_length)
                command[idx++] = b;
        }

        if (type != null)
            command[idx++] = type;

        byte[] message = crc16CCITT(command, idx);
        command[idx++] = message[0];
        command[idx++] = message[1];

        byte[] formatted_command = new byte[idx];
        System.arraycopy(command, 0, formatted_command, 0, idx);

        return formatted_command;

    }

    /**
     * Checks a received frame and returns (status, length): 2 when fewer bytes have arrived than
     * the frame needs, 3 when the trailing CRC does not match, and 1 with the frame length when it
     * does. The length comes from the function code and, for variable frames, a byte-count field.
     * For function 3 with byte count 4 it is 3 + 4 + 2 = 9, and the CRC over bytes 0-6 is compared
     * with bytes 7 and 8.
     */
    static Pair<Integer, Integer> parse(byte[] answer, int ansSize) {
        if (ansSize < 3)
            return new Pair<>(2, 0);

        int size = 0;
        int addr = answer[0];
        int fun = answer[1];

        // A set high bit marks an exception reply: address, function, exception code and CRC, five
        // bytes. answer[1] is sign-extended, but masking with 0x80 still tests the original bit.
        if ((fun & 0x80) == 0x80) {
            size = 5;
        }
        else {
            switch (fun) {
                case 71:
                    // For function 71 the third byte selects the operation. Each length is the
                    // payload size that parseWrite71 extracts, plus three header and two CRC
                    // bytes. Where index 3 holds a length, that byte itself is counted too.
                    switch (answer[2]) {
                        case 1:
                            size = 10;
                            break;
                        case 2:
                            size = 3 + 2 + 2;
                            break;
                        case 3:
                            size = 3 + 7 + 2;
                            break;
                        case 4:
                        case 7:
                            size = 3 + 4 + 2;
                            break;
                        case 5:
                            size = 3 + (answer[3] & 0xFF) + 1 + 2;
                            break;
                        case 6:
                            size = 14;
                            break;
                        case 8:
                            // Operation 8 carries four fixed bytes, then a length byte at index 7
                            // and that many data bytes.
                            size = 3 + 4 + 1 + (answer[7] & 0xFF) + 2;
                            break;
                        case 9:
                            size = 3 + (answer[3] & 0xFF) + 1 + 2;
                            break;
                        case 10:
                            size = 6;
                            break;
                        case 11:
                            size = 3 + 6 + 2;
                            break;
                        case 13:
                            size = 3 + (answer[3] & 0xFF) + 1 + 2;
                            break;
                        case 15:
                            size = 5;
                            break;
                        case 17:
                            size = 3 + (answer[3] & 0xFF) + 1 + 2;
                            break;
                        default:
                            size = 3;
                            break;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    size = 3 + (answer[2] & 0xFF) + 2;
                    break;
                case 5:
                case 6:
                    size = 8;
                    break;
                case 7:
                    size = 5;
                    break;
                case 16:
                    size = 8;
                    break;
                case 17:
                    size = 3 + (answer[2] & 0xFF) + 2;
                    break;
                case 20:
                    size = 3 + (answer[2] & 0xFF) + 2;
                    break;
                // Any other function is sized at three bytes, so the CRC check covers only the
                // first byte.
                default:
                    size = 3;
                    break;
            }
        }
        // Checked before the CRC bytes are read, so a partial frame reports status 2 rather than
        // being treated as corrupt.
        if (ansSize < size)
            return new Pair<>(2, 0);

        byte[] recv_crc = new byte[2];
        recv_crc[0] = answer[size - 2];
        recv_crc[1] = answer[size - 1];
        byte[] calc_crc = crc16CCITT(answer, size - 2);

        if (!Arrays.equals(recv_crc, calc_crc))
            return new Pair<>(3, 0);

        return new Pair<>(1, size);

    }

    /**
     * Returns (false, null) for the coil exception code 0x81; otherwise it copies the answer[2]
     * data bytes that start at index 3.
     */
    public static Pair<Boolean, byte[]> parseReadCoilStatus(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x81)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[answer[2]];
            System.arraycopy(answer, 3, values, 0, answer[2]);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Same extraction as parseReadCoilStatus, with 0x83 as the exception code for holding-register
     * reads.
     */
    public static Pair<Boolean, byte[]> parseReadHoldingRegister(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x83)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[answer[2]];
            System.arraycopy(answer, 3, values, 0, answer[2]);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Same extraction, with 0x84 as the exception code.
     */
    public static Pair<Boolean, byte[]> parseReadInputRegister(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x84)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[answer[2]];
            System.arraycopy(answer, 3, values, 0, answer[2]);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Index 3 holds the sub-response length and index 4 the reference type, which that length
     * includes. So one is subtracted and data is copied from index 5. 0x94 marks the exception
     * reply.
     */
    public static Pair<Boolean, byte[]> parseReadFileRecord(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x94)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[answer[3]-1];
            System.arraycopy(answer, 5, values, 0, answer[3]-1);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Returns the two value bytes echoed at indices 4 and 5, after the two register address bytes;
     * 0x86 marks the exception reply.
     */
    public static Pair<Boolean, byte[]> parseWriteSingleRegister(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x86)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[2];
            System.arraycopy(answer, 4, values, 0, 2);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Returns bytes 4 and 5, which follow the two echoed address bytes; 0x90 is compared as the
     * exception code.
     */
    public static Pair<Boolean, byte[]> parseWriteMultipleRegisters(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x90)
            res = new Pair<>(false,null);
        else {
            byte[] values = new byte[2];
            System.arraycopy(answer, 4, values, 0, 2);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * 0xC7 is function 71 with the exception bit set. Otherwise answer[2] picks the operation, and
     * a fixed or length-prefixed slice from index 3 is returned. A length-prefixed slice keeps its
     * length byte, so a length of 4 at index 3 yields 5 bytes. Operations with no payload, and
     * unknown ones, return an empty array.
     */
    public static Pair<Boolean, byte[]> parseWrite71(byte[] answer) {
        byte[] values;
        if (answer[1] == (byte)0xC7) {
            return new Pair<>(false,null);
        }
        switch(answer[2]){
            case 0:
                values = new byte[0];
                break;
            case 1:
                values = new byte[5];
                System.arraycopy(answer, 3, values, 0, 5);
                break;
            case 2:
                values = new byte[2];
                System.arraycopy(answer, 3, values, 0, 2);
                break;
            case 3:
                values = new byte[7];
                System.arraycopy(answer, 3, values, 0, 7);
                break;
            case 4:
                values = new byte[4];
                System.arraycopy(answer, 3, values, 0, 4);
                break;
            case 5:
                values = new byte[(int) answer[3] + 1];
                System.arraycopy(answer, 3, values, 0, answer[3] + 1);
                break;
            case 6:
                values = new byte[9];
                System.arraycopy(answer, 3, values, 0, 9);
                break;
            case 7:
                values = new byte[4];
                System.arraycopy(answer, 3, values, 0, 4);
                break;
            case 8:
                // Four fixed bytes plus the length byte at index 7 make the extra five, so a
                // length of 2 yields a 7-byte slice.
                values = new byte[(int) answer[7] + 5];
                System.arraycopy(answer, 3, values, 0, answer[7] + 5);
                break;
            case 9:
                values = new byte[(int) answer[3] + 1];
                System.arraycopy(answer, 3, values, 0, answer[3] + 1);
                break;
            case 10:
                values = new byte[1];
                System.arraycopy(answer, 3, values, 0, 1);
                break;
            case 11:
                values = new byte[6];
                System.arraycopy(answer, 3, values, 0, 6);
                break;
            case 12:
                values = new byte[0];
                break;
            case 13:
                values = new byte[(int) answer[3] + 1];
                System.arraycopy(answer, 3, values, 0, answer[3] + 1);
                break;
            case 15:
                values = new byte[0];
                break;
            case 17:
                values = new byte[(int) answer[3] + 1];
                System.arraycopy(answer, 3, values, 0, answer[3] + 1);
                break;
            default:
                values = new byte[0];
                break;
        }
        return new Pair<>(true,values);
    }

    /**
     * Here the byte count at index 2 is masked to 0-255 before copying from index 3; 0x91 is the
     * exception reply for function 17.
     */
    public static Pair<Boolean, byte[]> parseReportServerId(byte[] answer) {
        Pair<Boolean, byte[]> res;
        if (answer[1] == (byte)0x91)
            res = new Pair<>(false,null);
        else {
            int len = (int)answer[2] & 0x00FF;
            byte[] values = new byte[len];
            System.arraycopy(answer, 3, values, 0, len);
            res = new Pair<>(true, values);
        }
        return res;
    }

    /**
     * Builds a POSIX-style TZ string: the standard abbreviation and offset, the daylight
     * abbreviation if the zone uses daylight time, then one ",Mm.w.d/time" rule for each of at
     * most two transition rules. rawOffset is negated because POSIX counts hours west of UTC as
     * positive. A zone at UTC+1 named CET therefore starts "CET-1", one at UTC-5 gets "+5", and a
     * half-hour offset prints as a decimal such as "-5.5".
     */
    public static String posixSpecFor(TimeZone tz) {
        Formatter formatter = new Formatter();

        float rawOffset = (float) tz.getRawOffset() / (float) (60 * 60 * 1000);
        rawOffset *= -1;

        formatter.format("%s%s%s",
                tz.getDisplayName(false, TimeZone.SHORT),
                rawOffset >= 0 ? "+" : "",
                new DecimalFormat("0.##").format(rawOffset));
        if (tz.useDaylightTime())
            formatter.format("%s", tz.getDisplayName(true, TimeZone.SHORT));
        // Day Light Saving calculated like this w/ java.time
        ZoneId zoneId = tz.toZoneId();
        // Weeks begin on Sunday and week 1 must hold all seven days, so days before the first
        // Sunday fall in week 0 and the nth Sunday of a month is in week n. That matches the w
        // field for rules that land on a Sunday.
        TemporalField weekOfMonth = WeekFields.of(DayOfWeek.SUNDAY, 7).weekOfMonth();
        // Each rule is turned into a concrete transition for the zone's current year, so the week
        // number follows this year's calendar.
        int year = Year.now(zoneId).getValue();
        List<ZoneOffsetTransitionRule> transitionRules = zoneId.getRules().getTransitionRules();
        // A zone without daylight time has no rules, and the string keeps at most the first two.
        if (transitionRules.size() > 2)
            transitionRules = transitionRules.subList(0, 2);
        for (ZoneOffsetTransitionRule zoneOffsetTransitionRule : transitionRules) {
            // Sunday's value of 7 becomes 0 under %7, and the local time prints in ISO form, for
            // example 02:00.
            formatter.format(",M%d.%d.%d/%s",
                    zoneOffsetTransitionRule.getMonth().getValue(), // 1-12
                    zoneOffsetTransitionRule.createTransition(year).getDateTimeBefore().get(weekOfMonth), // 1+
                    zoneOffsetTransitionRule.getDayOfWeek().getValue()%7, // 0-6
                    zoneOffsetTransitionRule.getLocalTime());
        }

        // With no destination given, the Formatter appends to an internal StringBuilder, so
        // toString returns the assembled text.
        return formatter.toString();
    }
}
