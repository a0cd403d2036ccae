/*
 * Carries one snapshot of sensor readings and equipment states: three float temperatures, the
 * activityDoor and activityMontion flags, light, heater, fan and compressor states, and a
 * Gen2SensorState for each temperature slot. The float temperatures are treated as Celsius. The
 * unit-taking getters turn one into display text by passing the same unit to both
 * convertTemperature and unitSymbol, so the number and its suffix agree. TemperatureState lists
 * the conditions a Gen2SensorState can carry.
 */
package com.brivibex.dordelix.model.service;

import com.brivibex.dordelix.model.service.NexoControllerAssets.TemperatureUnit;

public class NexoSensorInfo {

    private float tempEvap;
    private float tempApp;
    private float tempCondenser;
    private boolean activityDoor;
    private boolean activityMontion;
    private boolean lightState;
    private boolean heaterState;
    private boolean fanState;
    private boolean compressorState;

    /**
     * Each of these may stay null. The float temperatures are set through separate setters, so
     * only callers keep the two views of a reading in step.
     */
    private Gen2SensorState evapSensorValueState;
    private Gen2SensorState temperatureSensorValueState;
    private Gen2SensorState condenserSensorValueState;

    public Gen2SensorState getCondenserSensorValueState() {
        return condenserSensorValueState;
    }

    public Gen2SensorState getEvapSensorValueState() {
        return evapSensorValueState;
    }

    public float getTempApp() {
        return tempApp;
    }

    public float getTempCondenser() {
        return tempCondenser;
    }

    public float getTempEvap() {
        return tempEvap;
    }

    public Gen2SensorState getTemperatureSensorValueState() {
        return temperatureSensorValueState;
    }

    public boolean isActivityDoor() {
        return activityDoor;
    }

    public boolean isActivityMontion() {
        return activityMontion;
    }

    public boolean isCompressorState() {
        return compressorState;
    }

    public boolean isFanState() {
        return fanState;
    }

    public boolean isHeaterState() {
        return heaterState;
    }

    public boolean isLightState() {
        return lightState;
    }

    public void setActivityDoor(final boolean activityDoor) {
        this.activityDoor = activityDoor;
    }

    public void setActivityMontion(final boolean activityMontion) {
        this.activityMontion = activityMontion;
    }

    public void setCompressorState(final boolean compressorState) {
        this.compressorState = compressorState;
    }

    public void setCondenserSensorValueState(final Gen2SensorState condenserSensorValueState) {
        this.condenserSensorValueState = condenserSensorValueState;
    }

    public void setEvapSensorValueState(final Gen2SensorState evapSensorValueState) {
        this.evapSensorValueState = evapSensorValueState;
    }

    public void setFanState(final boolean fanState) {
        this.fanState = fanState;
    }

    public void setHeaterState(final boolean heaterState) {
        this.heaterState = heaterState;
    }

    public void setLightState(final boolean lightState) {
        this.lightState = lightState;
    }

    public void setTempApp(final float tempApp) {
        this.tempApp = tempApp;
    }

    public void setTempCondenser(final float tempCondenser) {
        this.tempCondenser = tempCondenser;
    }

    public void setTempEvap(final float tempEvap) {
        this.tempEvap = tempEvap;
    }

    public void setTemperatureSensorValueState(final Gen2SensorState temperatureSensorValueState) {
        this.temperatureSensorValueState = temperatureSensorValueState;
    }

    /**
     * Example: tempApp 25.0 with FAHRENHEIT gives 25 * 9 / 5 + 32 = 77.0, shown as "77.0 ºF",
     * while CELSIUS gives "25.0 ºC". String.format without a Locale uses the default locale, so
     * the decimal separator may be a comma.
     */
    public String getTempApp(final NexoControllerAssets.TemperatureUnit temperatureUnit) {
        return String.format("%.1f \u00ba%s", convertTemperature(temperatureUnit, tempApp), unitSymbol(temperatureUnit));
    }

    public String getTempCondenser(final TemperatureUnit temperatureUnit) {
        return String.format("%.1f \u00ba%s", convertTemperature(temperatureUnit, tempCondenser), unitSymbol(temperatureUnit));
    }

    public String getTempEvap(final TemperatureUnit temperatureUnit) {
        return String.format("%.1f \u00ba%s", convertTemperature(temperatureUnit, tempEvap), unitSymbol(temperatureUnit));
    }

    /**
     * The value comes back unchanged only for CELSIUS; any other unit, null included, gets the
     * Celsius-to-Fahrenheit formula. The arithmetic stays in float because temperature is a float,
     * so 9 / 5 never truncates to 1.
     */
    private static float convertTemperature(final TemperatureUnit temperatureUnit, float temperature) {
        if (temperatureUnit != TemperatureUnit.CELSIUS) {
            temperature = temperature * 9 / 5 + 32;
        }
        return temperature;
    }

    /**
     * This uses the same CELSIUS test as convertTemperature, so a null unit yields "F" alongside a
     * converted value.
     */
    private static String unitSymbol(final TemperatureUnit temperatureUnit) {
        return temperatureUnit == TemperatureUnit.CELSIUS ? "C" : "F";
    }

    /**
     * Stored in Gen2SensorState.temperatureState; the constant names are used as they stand.
     */
    public enum TemperatureState {
        TOO_LOW, T0O_HIGH, OPEN_CIRCUIT
    }
}
