/*
 * Builds the progress stages for a GEN2 controller sync, downloads the controller's time-series
 * data and fills the cloud payload from it. createTransferProgressProcessorForDataSync adds stages
 * in a fixed order. processSynchronization then downloads 24-hour, 60-minute and 2-minute priority
 * data in turn through the GEN2 procedure manager. All three downloads share one progress
 * processor: byte progress goes into it through a callback, and each download acknowledges one
 * finished stage when it ends. Door and motion counts from the 60-minute data, and appliance
 * temperature from the 2-minute priority data, are then hex-encoded into single-entry payload
 * lists stamped with their period markers and UTC time.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.PayLoadEntry;
import com.brivibex.dordelix.model.cloud.PayLoadMarkers;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.procedure.ControllerTimeData;
import com.brivibex.dordelix.nexo.procedure.ControllerTimeData2MinutesPriority;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressListener;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressProcessor;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.utils.EncodingUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Gen2ControllerDataSynchronization extends ControllerDataSynchronization {

    /**
     * Application-supplied context, also handed to the superclass. It is used here to reach the
     * procedure manager, the parameter reader and resources.
     */
    private final Context context;

    /**
     * Create new instance of the GEN 2 controller device synchronization functionality implementation
     * @param context application context
     */
    Gen2ControllerDataSynchronization(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stages are added only when the matching flag is set, so with both flags false the processor
     * has no stages. Full-refresh stages are added in a fixed order, and the parameter stage
     * always comes last.
     */
    @Override
    public DeviceTransferProgressProcessor createTransferProgressProcessorForDataSync(NexoIdentifier nexoIdentifier, NexoDevicePeriod timePeriod,
                                                                                      SyncRangeMode syncRangeMode, DeviceTransferProgressListener progressListener,
                                                                                      boolean isFullRefreshRequired, boolean isSettingsSyncRequired) {
        DeviceTransferProgressProcessor progressProcessor = new DeviceTransferProgressProcessor(progressListener, nexoIdentifier.getControllerGeneration());
        if (isFullRefreshRequired) {
            progressProcessor.addEventsDownloadStage();
            progressProcessor.add24hDataDownloadStage(1L);
            progressProcessor.add60mDataDownloadStage(24L);
            progressProcessor.addPriorityDataDownloadStage(720L);
            progressProcessor.addMatrixDownloadStage();
            progressProcessor.addEmptyStage();
        }
        if (isSettingsSyncRequired) {
            // The parameter stage is sized by the number of parameters the reader knows for this
            // controller.
            progressProcessor.addParametersDownloadStage(DeviceParameterReader.getInstance(context, nexoIdentifier)
                    .getParametersList().size());
        }
        return progressProcessor;
    }

    /**
     * The downloads run one after another. A NexoBleError from any fetch propagates, so later
     * fetches and populatePayLoad do not run and the payload is left unchanged. The failing stage
     * is still acknowledged by that fetch's finally block.
     */
    @Override
    public void processSynchronization(NexoIdentifier nexoIdentifier, DeviceTransferProgressProcessor progressProcessor,
                                       SyncStats syncStats, NexoDevicePeriod devicePeriod, SyncRangeMode syncRangeMode,
                                       boolean isFullRefreshRequired, PayLoad payLoad) throws NexoBleError {

        fetch24HourData(nexoIdentifier, progressProcessor);
        ControllerTimeData data60Minutes = fetch60MinutesData(nexoIdentifier, progressProcessor);
        ControllerTimeData2MinutesPriority data2minutesPriority = fetch2MinutesPriorityData(nexoIdentifier, progressProcessor);
        populatePayLoad(payLoad, data60Minutes, data2minutesPriority);
    }

    /**
     * The finally block acknowledges the stage on success and on error, so the stage count
     * advances even when the download throws.
     */
    private ControllerTimeData fetch60MinutesData(NexoIdentifier nexoIdentifier, DeviceTransferProgressProcessor progressProcessor) throws NexoBleError {
        try {
            return ProceduresManagerProvider.getProcedureManager(NexoBleDeviceConnectionManager.ControllerGeneration.GEN2, context)
                    .get60MinutesData(nexoIdentifier, 0, createProgressCallback(progressProcessor));
        } finally {
            progressProcessor.acknowledgeStageFinished();
        }
    }

    private ControllerTimeData2MinutesPriority fetch2MinutesPriorityData(NexoIdentifier nexoIdentifier, DeviceTransferProgressProcessor progressProcessor) throws NexoBleError {
        try {
            return ProceduresManagerProvider.getProcedureManager(NexoBleDeviceConnectionManager.ControllerGeneration.GEN2, context)
                    .get2MinutesPriorityData(nexoIdentifier, 0, createProgressCallback(progressProcessor));
        } finally {
            progressProcessor.acknowledgeStageFinished();
        }
    }

    /**
     * This fetch acknowledges its stage in a finally block, the same way as the other two fetches.
     */
    private ControllerTimeData fetch24HourData(NexoIdentifier nexoIdentifier, DeviceTransferProgressProcessor progressProcessor) throws NexoBleError {
        try {
            return ProceduresManagerProvider.getProcedureManager(NexoBleDeviceConnectionManager.ControllerGeneration.GEN2, context)
                    .get24HourData(nexoIdentifier, createProgressCallback(progressProcessor));
        } finally {
            progressProcessor.acknowledgeStageFinished();
        }
    }

    /**
     * A new callback is made for each download, and all of them forward to the same processor.
     * Each download report passes bytesNumber to acknowledgeTransferredBytes and then refreshes
     * the expected total. Upload progress is ignored.
     */
    private NexoProcedureCommand.MultipacketProgressCallback createProgressCallback(DeviceTransferProgressProcessor progressProcessor) {
        return new NexoProcedureCommand.MultipacketProgressCallback() {
            @Override
            public void onDownloadProgress(int bytesNumber, int totalBytesNumber) {
                progressProcessor.acknowledgeTransferredBytes(bytesNumber);
                progressProcessor.updateTotalBytesNumber(totalBytesNumber);
            }

            @Override
            public void onUploadProgress(float progress) {
            }
        };
    }

    /**
     * A payload field is set only when its list is non-null and non-empty; otherwise the field
     * keeps whatever value it had. Counts use the hourly period of the 60-minute data, and
     * temperature uses the 2-minute period of the priority data.
     */
    private void populatePayLoad(PayLoad payLoad, ControllerTimeData controllerTimeData, ControllerTimeData2MinutesPriority controllerTimeData2MinutesPriority) {
        List<Integer> doorCountList = controllerTimeData.getDoorCounts();
        if (doorCountList != null && doorCountList.size() > 0) {
            payLoad.setDoorCount(createPayLoadEntries(toByteHexString(doorCountList), context,
                    controllerTimeData.getDevicePeriod(), doorCountList.size(), true));
        }
        List<Integer> motionCountList = controllerTimeData.getMotionCounts();
        if (motionCountList != null && motionCountList.size() > 0) {
            payLoad.setMotionCount(createPayLoadEntries(toShortHexString(motionCountList), context,
                    controllerTimeData.getDevicePeriod(), motionCountList.size(), true));
        }

        List<Integer> applianceTemperatureList = controllerTimeData2MinutesPriority.getApplianceTemperature();
        if (applianceTemperatureList != null && applianceTemperatureList.size() > 0) {
            payLoad.setAppTemp(createPayLoadEntries(toClampedShortHexString(applianceTemperatureList), context,
                    controllerTimeData2MinutesPriority.getDevicePeriod(), applianceTemperatureList.size(), false));
        }
    }

    /**
     * Always returns a list holding exactly one entry that covers all count values, which end at
     * the current period. For example, currentPeriod 100 and count 24 give startPeriod 76 and
     * markers (75, 76, 99, 100). The entry time is computed for period 76.
     */
    private ArrayList<PayLoadEntry> createPayLoadEntries(String data, Context context, NexoDevicePeriod devicePeriod, int count, boolean hourPeriod) {
        int currentPeriod = hourPeriod ? devicePeriod.getHourlyPeriod() : devicePeriod.getPeriod();
        ArrayList<PayLoadEntry> payLoadEntries = new ArrayList<>();
        PayLoadEntry payLoadEntry = new PayLoadEntry();
        payLoadEntry.setData(data);
        payLoadEntry.setCount(count);
        int startPeriod = currentPeriod - count;
        payLoadEntry.setMarkers(new PayLoadMarkers(startPeriod - 1, startPeriod, currentPeriod - 1, currentPeriod));
        Date periodDate = hourPeriod ? devicePeriod.computeDateTimeForPeriodHourly(context, startPeriod)
                : devicePeriod.computeDateTimeForPeriod2Min(context, startPeriod);

        payLoadEntry.setPeriodTimeUTC(periodDate);
        // offset in minutes
        payLoadEntry.setUtcOffSet(TimeZone.getDefault().getOffset(payLoadEntry.getPeriodTimeUTC().getTime()) / 60000);
        payLoadEntries.add(payLoadEntry);

        return payLoadEntries;
    }

    /**
     * This method changes the list passed in: every value below the configured minimum is replaced
     * by that minimum before encoding. For example, with a minimum of -500, a reading of -600
     * becomes -500 and -400 is left as is.
     */
    private String toClampedShortHexString(List<Integer> applianceTemperatureList) {
        int minTemperatureValue = context.getResources().getInteger(R.integer.CONFIG_GEN2_SENSOR_MINIMUM_ERROR_VALUE);
        for (int i = 0; i < applianceTemperatureList.size(); ++i) {
            int temperatureValue = applianceTemperatureList.get(i);
            if (temperatureValue < minTemperatureValue) {
                applianceTemperatureList.set(i, minTemperatureValue);
            }
        }
        return EncodingUtils.convertToShortHexLittleEndiand(applianceTemperatureList);
    }

    private String toShortHexString(List<Integer> doorCountList) {
        return EncodingUtils.convertToShortHexLittleEndiand(doorCountList);
    }

    private String toByteHexString(List<Integer> integerList) {
        return EncodingUtils.convertToByteHexLittleEndiand(integerList);
    }
}
