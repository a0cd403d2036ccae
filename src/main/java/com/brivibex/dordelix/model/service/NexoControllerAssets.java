/*
 * Mutable settings bean for a controller. It holds flags telling whether the heater and buzzer
 * relays are available, the current NexoRelaysState, and the TemperatureUnit that NexoSensorInfo's
 * formatting getters take.
 */
package com.brivibex.dordelix.model.service;

import org.parceler.Parcel;

public class NexoControllerAssets {

    private NexoRelaysState nexoRelaysState;
    private boolean relayHeaterAvailable;
    private boolean relayBuzzerAvailable;
    /**
     * This stays null until set. NexoSensorInfo treats any unit other than CELSIUS, null included,
     * as Fahrenheit.
     */
    private TemperatureUnit temperatureUnit;

    public NexoRelaysState getNexoRelaysState() {
        return nexoRelaysState;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public boolean isRelayBuzzerAvailable() {
        return relayBuzzerAvailable;
    }

    public boolean isRelayHeaterAvailable() {
        return relayHeaterAvailable;
    }

    public void setNexoRelaysState(final NexoRelaysState nexoRelaysState) {
        this.nexoRelaysState = nexoRelaysState;
    }

    public void setRelayBuzzerAvailable(boolean relayBuzzerAvailable) {
        this.relayBuzzerAvailable = relayBuzzerAvailable;
    }

    public void setRelayHeaterAvailable(boolean relayHeaterAvailable) {
        this.relayHeaterAvailable = relayHeaterAvailable;
    }

    public void setTemperatureUnit(final TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * The Parceler annotation pairs this enum with
     * NexoControllerAssets$TemperatureUnit$$Parcelable, which stores a constant by its name, so
     * reading needs the same constant names that writing used.
     */
    @Parcel(Parcel.Serialization.BEAN)
    public enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }
}
