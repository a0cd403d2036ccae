package com.zendeto.androidlelibrary.reader;

import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.model.BLETagModel;

/**
 * Decodes one event record read from a smart device into a BLETagModel; the layout depends on the
 * device type.
 */
public interface IDataParser {
    BLETagModel parse(SmartDeviceType smartDeviceType, BinaryReader reader);
}
