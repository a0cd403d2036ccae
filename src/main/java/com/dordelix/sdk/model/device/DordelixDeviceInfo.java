package com.dordelix.sdk.model.device;

/**
 * What the Dordelix SDK knows of a Nexo controller; the scan path uses its controller types.
 */
public class DordelixDeviceInfo {

    /**
     * The controller families the SDK talks to.
     */
    public enum NexoType {
        EMS100,
        EMS3000
    }
}
