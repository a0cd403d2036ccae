/*
 * Base class for generation-specific controller data synchronization. Subclasses supply the sync
 * procedure itself and the transfer progress processor for a data sync, and both may throw
 * NexoBleError. A shared helper lets subclasses swallow procedure-level errors and continue, while
 * any other error still ends the sync. A protected callback type describes one download stage,
 * which receives a progress callback and length estimates.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressListener;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressProcessor;

public abstract class ControllerDataSynchronization {
    /**
     * The constructor is package-private, so subclasses must be in this package; the context
     * argument is not stored.
     */
    ControllerDataSynchronization(Context context) {
    }

    /*
        Use for checking if any of the exception thrown in procedure were unexpected.
        Procedure disabled, error and failure errors are expected and swallowed; any other error is rethrown.
     */
    final void rethrowUnexpectedError(NexoBleError error) throws NexoBleError {
        // Returns normally for the four procedure-level types; any other error type is thrown
        // unchanged to the caller.
        if (
                error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE
                        && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM
                        && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_ERROR
                        && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE
        ) {
            throw error;
        }
    }

    /**
     * Performs one sync of the identified controller using the given progress processor, stats,
     * period and range mode; a NexoBleError that escapes ends the sync.
     */
    public abstract void processSynchronization(
            final NexoIdentifier nexoIdentifier,
            final DeviceTransferProgressProcessor transferProgressProcessor,
            final SyncStats syncStats,
            final NexoDevicePeriod downloadPeriod,
            final SyncRangeMode syncRangeMode,
            final boolean forceFullSync,
            PayLoad cloudServiceData
    ) throws NexoBleError;

    /**
     * Builds the progress processor that processSynchronization later receives for the same device
     * and period.
     */
    public abstract DeviceTransferProgressProcessor createTransferProgressProcessorForDataSync(NexoIdentifier nexoIdentifier,
            NexoDevicePeriod devicePeriod, SyncRangeMode syncRangeMode,
            DeviceTransferProgressListener deviceTransferProgressListener, boolean isScheduled, boolean isEnabledReports) throws NexoBleError;

    /**
     * One download step for the template of a subclass: the estimated byte counts and packet
     * length are passed in with the progress callback.
     */
    protected interface DownloadDataStageExecution {
        void execute(NexoProcedureCommand.MultipacketProgressCallback multipacketProgressCallback, int bytesKnownLengthEstimated,
                int totalKnownLengthEstimated, int packetLength) throws NexoBleError;
    }
}
