/*
 * Declares the concrete request types as empty subclasses of BasicRequest. The three type
 * arguments of each fix what goes into value1, value2 and value3, with Void marking an unused
 * slot. They add no behaviour of their own. RequestManager.createRequest builds them by
 * reflection, which works because each is a public static nested class with an implicit public
 * no-arg constructor. Subscribers and the hasActive and getActiveRequest scans tell them apart
 * only by class.
 */
package com.brivibex.dordelix.request;

import android.net.Uri;

import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.UploadFirmwareInfo;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.commissioning.BeaconConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningPackage;
import com.brivibex.dordelix.model.commissioning.MetadataInfo;
import com.brivibex.dordelix.model.device.DeviceConnectionProgress;
import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.LocationGeoEvent;
import com.brivibex.dordelix.model.repair.RepairAlarm;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.model.service.NexoSensorInfo;
import com.brivibex.dordelix.nexo.procedure.ServiceModeModel;

import java.util.List;

/**
 * Only groups the request classes.
 */
public final class Requests {

    /**
     * All three slots are Void, so only the state and the error of such a request carry meaning.
     */
    public static class ApplyFactoryResetRequest extends BasicRequest<Void, Void, Void> { }

    public static class UpdateMetadataRequest extends BasicRequest<MetadataInfo, Void, Void> { }

    public static class MetadataByAssetIdsRequest extends BasicRequest<List<MetadataInfo>, Void, Void> { }

    public static class BackgroundUpgradeFirmwareStepRequest extends BasicRequest<NexoIdentifier, Boolean, Void> { }

    public static class RefreshAlarmsRequest extends BasicRequest<List<RepairAlarm>, Void, Void> { }

    public static class ForceCloudUploadRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class NodeStateRequest extends BasicRequest<NexoDeviceInfo, Void, Void> { }

    public static class BestGeoLocationRequest extends BasicRequest<NexoIdentifier, LocationGeoEvent, Void> { }

    public static class SetExtraServiceDataRequest extends BasicRequest<Boolean, Void, Void> { }

    /**
     * Three differently typed slots, read back through getValue1, getValue2 and getValue3 as
     * BeaconConfig, Byte and Integer.
     */
    public static class ExtraServiceDataRequest extends BasicRequest<BeaconConfig, Byte, Integer> { }

    public static class StoreParamsInDecommissionConfigRequest extends BasicRequest<DeviceTransferProgressInfo, Void, Void> {}

    /**
     * The Integer is value1 and the progress info value2 here, while in CommissioningRequest the
     * progress info moves to value3.
     */
    public static class DecommissioningRequest extends BasicRequest<Integer, DeviceTransferProgressInfo, Void> {}

    public static class CommissioningRequest extends BasicRequest<NexoIdentifier, Integer, DeviceTransferProgressInfo> {}

    public static class CommissioningPackageRequestCacheUpdate extends BasicRequest<Void, Void, Void> { }

    public static class CommissioningPackageRequest extends BasicRequest<CommissioningPackage, Boolean, Void> { }

    public static class BluetoothConnectRequest extends BasicRequest<Void, Void, Void> { }

    public static class BluetoothRecoveryRequest extends BasicRequest<Integer, Integer, Void> {}

    public static class SaveLocationEventsOnDiskRequest extends BasicRequest<String, Void, Void> { }

    /**
     * A Uri in value1 and a String in value2, the same shape as BleLogForEmailRequest.
     */
    public static class LocationEventsLogForEmailRequest extends BasicRequest<Uri, String, Void> { }

    public static class SaveBleLogOnDiskRequest extends BasicRequest<String, Void, Void> { }

    public static class BleLogForDropboxRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class BleLogForEmailRequest extends BasicRequest<Uri, String, Void> { }

    public static class FirmwareApplyRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class UploadFirmwareRequest extends BasicRequest<UploadFirmwareInfo, Boolean, Integer> { }

    public static class DataDownloadRequest extends BasicRequest<DeviceTransferProgressInfo, PayLoad, Void> { }

    /**
     * The five relay requests share the Boolean-only shape but stay separate classes so that
     * class-based lookups can tell them apart.
     */
    public static class SetRelayBuzzerRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class SetRelayHeaterRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class SetRelayFanRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class SetRelayCompressorRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class SetRelayLightRequest extends BasicRequest<Boolean, Void, Void> { }

    /**
     * Each slot holds a different model object: sensor info, controller assets and the service
     * mode model.
     */
    public static class UpdateDeviceSensorDataRequest extends BasicRequest<NexoSensorInfo, NexoControllerAssets, ServiceModeModel> { }

    public static class UpdateNexoParameterListRequest extends BasicRequest<Integer, Void, Void> {}

    /**
     * A single parameter in value1 with two Integer slots; NexoParameterListRequest keeps the same
     * two Integer slots with a list in value1.
     */
    public static class NexoParameterRequest extends BasicRequest<NexoParameter, Integer, Integer> { }

    public static class NexoParameterListRequest extends BasicRequest<List<NexoParameter>, Integer, Integer> { }

    public static class DeviceInfoRequest extends BasicRequest<NexoDeviceInfo, Void, Void> { }

    /**
     * Fills all three slots: connection progress in value1, device info in value2 and an alarm
     * list in value3.
     */
    public static class ConnectDeviceRequest extends BasicRequest<DeviceConnectionProgress, NexoDeviceInfo, List<RepairAlarm>> { }

    public static class GetUserDetailsRequest extends BasicRequest<AuthenticatedUser, Void, Void> { }

    public static class LogoutRequest extends BasicRequest<AuthenticatedUser, Void, Void> { }

    public static class ResetPasswordRequest extends BasicRequest<Boolean, Void, Void> { }

    public static class AuthenticateRequest extends BasicRequest<AuthenticatedUser, Void, Void> { }

    /**
     * Carries a Boolean in value1 and, separately, an AuthenticatedUser in value2.
     */
    public static class IsAuthenticatedRequest extends BasicRequest<Boolean, AuthenticatedUser, Void> { }

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private Requests() {
    }
}
