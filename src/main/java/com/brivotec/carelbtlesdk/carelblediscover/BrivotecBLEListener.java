package com.brivotec.carelbtlesdk.carelblediscover;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;

/**
 * Connection events of BrivotecBLEManager: a device that offers the Brivotec services is ready,
 * or the link was lost (also after a failed connect, a timeout or an unsupported device).
 */
public interface BrivotecBLEListener {

    void onSupportedDeviceConnected(BrivotecBLEDevice device);

    void onDeviceDisconnected(BrivotecBLEDevice device);
}
