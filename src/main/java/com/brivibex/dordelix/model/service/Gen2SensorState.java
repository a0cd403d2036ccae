/*
 * Immutable holder for one sensor reading: an enabled flag, its tempHexString and a
 * NexoSensorInfo.TemperatureState, all fixed at construction. NexoSensorInfo holds three of these
 * in evapSensorValueState, temperatureSensorValueState and condenserSensorValueState.
 */
package com.brivibex.dordelix.model.service;

public class Gen2SensorState {
    private final boolean enabled;
    private final String tempHexString;
    private final NexoSensorInfo.TemperatureState temperatureState;

    public Gen2SensorState(final boolean enabled, final String tempHexString, final NexoSensorInfo.TemperatureState temperatureState) {
        this.enabled = enabled;
        this.tempHexString = tempHexString;
        this.temperatureState = temperatureState;
    }

    public String getTempHexString() {
        return tempHexString;
    }

    public NexoSensorInfo.TemperatureState getTemperatureState() {
        return temperatureState;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
