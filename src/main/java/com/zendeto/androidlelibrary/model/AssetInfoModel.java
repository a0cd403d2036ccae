package com.zendeto.androidlelibrary.model;

import android.bluetooth.BluetoothDevice;

import java.util.Date;
import java.util.List;

/**
 * One cooler (asset) as the server reports it in the cooler summary and detail calls. Found,
 * Scanned, Device and ProgressStatus are filled on the phone while scanning.
 */
public class AssetInfoModel {

    public int AssetId;
    public int AssetTypeId;
    public String SerialNumber;
    public int Capacity;
    public int Columns;
    public int Shelves;
    public int Stock;
    public int ForeignProduct;
    public float Temperature;
    public float LightIntensity;
    public Boolean IsUnhealthy = Boolean.FALSE;
    public Date DoorClose;
    public int LatestImageId;
    public Date LatestImageDateTime;
    public String latestCoolerImageUrl;
    public int LatestProcessedImageId;
    public Date LatestProcessedImageDateTime;
    public String latestProcessedCoolerImageUrl;
    public List<StockDetailModel> Details;
    public List<StockDetailModel> StockDetails;

    public Boolean Found = Boolean.FALSE;
    public boolean Scanned;
    public transient BluetoothDevice Device;
    public String ProgressStatus;
}
