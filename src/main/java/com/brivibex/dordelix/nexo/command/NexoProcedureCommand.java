/*
 * Tracks one procedure-code request and its answer, either as a single byte array or as numbered
 * packets collected into a SparseArray keyed by packet index. Each new packet adds its length to a
 * running byte count that is reported to an optional progress callback. When missing packets must
 * be fetched again, createForMissingPackets builds a follow-up command that shares the same
 * SparseArray and counters and maps its own packet numbers into a sub-range.
 * getMissingPacketsIndexes lists the gaps as index ranges, and getMultipacketResponses returns the
 * packets in order with the gaps padded and records the byte ranges that were padded.
 */
package com.brivibex.dordelix.nexo.command;

import android.util.SparseArray;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.utils.Range;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NexoProcedureCommand extends NexoCommand {

    private final int procedureCode;
    private final NexoIdentifier nexoIdentifier;
    private byte[] response;
    /**
     * Created on the first addMultipacketResponse call, so a null value means no packet has
     * arrived yet; getReceivedPacketsNumber and getMissingPacketsIndexes need it to be non-null.
     */
    private SparseArray<byte[]> multipacketResponses;
    private int packetExpectedNumber;
    /**
     * Total bytes expected across all packets, passed as the second argument of
     * onDownloadProgress.
     */
    private int multipacketResponseSize;
    /**
     * Sum of the lengths of distinct packets stored so far, in bytes; duplicates do not add to it.
     */
    private int receivedSize;
    private int expectedResponseSize;
    private MultipacketProgressCallback multipacketProgressCallback;

    /**
     * Set only on a follow-up command for missing packets; its lower bound is added to incoming
     * packet numbers, and packets outside it are dropped.
     */
    private Range<Integer> packetRange;
    private Set<Range<Integer>> missingPacketsRanges = new HashSet<>();
    /**
     * Defaults to true, so commands built with the first three constructors cannot create
     * follow-ups for missing packets.
     */
    private boolean allowMissingPackets = true;

    public NexoProcedureCommand(NexoIdentifier nexoIdentifier, int procedureCode) {
        this.procedureCode = procedureCode;
        this.nexoIdentifier = nexoIdentifier;
    }

    public NexoProcedureCommand(NexoIdentifier nexoIdentifier, int procedureCode, MultipacketProgressCallback multipacketProgressCallback) {
        this.procedureCode = procedureCode;
        this.multipacketProgressCallback = multipacketProgressCallback;
        this.nexoIdentifier = nexoIdentifier;
    }

    public NexoProcedureCommand(NexoIdentifier nexoIdentifier, int procedureCode, int expectedResponseSize, MultipacketProgressCallback multipacketProgressCallback) {
        this.procedureCode = procedureCode;
        this.multipacketProgressCallback = multipacketProgressCallback;
        this.expectedResponseSize = expectedResponseSize;
        this.nexoIdentifier = nexoIdentifier;
    }

    public NexoProcedureCommand(NexoIdentifier nexoIdentifier, int procedureCode, int expectedResponseSize, boolean allowMissingPackets, MultipacketProgressCallback multipacketProgressCallback) {
        this.procedureCode = procedureCode;
        this.multipacketProgressCallback = multipacketProgressCallback;
        this.expectedResponseSize = expectedResponseSize;
        this.nexoIdentifier = nexoIdentifier;
        this.allowMissingPackets = allowMissingPackets;
    }

    /**
     * Stores response data in SparseArray keyed by packet index.
     * Also, count size of resposnses received
     *
     * @return the stored index for a newly received packet, -1 otherwise
     */
    public int addMultipacketResponse(int expectedNumber, byte[] responseData) {
        if (multipacketResponses == null) {
            multipacketResponses = new SparseArray<>();
        }

        // On a follow-up command the sender restarts numbering at 0, so the packet number is
        // shifted into the original index space; with a range of 5 to 9, packet 2 is stored at
        // index 7.
        if (packetRange != null) {
            expectedNumber += packetRange.getLower();
        }

        int duplicatedIndex = -1;
        // Packets whose shifted index falls outside packetRange are ignored and leave the result
        // at -1.
        if (packetRange == null || packetRange.contains(expectedNumber)) {
            // Only a packet seen for the first time counts toward receivedSize and the progress
            // callback, and only then is its index returned.
            if (multipacketResponses.get(expectedNumber) == null) {
                receivedSize += responseData.length;
                if (multipacketProgressCallback != null) {
                    multipacketProgressCallback.onDownloadProgress(receivedSize, multipacketResponseSize);
                }
                duplicatedIndex = expectedNumber;
            }

            // Runs for duplicates as well, so a repeated packet replaces the stored bytes without
            // changing the byte count.
            multipacketResponses.put(expectedNumber, responseData);
        }

        return duplicatedIndex;
    }

    public NexoProcedureCommand createForMissingPackets(Range<Integer> packetRange) {

        // A follow-up is only valid when missing packets are not tolerated, and the flag is copied
        // as false so the follow-up can spawn its own follow-ups.
        if (allowMissingPackets) {
            throw new IllegalStateException("Shouldn't be handling missing packets when they're allowed");
        }

        NexoProcedureCommand command = new NexoProcedureCommand(nexoIdentifier, procedureCode, expectedResponseSize, false, multipacketProgressCallback);
        // The SparseArray reference is shared rather than copied, so packets received by the
        // follow-up land in the original command's storage, and the byte counters carry on from
        // where the original stopped.
        command.multipacketResponses = multipacketResponses;
        command.multipacketResponseSize = multipacketResponseSize;
        command.receivedSize = receivedSize;
        command.packetExpectedNumber = packetExpectedNumber;
        // Setting packetRange also freezes multipacketResponseSize, because
        // setMultipacketReponseSize ignores calls once a range exists.
        command.packetRange = packetRange;

        return command;
    }

    public int getExpectedResponseSize() {
        return expectedResponseSize;
    }

    public int getHighestMultipacketIndex() {
        // SparseArray keeps keys in ascending order, so the last key is the highest index
        // received; with no array yet the result is 0.
        return multipacketResponses != null ? multipacketResponses.keyAt(multipacketResponses.size() - 1) : 0;
    }

    public List<Range<Integer>> getMissingPacketsIndexes() {

        List<Range<Integer>> missingPacketsIndexes = new ArrayList<>();
        Range<Integer> range = null;
        // Indexes are absolute and packetRange is not applied; with 6 packets expected and only 0
        // and 3 received, the result is the ranges 1 to 2 and 4 to 5.
        for (int thePacketNumber = 0; thePacketNumber < packetExpectedNumber; thePacketNumber++) {

            if (multipacketResponses.get(thePacketNumber) == null) {

                if (range == null) {
                    range = (Range.<Integer>create(thePacketNumber, thePacketNumber));
                } else {
                    range = range.extend(Range.<Integer>create(thePacketNumber, thePacketNumber));
                }
            } else if (range != null) {

                // A received packet ends the current gap, so only runs of consecutive missing
                // indexes are merged.
                missingPacketsIndexes.add(range);
                range = null;
            }
        }

        // Closes a gap that runs up to the last expected packet.
        if (range != null) {
            missingPacketsIndexes.add(range);
        }

        return missingPacketsIndexes;
    }

    public Set<Range<Integer>> getMissingPacketsRanges() {
        return missingPacketsRanges;
    }

    public MultipacketProgressCallback getMultipacketProgressCallback() {
        return multipacketProgressCallback;
    }

    /**
     * Function returns responses for commands that had multiple payloads in response. For expacted full response returns list of responses
     * stored in sparse array; byte ranges of missing packets are recorded in the missing packets ranges
     */
    public List<byte[]> getMultipacketResponses(int singlePacketSize) {
        // A single zero-filled array is shared by every gap, so it is told apart from real packets
        // by reference, and changing one gap entry changes all of them.
        byte[] noResonseObjectPlaceholder = new byte[singlePacketSize];

        int highestExpectedPacket = packetExpectedNumber - 1;
        // With exactly one packet expected, the highest received index is used instead, so extra
        // packets are still returned; with none expected the result starts at -1 and the list
        // comes back empty.
        if (highestExpectedPacket == 0) {
            for (int index = 0; index < multipacketResponses.size(); index++) {
                if (multipacketResponses.keyAt(index) > highestExpectedPacket) {
                    highestExpectedPacket = multipacketResponses.keyAt(index);
                }
            }
        }

        // fill gaps in the list with placeholders
        List<byte[]> completeResponse = new ArrayList<>();
        for (int index = 0; index <= highestExpectedPacket; index++) {
            // Indexes run from 0 without applying packetRange, so a follow-up command returns the
            // whole shared response.
            completeResponse.add(multipacketResponses.get(index, noResonseObjectPlaceholder));
        }

        int currentPacketByteOffset = 0;
        for (int index = 0; index < completeResponse.size(); index++) {
            // Offsets add up the real length of each entry; with lengths 20, a gap and 20 and a
            // packet size of 20, the gap is recorded as bytes 20 to 39.
            if (completeResponse.get(index) == noResonseObjectPlaceholder) {
                // Ranges are added to the command's set and never cleared, so repeated calls keep
                // adding to the same set.
                missingPacketsRanges.add(Range.<Integer>create(currentPacketByteOffset, currentPacketByteOffset + noResonseObjectPlaceholder.length - 1));
            }

            currentPacketByteOffset += completeResponse.get(index).length;
        }

        return completeResponse;
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public int getPacketExpectedNumber() {
        return packetExpectedNumber;
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public int getReceivedPacketsNumber() {
        // Counts distinct stored indexes, including packets stored by follow-up commands that
        // share the array.
        return multipacketResponses.size();
    }

    public byte[] getResponse() {
        return response;
    }

    public boolean isAllowMissingPackets() {
        return allowMissingPackets;
    }

    public boolean isMultipacketResponse() {
        // Becomes true only once the first packet has been added through addMultipacketResponse.
        return multipacketResponses != null;
    }

    public void setMultipacketReponseSize(int multipacketReponseSize) {
        // Ignored on follow-up commands so that progress is still reported against the full
        // download size.
        if (packetRange == null) {
            this.multipacketResponseSize = multipacketReponseSize;
        }
    }

    public void setPacketExpectedNumber(int packetExpectedNumber) {
        this.packetExpectedNumber = packetExpectedNumber;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public interface MultipacketProgressCallback {
        /**
         * Called with the byte count of distinct packets received so far and the total set through
         * setMultipacketReponseSize; onUploadProgress is not called from this class.
         */
        void onDownloadProgress(int received, int expected);

        void onUploadProgress(float progress);
    }

}
