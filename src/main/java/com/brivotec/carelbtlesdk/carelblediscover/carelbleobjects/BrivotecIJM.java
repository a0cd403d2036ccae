/*
 * Maps the BrivotecPJEZSmall operations onto BrivotecBLEDevice calls: read03, read04 and read01 to
 * read, write16 and write05 to write. Every public operation returns a Pair of a status code and a
 * value. It compares the first element of the device reply with a fixed code (31 for read03, 41
 * for read04, 11 for read01, 161 for write16, 51 for write05) and maps that to its own success or
 * failure code, such as 800 or 801. Setting time or timezone writes data, then flips the value
 * read with read01 at address 0. The log decoders read samples of two 4-byte floats and five
 * single bytes into CSV rows or JSON.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.util.Pair;

import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

public class BrivotecIJM extends BrivotecPJEZSmall
{
    /**
     * Reads one value at address 43. Status 31 gives 800 with the temperature, or with null if no
     * bytes came back; any other status gives 801 and null.
     */
    @Override
    public Pair<Integer, Float> getTemperature(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException
    {
        Float temperature = null;
        Pair<Integer, byte[]> t = brivotecBLEDevice.read03(43, 1, timeout); // register value is big-endian, in tenths

        if( t.first == 31 )
        {
            if( t.second != null)
            {
                ByteBuffer b         = ByteBuffer.wrap(t.second);
                ((Buffer) b).position(0);
                // getShort is signed, so bytes 0xFF 0x38 give -200 and a temperature of -20.0.
                temperature = ((float)b.getShort())/10.0f;
            }
            return new Pair<>(800, temperature);
        }
        else
        {
            return new Pair<>(801, null);
        }
    }

    /**
     * The setpoint is scaled to tenths and truncated toward zero, so 4.56 becomes 45 (0x00 0x2D)
     * and is written at address 42. Only values from -3276.8 to 3276.7 fit in the two bytes. A
     * write16 status of 161 maps to 600, anything else to 601.
     */
    @Override
    public Pair<Integer, Void> setSetpoint(BrivotecBLEDevice brivotecBLEDevice, float setpoint, int timeout) throws InterruptedException
    {
        byte[] sp = ByteBuffer.allocate(2).putShort((short)(setpoint*10.0f)).array();
        Pair<Integer, byte[]> p02 = brivotecBLEDevice.write16(42,sp, timeout);

        if(p02.first == 161)
            return new Pair<>(600, null);
        else
            return new Pair<>(601, null);
    }

    /**
     * Mirrors getTemperature on address 42, the address setSetpoint writes, with codes 700 and
     * 701.
     */
    @Override
    public Pair<Integer, Float> getSetpoint(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException
    {

        Float setpoint = null;
        Pair<Integer, byte[]> t = brivotecBLEDevice.read03(42, 1, timeout); // register value is big-endian, in tenths

        if( t.first == 31 )
        {
            if( t.second != null)
            {
                ByteBuffer b         = ByteBuffer.wrap(t.second);
                ((Buffer) b).position(0 );
                setpoint = ((float)b.getShort())/10.0f;
            }
            return new Pair<>(700, setpoint);
        }
        else
        {
            return new Pair<>(701, null);
        }
    }

    /**
     * Reads floats at offsets 0 and 4, then single bytes at 8 to 12. The row starts with a comma
     * so that it follows a timestamp column, giving the eight columns of getCSVHeader.
     */
    @Override
    protected StringBuilder extractCSVrow(Byte[] sampleByteArray, int offset)
    {
        StringBuilder row = new StringBuilder();
        float log_actualsetpoint        = LogUtils.decodeFloat(sampleByteArray, offset + 0);
        float log_temperature           = LogUtils.decodeFloat(sampleByteArray, offset + 4);
        // Each & 0xFF keeps the low 8 bits, so these values lie in 0 to 255.
        int log_compressor              = (LogUtils.decodeByte(sampleByteArray, offset + 8) & 0x000000FF) ;
        int log_compressor_start        = (LogUtils.decodeByte(sampleByteArray, offset + 9) & 0x000000FF) ;
        int log_door_long               = (LogUtils.decodeByte(sampleByteArray, offset + 10) & 0x000000FF) ;
        int log_door_short              = (LogUtils.decodeByte(sampleByteArray, offset + 11)& 0x000000FF) ;
        int log_light                   = (LogUtils.decodeByte(sampleByteArray, offset + 12)& 0x000000FF) ;

        row.append(String.format(Locale.ENGLISH,", %.2f,", log_actualsetpoint));
        row.append(String.format(Locale.ENGLISH," %.2f,", log_temperature));
        row.append(String.format(Locale.ENGLISH," %d,", log_compressor));
        row.append(String.format(Locale.ENGLISH," %d,", log_compressor_start));
        row.append(String.format(Locale.ENGLISH," %d,", log_door_long));
        row.append(String.format(Locale.ENGLISH," %d,", log_door_short));
        row.append(String.format(Locale.ENGLISH," %d\n", log_light));

        return row;
    }

    /**
     * The timestamp offset is the event index times 4, so event 3 reads at offset 12. Keys 1, 2
     * and 3 add temperature, alarm and blackout fields; any other key leaves only DT. On an
     * exception the stack trace is printed and the fields put so far are returned.
     */
    @Override
    protected JSONObject decodeEventLogRecord(int offset, int sampleLength, Byte[] sampleByteArray, int deviceEventIndex, int deviceEventTypeKey)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("DT",LogUtils.decodeTimestamp(sampleByteArray, deviceEventIndex << 2));
            switch(deviceEventTypeKey)
            {
                case 1:
                {
                    float log_Temperature    = LogUtils.decodeFloat(sampleByteArray, offset);
                    json.put("LOG_St", String.format(Locale.ENGLISH,"%.2f", log_Temperature));
                    break;
                }
                case 2:
                {
                    int log_Alarms           = (LogUtils.decodeByte(sampleByteArray, offset) & 0x000000FF);
                    // Boolean.parseBoolean gives true only for the text "true" in any letter case;
                    // any other string, or null, counts as false.
                    boolean alarmStatusOk    = Boolean.parseBoolean(LogUtils.decodeBoolean(sampleByteArray, (offset + 1)));
                    json.put("LOG_Alarm", String.format(Locale.ENGLISH,"%d", log_Alarms));
                    json.put("LOG_AlarmStatus", alarmStatusOk);
                    break;
                }
                case 3:
                {
                    int log_Blackouts       = (LogUtils.decodeShort(sampleByteArray, offset) & 0x0000FFFF);
                    json.put("LOG_BlackOut", String.format(Locale.ENGLISH,"%d", log_Blackouts));
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the value at address 0 as four big-endian bytes, so 0x12345678 goes out as 12 34 56
     * 78. It then reads address 0 with read01, even if that write failed, and writes back the
     * opposite state with write05.
     */
    @Override
    public Pair<Integer, Void> setTimestamp(BrivotecBLEDevice brivotecBLEDevice, int timestamp, int timeout) throws InterruptedException
    {
        byte[] timestamp_byteBuf = new byte[4];
        timestamp_byteBuf[0] = (byte)(timestamp >> 24);
        timestamp_byteBuf[1] = (byte)(timestamp >> 16);
        timestamp_byteBuf[2] = (byte)(timestamp >> 8);
        timestamp_byteBuf[3] = (byte)timestamp;

        Pair<Integer, byte[]> p02 = brivotecBLEDevice.write16(0, timestamp_byteBuf, timeout);

        boolean isOk0x10 = p02.first == 161;
        // tmpBuff is 1 only when write16 succeeded. It is ANDed with the write05 result below, so
        // both must pass to return 400.
        int tmpBuff = 0x01 & (isOk0x10 ? 1 : 0);

        Pair<Integer, byte[]> setCoilMessage = brivotecBLEDevice.read01(0, 1, timeout);

        if( setCoilMessage.first == 11 )
        {
            // A reply byte of 0 writes true and anything else writes false. Status 11 is expected
            // to come with at least one byte.
            boolean isOk0x05 = brivotecBLEDevice.write05(0, setCoilMessage.second[0] == 0, timeout).first == 51;
            tmpBuff &= isOk0x05 ? 1 : 0;
            if( tmpBuff != 0)
            {
                return new Pair<>(400, null);
            }
            else
            {
                return new Pair<>(401, null);
            }
        }
        return new Pair<>(401, null);
    }

    /**
     * Reads two values at address 0 with read04 and joins their four bytes big-endian. Status 41
     * gives 500 with the value, or with null if no bytes came back; anything else gives 501.
     */
    @Override
    public Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice brivotecBLEDevice,  int timeout) throws InterruptedException
    {
        Pair<Integer, byte[]> message03 = brivotecBLEDevice.read04(0, 2, timeout);

        Integer tm32b = null;   // timestamp read from the device

        if(message03.first == 41 )
        {
            if( message03.second != null)
            {
                // A first byte of 0x80 or more yields a negative Integer.
                tm32b = (((message03.second[0] << 24) & 0xFF000000) |  //Most  Significant Byte
                        ((message03.second[1] << 16) & 0x00FF0000) |
                        ((message03.second[2] << 8) & 0x0000FF00) |
                        (message03.second[3] & 0x000000FF));	   //least Significant Byte
            }

            return new Pair<>(500, tm32b);
        }
        else
        {
            return new Pair<>(501, null);
        }
    }

    /**
     * Sends 40 zero-padded bytes to address 0x02. Each char keeps only its low 8 bits, and text
     * past 40 chars is dropped. "UTC" is packed as 'T','U',0,'C'.
     */
    @Override
    public Pair<Integer, Void> setTimezone(BrivotecBLEDevice brivotecBLEDevice, String timezone, int timeout) throws InterruptedException
    {
        boolean isOk0x10;
        byte[] timezoneString = new byte[40];
        int i = 0;
        // characters are stored with the bytes of each register swapped
        while(i < timezone.length() && i < 40)
        {
            timezoneString[i + 1] = (byte) timezone.charAt(i);
            if(i + 1 < timezone.length())
                timezoneString[i] = (byte) timezone.charAt(i + 1);
            i += 2;
        }

        Pair<Integer, byte[]> p02 = brivotecBLEDevice.write16(0x02, timezoneString, timeout);

        isOk0x10 = p02.first == 161;

        int tmpBuff = 0x01 & (isOk0x10 ? 1 : 0);

        // As in setTimestamp, address 0 is read and flipped afterwards, and 100 is returned only
        // if both writes succeed.
        Pair<Integer, byte[]> setCoilMessage = brivotecBLEDevice.read01(0, 1, timeout);

        if( setCoilMessage.first == 11 )
        {
            boolean isOk0x05 = brivotecBLEDevice.write05(0, setCoilMessage.second[0] == 0, timeout).first == 51;
            tmpBuff &= isOk0x05 ? 1 : 0;
            if( tmpBuff != 0)
            {
                return new Pair<>(100, null);
            }
            else
            {
                return new Pair<>(101, null);
            }
        }
        else
        {
            return new Pair<>(101, null);
        }
    }

    /**
     * Reads 40 bytes from address 0x02. Status 31 gives 200 with the text and anything else gives
     * 201; on 31 the reply is expected to hold an even number of bytes.
     */
    @Override
    public Pair<Integer, String> getTimezone(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException
    {
        Pair<Integer, byte[]> timezoneString = brivotecBLEDevice.read03(0x02, 20, timeout);

        if(timezoneString.first==31)
        {
            // Undoes the packing of setTimezone, so 'T','U',0,'C' becomes 'U','T','C',0. trim then
            // drops the zero byte because it is below a space.
            for (int i = 0; i < timezoneString.second.length; i += 2)
            {
                byte b = timezoneString.second[i];	// swap the bytes of each register
                timezoneString.second[i] = timezoneString.second[i+1];
                timezoneString.second[i+1] = b;
            }
            // new String(byte[]) decodes with the platform default charset.
            String timezoneRTN = new String(timezoneString.second).trim();
            return new Pair<>(200, timezoneRTN);
        }
        else
        {
            return new Pair<>(201, null);
        }
    }

    @Override
    public Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException
    {
        // Returns 1020 without calling the device.
        return new Pair<>(1020, null);
    }

    @Override
    public Pair<Integer, Void> resetLogs(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException
    {
        // Returns 1030 without calling the device.
        return new Pair<>(1030, null);
    }

    /**
     * Uses the same sample layout as extractCSVrow. Floats are stored as two-decimal strings and
     * byte values as numbers. If decoding throws, the keys put so far are returned.
     */
    @Override
    protected JSONObject getPeriodicLogRecordDecodeJson(Byte[] sample, int sample_offset)
    {
        JSONObject json = new JSONObject();
        int idx    = sample_offset + 0;
        try
        {
            float log_setpoint          = LogUtils.decodeFloat(sample, idx);
            float log_temperature       = LogUtils.decodeFloat(sample, idx + 4);
            int log_compressor          = (LogUtils.decodeByte(sample, idx + 8) & 0x000000FF) ;

            int log_compressor_start    = (LogUtils.decodeByte(sample, idx + 9) & 0x000000FF) ;
            int log_door_long           = (LogUtils.decodeByte(sample, idx + 10) & 0x000000FF) ;
            int log_door_short          = (LogUtils.decodeByte(sample, idx + 11) & 0x000000FF) ;
            int log_light               = (LogUtils.decodeByte(sample, idx + 12) & 0x000000FF) ;


            json.put("A_S_POINT", String.format(Locale.ENGLISH,"%.2f", log_setpoint));
            json.put("TEMP", String.format(Locale.ENGLISH,"%.2f", log_temperature));
            json.put("COMP", log_compressor);
            json.put("COMP_S", log_compressor_start);
            json.put("DL", log_door_long);
            json.put("DS", log_door_short);
            json.put("LIGHT", log_light);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected String getCSVHeader()
    {
        // Eight columns: the timestamp plus the seven values in the order extractCSVrow writes
        // them.
        return "TIMESTAMP, LOG_ACTUAL_SET_POINT, LOG_TEMPERATURE, LOG_COMPRESSOR, LOG_COMPRESSOR_START, LOG_DOOR_LONG, LOG_DOOR_SHORT, LOG_LIGHT \n";
    }

    @Override
    public String getCSVNULL()
    {
        // Has the same shape as an extractCSVrow row, a leading comma and seven fields, with NULL
        // in each value field.
        return ",NULL,NULL,NULL,NULL,NULL,NULL,NULL\n";
    }
}
