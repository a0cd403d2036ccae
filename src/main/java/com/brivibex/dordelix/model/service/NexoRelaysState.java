/*
 * Plain mutable bean with one on/off flag for each of five relays: buzzer, compressor, fan, heater
 * and light. Every flag starts false until its setter runs. NexoControllerAssets holds one of
 * these as its current relay state, next to its own separate flags that say whether the heater and
 * buzzer relays are available.
 */
package com.brivibex.dordelix.model.service;

public class NexoRelaysState {

    private boolean relayBuzzer;
    private boolean relayCompressor;
    private boolean relayFan;
    private boolean relayHeater;
    private boolean relayLight;

    public boolean isRelayBuzzer() {
        return relayBuzzer;
    }

    public boolean isRelayCompressor() {
        return relayCompressor;
    }

    public boolean isRelayFan() {
        return relayFan;
    }

    public boolean isRelayHeater() {
        return relayHeater;
    }

    public boolean isRelayLight() {
        return relayLight;
    }

    public void setRelayBuzzer(final boolean relayBuzzer) {
        this.relayBuzzer = relayBuzzer;
    }

    public void setRelayCompressor(final boolean relayCompressor) {
        this.relayCompressor = relayCompressor;
    }

    public void setRelayFan(final boolean relayFan) {
        this.relayFan = relayFan;
    }

    public void setRelayHeater(final boolean relayHeater) {
        this.relayHeater = relayHeater;
    }

    public void setRelayLight(final boolean relayLight) {
        this.relayLight = relayLight;
    }
}
