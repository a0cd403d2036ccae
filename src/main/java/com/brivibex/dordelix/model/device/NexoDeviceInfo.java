/*
 * Holds the state the app tracks for one device: its identifier, its connection state,
 * notification flags, firmware and upgrade progress, and several values wrapped in ExpiringData.
 * Its getters and setters are the bean properties parcelled by the NexoDeviceInfo wrapper; the
 * connection-attempt list is marked transient and left out. A few setters have side effects:
 * setDeviceState can clear the identification flag, and setNexoIdentifier can mark the light as
 * available. Derived checks read the commissioning type, asset id and asset owner id through
 * ExpiringData.getValueSafely to decide what the device may do, and the RSSI value is mapped onto
 * a signal scale from 0 to 5.
 */
package com.brivibex.dordelix.model.device;

import com.brivibex.dordelix.model.BluetoothFirmwareVersion;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.commissioning.BeaconConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel(Parcel.Serialization.BEAN)
public class NexoDeviceInfo {

    /**
     * Passed as an ExpiringData lifetime, in the same unit as the one-hour default below, so 30000
     * amounts to thirty seconds.
     */
    private static final long SHORT_RECORDS_EXIRATION_TIME = 30000;
    private static final long DEFAULT_RECORDS_EXPIRATION_TIME = 60 * 60 * 1000; // one hour

    @Parcel(Parcel.Serialization.BEAN)
    public enum NexoType {
        CMS100,
        EMS100,
        CMS200,
        EMS3000,
        NEXO_NODE,
        NEXO_THERMOSTAT,
        NEXO_BEACON
    }

    @Parcel(Parcel.Serialization.BEAN)
    public enum NexoSyncState {
        SYNCED,
        UNSYNCED
    }

    @Parcel(Parcel.Serialization.BEAN)
    public enum NexoDeviceState {
        SEARCHING,
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        SYNCING,
        RESTARTING,
        AUTO_COMMISSIONING
    }

    private NexoIdentifier mNexoIdentifier;
    /**
     * A new instance starts as DISCONNECTED, so getDeviceState is not null unless null is set
     * explicitly.
     */
    private NexoDeviceState mDeviceState = NexoDeviceState.DISCONNECTED;
    private boolean mBackgroundNotificationShowing;
    private boolean mForegroundNotificationShowing;
    private boolean mConnectedForIdentification;
    private boolean mLastLightStateOn;
    private boolean mLastBuzzerStateOn;
    /**
     * The ExpiringData fields are null until set; the derived checks below read them through
     * ExpiringData.getValueSafely.
     */
    private ExpiringData<Boolean> mNotificationClosed;
    private BluetoothFirmwareVersion mBluetoothFirmwareVersion;
    private BeaconConfig beaconConfig;
    private ExpiringData<String> mMacAddress;
    private ExpiringData<Integer> mRssi;
    private ExpiringData<Boolean> mUnauthorizedAccess;
    private ExpiringData<CommissioningType> mCommissioningType;
    private ExpiringData<NexoSyncState> mNexoSyncState;
    private ExpiringData<String> mAssetId;
    private ExpiringData<Integer> mAssetOwnerId;
    private String mBackgroundUpgradeFirmwareName;
    private int mBackgroundUpgradeFirmwareCurrentPage;
    private String mFirmwareVersion;
    private NexoDevicePeriod mDevicePeriod;
    private float mLastNumberValueForBuzzerDurationParam;
    private float mLastNumberValueForRsfTimeParam;
    private float mLastNumberValueForAlarmDelayParam;
    private ExpiringData<NodeState> mNodeState;
    private Date mLastSensorDataUpdate;
    private Date mLastSeenTime;
    private boolean mShouldExtendTimeout;

    /**
     * Starts as an empty list and is not parcelled, so an instance rebuilt from a parcel has an
     * empty list again.
     */
    private List<ConnectionAttemptRecord> mConnectionAttemptRecords = new ArrayList<>();
    // Set to true once an identifier of a controller other than GEN2 is known
    private Boolean isLightAvailable = null;

    /**
     * Wraps a value in ExpiringData that stops being valid after the given time.
     */
    public static <T> ExpiringData<T> createAnyExpiring(T value, long expiringTime) {
        return ExpiringData.create(value, expiringTime);
    }

    /**
     * Uses the one-hour lifetime; the parameter is the value to wrap, whatever its name suggests.
     */
    public static <T> ExpiringData<T> createDefaultExpiring(T timeValue) {
        return createAnyExpiring(timeValue, DEFAULT_RECORDS_EXPIRATION_TIME);
    }


    /**
     * Uses the thirty-second lifetime; any value type can be wrapped, not only an asset id.
     */
    public static <T> ExpiringData<T> createShortExpiring(T assetId) {
        return createAnyExpiring(assetId, SHORT_RECORDS_EXIRATION_TIME);
    }

    public NexoDeviceInfo() {
    }

    public NexoDeviceInfo(NexoIdentifier nexoIdentifier) {
        mNexoIdentifier = nexoIdentifier;
        initializeLightAvailability();
    }

    /**
     * Only ever moves the flag from null to true: an existing value is kept, and GEN2 or a missing
     * identifier leaves it unchanged, so it never becomes false here.
     */
    private void initializeLightAvailability() {
        if (this.isLightAvailable == null
                && mNexoIdentifier != null
                && mNexoIdentifier.getControllerGeneration() != NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
            this.isLightAvailable = true;
        }
    }

    /**
     * Maps RSSI onto levels 0 to 5 using ordered thresholds. For example, -80 is below -75 but not
     * below -100, giving 2; -70 gives 4, -60 gives 5. Zero, positive values and values below -170
     * all give 0.
     */
    public static int rssiToSingalLevel(int rssi) {
        if (rssi >= 0) {
            return 0;
        } else if (rssi < -170) {
            return 0;
        } else if (rssi < -100) {
            return 1;
        } else if (rssi < -75) {
            return 2;
        } else if (rssi < -72) {
            return 3;
        } else if (rssi < -65) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Null counts as no signal and gives 0, the same as an out-of-range reading.
     */
    private static int rssiToSingalLevelNullable(Integer rssi) {
        if (rssi == null) {
            return 0;
        } else {
            return rssiToSingalLevel(rssi);
        }
    }

    public NexoDevicePeriod getDevicePeriod() {
        return mDevicePeriod;
    }

    public void setDevicePeriod(NexoDevicePeriod devicePeriod) {
        mDevicePeriod = devicePeriod;
    }

    public NexoDeviceState getDeviceState() {
        return mDeviceState;
    }

    /**
     * The state is stored first. Then null, DISCONNECTED, RESTARTING and SYNCING clear the
     * identification flag, while the other states leave it as it was.
     */
    public void setDeviceState(NexoDeviceState deviceState) {
        mDeviceState = deviceState;
        if (deviceState == null
                || deviceState == NexoDeviceState.DISCONNECTED
                || deviceState == NexoDeviceState.RESTARTING
                || deviceState == NexoDeviceState.SYNCING) {
            mConnectedForIdentification = false;
        }
    }

    public boolean isBackgroundNotificationShowing() {
        return mBackgroundNotificationShowing;
    }

    public void setBackgroundNotificationShowing(boolean backgroundNotificationShowing) {
        mBackgroundNotificationShowing = backgroundNotificationShowing;
    }

    public boolean isForegroundNotificationShowing() {
        return mForegroundNotificationShowing;
    }

    public void setForegroundNotificationShowing(boolean foregroundNotificationShowing) {
        mForegroundNotificationShowing = foregroundNotificationShowing;
    }

    public boolean isConnectedForIdentification() {
        return mConnectedForIdentification;
    }

    public void setConnectedForIdentification(boolean connectedForIdentification) {
        mConnectedForIdentification = connectedForIdentification;
    }

    public boolean isLastLightStateOn() {
        return mLastLightStateOn;
    }

    public void setLastLightStateOn(boolean lastLightStateOn) {
        mLastLightStateOn = lastLightStateOn;
    }

    public boolean isLastBuzzerStateOn() {
        return mLastBuzzerStateOn;
    }

    public void setLastBuzzerStateOn(boolean lastBuzzerStateOn) {
        mLastBuzzerStateOn = lastBuzzerStateOn;
    }

    public ExpiringData<Boolean> getNotificationClosed() {
        return mNotificationClosed;
    }

    public void setNotificationClosed(ExpiringData<Boolean> notificationClosed) {
        mNotificationClosed = notificationClosed;
    }

    public Date getLastSensorDataUpdate() {
        return mLastSensorDataUpdate;
    }

    public void setLastSensorDataUpdate(Date lastSensorDataUpdate) {
        mLastSensorDataUpdate = lastSensorDataUpdate;
    }

    public Date getLastSeenTime() {
        return mLastSeenTime;
    }

    public void setLastSeenTime(Date lastSeenTime) {
        mLastSeenTime = lastSeenTime;
    }

    public BluetoothFirmwareVersion getBluetoothFirmwareVersion() {
        return mBluetoothFirmwareVersion;
    }

    public void setBluetoothFirmwareVersion(BluetoothFirmwareVersion bluetoothFirmwareVersion) {
        mBluetoothFirmwareVersion = bluetoothFirmwareVersion;
    }

    public BeaconConfig getBeaconConfig() {
        return beaconConfig;
    }

    public void setBeaconConfig(BeaconConfig beaconConfig) {
        this.beaconConfig = beaconConfig;
    }

    public ExpiringData<String> getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(ExpiringData<String> macAddress) {
        mMacAddress = macAddress;
    }

    public ExpiringData<Integer> getRssi() {
        return mRssi;
    }

    public void setRssi(ExpiringData<Integer> rssi) {
        mRssi = rssi;
    }

    public ExpiringData<Boolean> getUnauthorizedAccess() {
        return mUnauthorizedAccess;
    }

    public void setUnauthorizedAccess(ExpiringData<Boolean> unauthorizedAccess) {
        mUnauthorizedAccess = unauthorizedAccess;
    }

    public ExpiringData<CommissioningType> getCommissioningType() {
        return mCommissioningType;
    }

    public void setCommissioningType(ExpiringData<CommissioningType> commissioningType) {
        mCommissioningType = commissioningType;
    }

    public ExpiringData<NexoSyncState> getNexoSyncState() {
        return mNexoSyncState;
    }

    public void setNexoSyncState(ExpiringData<NexoSyncState> nexoSyncState) {
        mNexoSyncState = nexoSyncState;
    }

    public ExpiringData<String> getAssetId() {
        return mAssetId;
    }

    public void setAssetId(ExpiringData<String> assetId) {
        mAssetId = assetId;
    }

    public ExpiringData<Integer> getAssetOwnerId() {
        return mAssetOwnerId;
    }

    public void setAssetOwnerId(ExpiringData<Integer> assetOwnerId) {
        mAssetOwnerId = assetOwnerId;
    }

    public String getBackgroundUpgradeFirmwareName() {
        return mBackgroundUpgradeFirmwareName;
    }

    public void setBackgroundUpgradeFirmwareName(String backgroundUpgradeFirmwareName) {
        mBackgroundUpgradeFirmwareName = backgroundUpgradeFirmwareName;
    }

    public int getBackgroundUpgradeFirmwareCurrentPage() {
        return mBackgroundUpgradeFirmwareCurrentPage;
    }

    public void setBackgroundUpgradeFirmwareCurrentPage(int backgroundUpgradeFirmwareCurrentPage) {
        mBackgroundUpgradeFirmwareCurrentPage = backgroundUpgradeFirmwareCurrentPage;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public float getLastNumberValueForBuzzerDurationParam() {
        return mLastNumberValueForBuzzerDurationParam;
    }

    public void setLastNumberValueForBuzzerDurationParam(float lastNumberValueForBuzzerDurationParam) {
        mLastNumberValueForBuzzerDurationParam = lastNumberValueForBuzzerDurationParam;
    }

    public float getLastNumberValueForRsfTimeParam() {
        return mLastNumberValueForRsfTimeParam;
    }

    public void setLastNumberValueForRsfTimeParam(float lastNumberValueForRsfTimeParam) {
        mLastNumberValueForRsfTimeParam = lastNumberValueForRsfTimeParam;
    }

    public float getLastNumberValueForAlarmDelayParam() {
        return mLastNumberValueForAlarmDelayParam;
    }

    public void setLastNumberValueForAlarmDelayParam(float lastNumberValueForAlarmDelayParam) {
        mLastNumberValueForAlarmDelayParam = lastNumberValueForAlarmDelayParam;
    }

    public ExpiringData<NodeState> getNodeState() {
        return mNodeState;
    }

    public void setNodeState(ExpiringData<NodeState> nodeState) {
        mNodeState = nodeState;
    }

    public NexoIdentifier getNexoIdentifier() {
        return mNexoIdentifier;
    }

    /**
     * Setting an identifier can switch light availability from null to true. A value that was
     * already set is kept.
     */
    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        mNexoIdentifier = nexoIdentifier;
        initializeLightAvailability();
    }

    /**
     * Gives null when no identifier has been set.
     */
    public NexoType getNexoType() {
        if (mNexoIdentifier != null) {
            return mNexoIdentifier.getNexoType();
        } else {
            return null;
        }
    }

    /**
     * Gives 0 when the RSSI wrapper or its value is null. Otherwise the value goes through the
     * same thresholds as rssiToSingalLevel.
     */
    public int getSignalStrength() {
        if (mRssi == null || mRssi.getValue() == null) {
            return 0;
        } else {
            return rssiToSingalLevelNullable(mRssi.getValue());
        }
    }

    /**
     * Marked transient so the parcel wrapper neither writes nor restores this list.
     */
    @Transient
    public List<ConnectionAttemptRecord> getConnectionAttemptRecords() {
        return mConnectionAttemptRecords;
    }

    @Transient
    public void setConnectionAttemptRecords(List<ConnectionAttemptRecord> connectionAttemptRecords) {
        mConnectionAttemptRecords = connectionAttemptRecords;
    }

    public boolean isShouldExtendTimeout() {
        return mShouldExtendTimeout;
    }

    public void setShouldExtendTimeout(boolean shouldExtendTimeout) {
        mShouldExtendTimeout = shouldExtendTimeout;
    }

    /**
     * Three states: null when unknown, otherwise what was set explicitly or by
     * initializeLightAvailability.
     */
    public Boolean getLightAvailable() {
        return isLightAvailable;
    }

    public void setLightAvailable(Boolean lightAvailable) {
        isLightAvailable = lightAvailable;
    }

    @JsonIgnore
    public boolean canDisplayAssetId() {
        // True only for a known commissioning type other than DECOMMISSIONED and
        // PARTIAL_OEM_COMMISSIONED. A null type gives false.
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType != null &&
                commissioningType != CommissioningType.DECOMMISSIONED &&
                commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED;
    }

    @JsonIgnore
    public boolean canSyncData() {
        // Same rule as canDisplayAssetId: a null type, DECOMMISSIONED and PARTIAL_OEM_COMMISSIONED
        // give false.
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType != null &&
                commissioningType != CommissioningType.DECOMMISSIONED &&
                commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED;
    }

    @JsonIgnore
    public boolean canSendLocationEvents() {
        // Stricter than canSyncData, because FULL_OEM_COMMISSIONED is also refused, as are null,
        // DECOMMISSIONED and PARTIAL_OEM_COMMISSIONED.
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType != null &&
                commissioningType != CommissioningType.DECOMMISSIONED &&
                commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED &&
                commissioningType != CommissioningType.FULL_OEM_COMMISSIONED;
    }

    @JsonIgnore
    public boolean canAutoSync() {
        // There is no null check, so an unknown commissioning type gives true, unlike canSyncData,
        // which gives false for it.
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType != CommissioningType.DECOMMISSIONED &&
                commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED;
    }

    @JsonIgnore
    public boolean isCommissioned() {
        // PARTIAL_OEM_COMMISSIONED counts as commissioned here, even though canSyncData refuses
        // it. A null type gives false.
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType == CommissioningType.FULL_OEM_COMMISSIONED ||
                commissioningType == CommissioningType.IN_STORE_COMMISSIONED ||
                commissioningType == CommissioningType.PARTIAL_OEM_COMMISSIONED;
    }

    @JsonIgnore
    public boolean isUncommissioned() {
        // True only for DECOMMISSIONED; a null type gives false, so isCommissioned and
        // isUncommissioned can both be false.
        return ExpiringData.getValueSafely(getCommissioningType()) == CommissioningType.DECOMMISSIONED;
    }

    @JsonIgnore
    public boolean needsAutoCommissioning() {
        // Needs a DECOMMISSIONED type, a non-empty asset id and an owner id. For example, an asset
        // id with a null owner id gives false.
        Integer assetOwnerId = ExpiringData.getValueSafely(getAssetOwnerId());
        String assetId = ExpiringData.getValueSafely(getAssetId());
        CommissioningType commissioningType = ExpiringData.getValueSafely(getCommissioningType());
        return commissioningType == CommissioningType.DECOMMISSIONED
                && assetId != null
                && assetOwnerId != null
                && !assetId.isEmpty();
    }

    @JsonIgnore
    public boolean needsCommissioningUpdate() {
        // A missing owner id or an owner id of 0 both count as absent. With a non-empty asset id,
        // either one gives true, whatever the commissioning type.
        Integer assetOwnerId = ExpiringData.getValueSafely(getAssetOwnerId());
        return (assetOwnerId == null || assetOwnerId == 0)
                && ExpiringData.getValueSafely(getAssetId()) != null
                && !ExpiringData.getValueSafely(getAssetId()).isEmpty();
    }

    public boolean isDeviceBeacon() {
        // Calls getNexoType on the identifier without a null check, so it needs an identifier to
        // be set and throws NullPointerException when there is none.
        return getNexoIdentifier().getNexoType() == NexoType.NEXO_BEACON;
    }
}
