/*
 * Snapshot of a controller's configuration, returned by ProceduresManager.getConfiguration. Fields
 * can only be written through the nested Builder, which creates the instance up front and assigns
 * its private fields directly. build returns that same instance, not a copy. Unset numbers stay 0,
 * the strings and the period stay null, and the light state stays false.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;

public final class NexoControllerConfiguration {

    private int adParamConfig;

    private int adParamValue;

    private String assetId;

    private String firmwareVersion;

    private int instantaneousAlarmBitmask;

    private boolean lightState;

    private int paramChecksum;

    private NexoDevicePeriod period;

    private int rsfParamConfig;

    private int rsfParamValue;

    private int temperatureParameterConfig;

    private int temperatureParameterValue;

    public int getAdParamConfig() {
        return adParamConfig;
    }

    public int getAdParamValue() {
        return adParamValue;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Kept as a plain int; no bits are interpreted in this class.
     */
    public int getInstantaneousAlarmBitmask() {
        return instantaneousAlarmBitmask;
    }

    public int getParamChecksum() {
        return paramChecksum;
    }

    public NexoDevicePeriod getPeriod() {
        return period;
    }

    public int getRsfParamConfig() {
        return rsfParamConfig;
    }

    public int getRsfParamValue() {
        return rsfParamValue;
    }

    public int getTemperatureParameterConfig() {
        return temperatureParameterConfig;
    }

    public int getTemperatureParameterValue() {
        return temperatureParameterValue;
    }

    public boolean isLightState() {
        return lightState;
    }

    /**
     * Private, so instances come only from Builder, which as a nested class may call this
     * constructor and write the fields.
     */
    private NexoControllerConfiguration() {
    }

    public static class Builder {

        /**
         * The builder keeps a reference to the object it hands out. A setter called after build
         * still changes that configuration, and repeated build calls return the same object.
         */
        private NexoControllerConfiguration theConfiguration;

        public Builder() {
            theConfiguration = new NexoControllerConfiguration();
        }

        public NexoControllerConfiguration build() {
            return theConfiguration;
        }

        /**
         * Setters return void, so calls cannot be chained; each is a separate statement before
         * build.
         */
        public void setAdParamConfig(int adParamConfig) {
            theConfiguration.adParamConfig = adParamConfig;
        }

        public void setAdParamValue(int adParamValue) {
            theConfiguration.adParamValue = adParamValue;
        }

        public void setAssetId(String assetId) {
            theConfiguration.assetId = assetId;
        }

        public void setFirmwareVersion(String theFirmwareVersion) {
            theConfiguration.firmwareVersion = theFirmwareVersion;
        }

        public void setInstantaneousAlarmBitmask(int theInstantaneousAlarmBitmask) {
            this.theConfiguration.instantaneousAlarmBitmask = theInstantaneousAlarmBitmask;
        }

        /**
         * This is the only boolean setter; its value is read back through isLightState.
         */
        public void setLigthState(boolean ligthState) {
            theConfiguration.lightState = ligthState;
        }

        public void setParamChecksum(int theParamChecksum) {
            this.theConfiguration.paramChecksum = theParamChecksum;
        }

        public void setPeriod(NexoDevicePeriod period) {
            theConfiguration.period = period;
        }

        public void setRsfParamConfig(int rsfParamConfig) {
            theConfiguration.rsfParamConfig = rsfParamConfig;
        }

        public void setRsfParamValue(int rsfParamValue) {
            theConfiguration.rsfParamValue = rsfParamValue;
        }

        public void setTemperatureParameterConfig(int temperatureParameterConfig) {
            theConfiguration.temperatureParameterConfig = temperatureParameterConfig;
        }

        public void setTemperatureParameterValue(int temperatureParameterValue) {
            theConfiguration.temperatureParameterValue = temperatureParameterValue;
        }

    }
}
