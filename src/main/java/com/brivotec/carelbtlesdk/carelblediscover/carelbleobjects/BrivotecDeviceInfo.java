/*
 * Decodes a Report Slave ID response into firmware type, firmware release, hardware code, project
 * GUID and project version. The three 16-bit values sit at fixed offsets 2, 4 and 6. From offset
 * 32 the method walks a chain of records, each starting with a length byte and a type byte, until
 * a type 1 record yields the GUID and version. If no such record is found, prj_guid and prj_ver
 * keep their initial values.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BrivotecDeviceInfo
{
    private int fw_type;
    private int fw_release;
    private int hw_code;
    private String prj_guid = new UUID(0,0).toString();
    private long prj_ver;

    //Method decoding Report Slave ID
    public void decodeReportSlaveID(byte[] array)
    {
        // The array needs at least 8 bytes; bytes 0x01 0x2C at offsets 2 and 3 give fw_type 300.
        fw_type     = decodeShort(array, 2);
        fw_release  = decodeShort(array, 4);
        hw_code     = decodeShort(array, 6);

        int i       = 32;
        while(i + 1 < array.length)
        {
            int index_length    = array[i] & 0xFF;
            byte index_type     = array[i + 1];
            if(index_type == 1) // project descriptor: 16 byte GUID followed by the project version
            {
                // The 3 header bytes, the 16 GUID bytes and the 4 version bytes must all fit, or
                // decoding stops with the previous values kept.
                if(i + 3 + 16 + 4 > array.length)
                {
                    break;
                }
                i += 3;
                ByteBuffer byteBuffer_uuid  = ByteBuffer.wrap(array, i, 16);
                long prj_uuid_m = byteBuffer_uuid.getLong();
                long prj_uuid_l = byteBuffer_uuid.getLong();
                prj_guid        = new UUID(prj_uuid_m,prj_uuid_l).toString();

                prj_ver = decodeLong(array, i + 16);

                break;
            }
            // A zero length would never advance i, so the walk stops instead.
            if(index_length == 0)
            {
                break;
            }
            i+=index_length;
        }
    }

    //Methods for decoding the bytes from BLE
    protected static int decodeShort(byte[] array, int index)
    {
        // Masking drops sign extension, so 0xFF 0x80 gives 65408; the result is always in 0 to
        // 65535.
        return ((((short) array[index])     << 8 ) & 0xFF00 )   |
                (((short) array[index+1])   & 0x00FF)
                ;
    }
    protected static long decodeLong(byte[] array, int index)
    {
        // Joins four bytes big-endian, so 00 00 01 02 gives 258.
        return  ((((int) array[index])      << 24 ) & 0xFF000000)  |
                ((((int) array[index+1])    << 16 ) & 0x00FF0000)  |
                ((((int) array[index+2])    << 8  ) & 0x0000FF00)  |
                (((int) array[index+3])     & 0x000000FF)
                ;
    }

    public int getFw_type()
    {
        return fw_type;
    }

    public int getFw_release()
    {
        return fw_release;
    }

    public int getHw_code()
    {
        return hw_code;
    }

    public String getPrj_guid()
    {
        return prj_guid;
    }

    public long getPrj_ver()
    {
        return prj_ver;
    }
}
