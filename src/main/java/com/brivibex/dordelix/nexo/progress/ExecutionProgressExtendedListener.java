/*
 * Adds per-sensor progress, reported as a current value against a total.
 */
package com.brivibex.dordelix.nexo.progress;

public interface ExecutionProgressExtendedListener extends ExecutionProgressListener {

    void onExtendedExecutionProgress(long sensorId, float currentValue, float totalValue);

}
