/*
 * Reads rows from a periodic log stored on the device. The log is a ring of fixed-length samples
 * that starts at base_offset in base_file and spans consecutive device files of 20000 bytes each.
 * dumpRows turns row numbers into file and offset pairs. When the requested range wraps past the
 * end of the ring, it splits the work into two reads. dumpModbusMemory fetches each read in chunks
 * of up to 100 bytes through getPartialLogFile. It returns the next free position in the output
 * array, so the second read appends directly after the first.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.util.Log;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELog;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELogHeader;

import java.util.BitSet;

public class PeriodicLogTable {
    BitSet powerOnData;
    BrivotecBLEDevice device;
    int base_file;
    int base_offset;

    /**
     * The header supplies the sample length, the sample capacity, the current sample count and the
     * last written index used in all row arithmetic.
     */
    BrivotecBLELogHeader header;

    public PeriodicLogTable(BrivotecBLEDevice device, BrivotecBLELogHeader header, BitSet powerOnData, int base_file, int base_offset) {
        this.device = device;
        this.header = header;
        this.powerOnData = powerOnData;
        this.base_file = base_file;
        this.base_offset = base_offset;
    }

    /**
     * Number of rows currently stored, which bounds the values callers pass to dumpRows.
     */
    public int getAvailableRows() {
        return header.getCurrent_samples();
    }

    /**
     * s_row is inclusive and e_row is exclusive. The array is sized from the rows as requested,
     * before any remapping.
     */
    public Byte[] dumpRows(BrivotecBLEStatusListener listener, int s_row, int e_row) throws InterruptedException {
        Byte[] data = new Byte[(e_row - s_row)*header.getSample_length()];


        //se il numero di samples è uguale al totale di samples disponibili si tratta di una instaurazione completa (samples circular buffer)
        //quindi non devo partire a contare fino all'offset richiesto ma posso ottenerlo con l'ultimo indice disponibile
        if(header.getCurrent_samples() == header.getSamples_count() ) {
            // A full ring's oldest sample sits just after the last written index, so requested
            // rows are rotated. For example, with 10 samples and last index 6, rows 0 to 5 become
            // s_row 7 and e_row 2.
            s_row = (header.getLast_sample_index() + 1 + s_row) % header.getSamples_count();
            e_row = (header.getLast_sample_index() + 1 + e_row) % header.getSamples_count();
        }

        if (e_row > s_row) {
            int offset = this.base_offset + header.getSample_length() * s_row;
            int baseFileRead = 0;
            int offsetFileRead = 0;
            // The integer quotient picks the file and the remainder the offset inside it. For
            // example, base_offset 0, sample length 40 and row 600 give offset 24000, which is
            // file base_file+1 at 4000.
            baseFileRead = base_file + offset/20000;
            offsetFileRead = offset % 20000;

            dumpModbusMemory(listener,
                        data,
                        0,
                        baseFileRead,
                        offsetFileRead,
                        (e_row - s_row) * header.getSample_length());
        } else {
            // Wrapped case: the first read covers from s_row to the end of the ring, which is rows
            // 7 to 9 in the example above.
            int offset = this.base_offset + header.getSample_length() * s_row;
            int baseFileRead = 0;
            int offsetFileRead = 0;
            baseFileRead = base_file + offset/20000;
            offsetFileRead = offset % 20000;
            int memOffset = 0;
            memOffset = dumpModbusMemory(listener,
                            data,
                            memOffset,
                            baseFileRead,
                            offsetFileRead,
                            (header.getSamples_count() - s_row) * header.getSample_length());
            // The second read restarts at the ring's first sample and reads e_row rows, rows 0 and
            // 1 in the example, so the total is 5 rows.
            offset = this.base_offset;
            baseFileRead = base_file + offset/20000;
            offsetFileRead = offset % 20000;
                dumpModbusMemory(listener,
                        data,
                        memOffset,
                        baseFileRead,
                        offsetFileRead,
                        e_row * header.getSample_length());
        }

        return data;
    }


    /**
     * Copies size_to_read bytes, starting at file s_file and offset s_offset, into memory from
     * mem_offset onward. It returns the updated mem_offset.
     */
    private int dumpModbusMemory(BrivotecBLEStatusListener listener,
                                 Byte[] memory,
                                 int mem_offset,
                                 int s_file,
                                 int s_offset,
                                 int size_to_read) throws InterruptedException {
        int bytes_to_read = 100;

        while (size_to_read > 0) {
            try {

                // The device status is checked before every chunk, and any status other than 2
                // aborts the read.
                if (listener.getDevice().getStatus() == 2) {
                    // The last chunk shrinks to the remainder. For example, 250 bytes are read as
                    // 100, 100 and 50.
                    if (size_to_read < bytes_to_read) {
                        bytes_to_read = size_to_read;
                    }

                    Pair<Integer, BrivotecBLELog> result = device.getPartialLogFile(listener, s_file, s_offset, bytes_to_read, 5000);
                    // Only result code 900 is accepted. Any other code aborts the whole read.
                    if (result.first == 900) {
                        System.arraycopy(result.second.getLog(), 0, memory, mem_offset, bytes_to_read);
                        mem_offset += bytes_to_read;
                        size_to_read -= bytes_to_read;
                        s_offset += bytes_to_read;

                        // An offset that reaches 20000 moves the read to the next file.
                        if (s_offset >= 20000) {
                            s_file += 1;
                            s_offset = s_offset % 20000;
                        }
                    } else {
                        throw new InterruptedException();
                    }

                } else {
                    Log.e("BRIVOTEC_BLE_DEMO", "Device Not Connected!");
                    throw new InterruptedException("Device Not Connected!");
                }

            } catch (Exception e) {
                // Every failure, including the ones thrown above, is printed with the current
                // sizes and rethrown as an InterruptedException that has the original exception as
                // its cause.
                System.out.println(String.format("bytes_to_read: %d, size_to_read:%d, memory_size:%d, mem_offset:%d",
                        bytes_to_read, size_to_read, memory.length, mem_offset));
                System.out.println(String.format("current samples: %d, samples count:%d, sample_size:%d",
                        this.header.getCurrent_samples(), this.header.getSamples_count(), this.header.getSample_length()));
                InterruptedException ie = new InterruptedException(String.valueOf(e.getMessage()));
                ie.initCause(e);
                throw ie;
            }
        }
        return mem_offset;
    }

}
