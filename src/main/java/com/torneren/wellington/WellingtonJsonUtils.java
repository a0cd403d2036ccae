/*
 * Copies cooler data read through the SCS SDK into a caller-owned JSONObject, using the fixed keys
 * SCSBeaconConfiguration, SCSCoolerInfo, SCSCoolerEvent and SCSCoolerStatistics. Each method
 * returns at once when either argument is null. Each writes its nested value with put, so an
 * earlier value under the same key is replaced. The methods are static synchronized and share one
 * lock on the class, so calls from different threads run one at a time.
 */
package com.torneren.wellington;

import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfiguration;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEvent;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventsAndStatistics;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerInfo;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStatistic;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerStatisticsSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class WellingtonJsonUtils {

    /**
     * Builds the nested object completely before attaching it, so if any put throws, the target
     * gets no new SCSBeaconConfiguration entry.
     */
    public static final synchronized void setBeaconConfigurationJson(JSONObject coolerJsonObject, SCSBeaconConfiguration scsBeaconConfiguration){

        if(coolerJsonObject != null && scsBeaconConfiguration != null){

            try {

                JSONObject scsBeaconConfigurationJsonObject = new JSONObject();
                // org.json's put removes the key when an object value is null, so a getter
                // returning null leaves that field out of the nested object rather than storing a
                // JSON null.
                scsBeaconConfigurationJsonObject.put("SCSCoolerName",scsBeaconConfiguration.getSCSCoolerName());                 // SCS Cooler Name
                scsBeaconConfigurationJsonObject.put("BeaconUuid",scsBeaconConfiguration.getBeaconUuid());                      // Beacon UUID
                scsBeaconConfigurationJsonObject.put("BeaconFlags",scsBeaconConfiguration.getBeaconFlags());                    // Beacon Flags
                scsBeaconConfigurationJsonObject.put("BeaconTxPower",scsBeaconConfiguration.getBeaconTxPower());                // Beacon Tx Power
                scsBeaconConfigurationJsonObject.put("BeaconAdvInterval",scsBeaconConfiguration.getBeaconAdvInterval());        // Beacon Adv Interval
                scsBeaconConfigurationJsonObject.put("BeaconRotationInterval",scsBeaconConfiguration.getBeaconRotationInterval());// Beacon Rotation Interval
                scsBeaconConfigurationJsonObject.put("BeaconMajor",scsBeaconConfiguration.getBeaconMajor());                     // Beacon Major
                scsBeaconConfigurationJsonObject.put("BeaconMinor",scsBeaconConfiguration.getBeaconMinor());                     // Beacon Minor
                scsBeaconConfigurationJsonObject.put("BottlerAssetNumber",scsBeaconConfiguration.getBottlerAssetNumber());       // Bottler Asset Number

                // Reached only after all nine fields were added; a failure above skips this
                // attachment.
                coolerJsonObject.put("SCSBeaconConfiguration",scsBeaconConfigurationJsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the beacon pattern: the info object is fully built and then attached as
     * SCSCoolerInfo, so a failure while building leaves any earlier entry under that key
     * untouched.
     */
    public static final synchronized void setCoolerInfoJson(JSONObject coolerJsonObject, SCSCoolerInfo sCSCoolerInfo){

        if(coolerJsonObject != null && sCSCoolerInfo != null){

            try {

                JSONObject scsCoolerInfoJsonObject = new JSONObject();
                scsCoolerInfoJsonObject.put("CoolerId",sCSCoolerInfo.getCoolerId());
                scsCoolerInfoJsonObject.put("Address",sCSCoolerInfo.getAddress());
                scsCoolerInfoJsonObject.put("Name",sCSCoolerInfo.getName());
                scsCoolerInfoJsonObject.put("Rssi",sCSCoolerInfo.getRssi());
                scsCoolerInfoJsonObject.put("Status",sCSCoolerInfo.getStatus());
                scsCoolerInfoJsonObject.put("AlarmCode",sCSCoolerInfo.getAlarmCode());
                scsCoolerInfoJsonObject.put("LastCoolerEventRawTimestamp",sCSCoolerInfo.getLastCoolerEventRawTimestamp());
                scsCoolerInfoJsonObject.put("ConnectionStartTimestamp",sCSCoolerInfo.getConnectionStartTimestamp());
                scsCoolerInfoJsonObject.put("DownloadStartTimestamp",sCSCoolerInfo.getDownloadStartTimestamp());
                scsCoolerInfoJsonObject.put("ControllerCodeRevision",sCSCoolerInfo.getControllerCodeRevision());
                scsCoolerInfoJsonObject.put("OtaCodeRevision",sCSCoolerInfo.getOtaCodeRevision());
                scsCoolerInfoJsonObject.put("HighSideCodeRevision",sCSCoolerInfo.getHighSideCodeRevision());
                scsCoolerInfoJsonObject.put("ProtocolVersion",sCSCoolerInfo.getProtocolVersion());
                scsCoolerInfoJsonObject.put("OemSerialNumber",sCSCoolerInfo.getOemSerialNumber());
                scsCoolerInfoJsonObject.put("BottlerAssetNumber",sCSCoolerInfo.getBottlerAssetNumber());
                scsCoolerInfoJsonObject.put("ModelName",sCSCoolerInfo.getModelName());
                scsCoolerInfoJsonObject.put("DoorSensorPort",sCSCoolerInfo.getDoorSensorPort());
                scsCoolerInfoJsonObject.put("MotionSensorPort",sCSCoolerInfo.getMotionSensorPort());
                scsCoolerInfoJsonObject.put("TotalOperatingHours",sCSCoolerInfo.getTotalOperatingHours());
                scsCoolerInfoJsonObject.put("TotalTimeSpentOutsideVoltageRange",sCSCoolerInfo.getTotalTimeSpentOutsideVoltageRange());
                scsCoolerInfoJsonObject.put("TotalVoltageSurgeEvents",sCSCoolerInfo.getTotalVoltageSurgeEvents());
                scsCoolerInfoJsonObject.put("TotalCompressorStarts",sCSCoolerInfo.getTotalCompressorStarts());
                scsCoolerInfoJsonObject.put("TotalCompressorRunHours",sCSCoolerInfo.getTotalCompressorRunHours());
                scsCoolerInfoJsonObject.put("AverageAmbientTemperature",sCSCoolerInfo.getAverageAmbientTemperature());
                scsCoolerInfoJsonObject.put("AverageCompressorOutletTemperature",sCSCoolerInfo.getAverageCompressorOutletTemperature());
                scsCoolerInfoJsonObject.put("TotalDoorOpenings",sCSCoolerInfo.getTotalDoorOpenings());

                coolerJsonObject.put("SCSCoolerInfo",scsCoolerInfoJsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the SDK's last events-and-statistics timestamp when both inputs are present, and
     * otherwise the value passed in. For example, passing 1000 with a null target returns 1000.
     * Passing 1000 when the SDK reports 2500 writes 2500 under LastEventsAndStatsTimestamp and
     * returns 2500.
     */
    public static final synchronized long setEventsAndStatisticsJson(JSONObject coolerJsonObject, SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics,long LastEventsAndStatsTimestamp){

        if(coolerJsonObject != null && scsCoolerEventsAndStatistics != null){

            try {

                // Assigned before the arrays are built, so once this getter returns, a later
                // failure still leaves the new timestamp both in the target and in the return
                // value.
                LastEventsAndStatsTimestamp = scsCoolerEventsAndStatistics.getLastEventsAndStatsTimestamp();
                coolerJsonObject.put("LastEventsAndStatsTimestamp", LastEventsAndStatsTimestamp);

                // Set Cooler Events Information
                if(scsCoolerEventsAndStatistics.getEvents() != null) {
                    // Built only when the SDK supplies an event list; an empty list still yields
                    // an empty SCSCoolerEvent array.
                    JSONArray sCSCoolerEventJSONArray = new JSONArray();
                    for (SCSCoolerEvent sCSCoolerEvent : scsCoolerEventsAndStatistics.getEvents()) {
                        JSONObject sCSCoolerEventJsonObject = new JSONObject();
                        sCSCoolerEventJsonObject.put("EventType", sCSCoolerEvent.getEventType());
                        // Missing data and description become empty strings, so every event object
                        // carries both keys even when the SDK has no value.
                        sCSCoolerEventJsonObject.put("EventData", (sCSCoolerEvent.getEventData() == null)? "" : sCSCoolerEvent.getEventData());
                        sCSCoolerEventJsonObject.put("EventDescription", (sCSCoolerEvent.getEventDescription() == null)? "" :sCSCoolerEvent.getEventDescription());
                        sCSCoolerEventJsonObject.put("CoolerId", sCSCoolerEvent.getCoolerId());
                        sCSCoolerEventJsonObject.put("UtcTimestamp", sCSCoolerEvent.getUtcTimestamp()); // Unit: milliseconds
                        sCSCoolerEventJsonObject.put("RawTimestamp", sCSCoolerEvent.getRawTimestamp());
                        sCSCoolerEventJSONArray.put(sCSCoolerEventJsonObject);
                    }

                    // Events are attached before statistics are read, so an exception among the
                    // statistics leaves this array in place.
                    coolerJsonObject.put("SCSCoolerEvent",sCSCoolerEventJSONArray);
                }

                // Set Cooler Statistics Information
                if(scsCoolerEventsAndStatistics.getStatistics() != null) {
                    JSONArray sCSCoolerStatisticJSONArray = new JSONArray();
                    // Each statistics set becomes one flat object holding its CoolerId and
                    // timestamps, plus one entry per statistic keyed by the statistic's name.
                    for (SCSCoolerStatisticsSet sCSCoolerStatisticsSet : scsCoolerEventsAndStatistics.getStatistics()) {
                        JSONObject sCSCoolerStatisticJsonObject = new JSONObject();
                        sCSCoolerStatisticJsonObject.put("CoolerId", sCSCoolerStatisticsSet.getCoolerId());
                        sCSCoolerStatisticJsonObject.put("UtcTimestamp", sCSCoolerStatisticsSet.getUtcTimestamp()); // Unit: milliseconds
                        sCSCoolerStatisticJsonObject.put("RawTimestamp", sCSCoolerStatisticsSet.getRawTimestamp());

                        // StatisticValue
                        for (SCSCoolerStatistic sCSCoolerStatistic : sCSCoolerStatisticsSet.getStatistics()) {
                            // Statistic names share the object with CoolerId, UtcTimestamp and
                            // RawTimestamp, so a statistic with one of those names, or a repeated
                            // name, overwrites the earlier value and the last one wins.
                            sCSCoolerStatisticJsonObject.put(sCSCoolerStatistic.getStatisticName(),sCSCoolerStatistic.getStatisticValue());
                        }
                        sCSCoolerStatisticJSONArray.put(sCSCoolerStatisticJsonObject);
                    }

                    // Reached only if every set converted, so the target ends up with either the
                    // complete statistics array or none from this call.
                    coolerJsonObject.put("SCSCoolerStatistics",sCSCoolerStatisticJSONArray);
                }

            } catch (Exception e) {
                // Exceptions are printed and swallowed, so the caller sees a failure only as
                // missing keys, not through the return value.
                e.printStackTrace();
            }
        }

        return  LastEventsAndStatsTimestamp;
    }
}
