package com.zendeto.androidlelibrary.model;

import java.util.Date;

/**
 * One door event of a cooler.
 */
public class ItemDoorDataModel {

    public Date DoorOpen;
    public Date DoorClose;
}
