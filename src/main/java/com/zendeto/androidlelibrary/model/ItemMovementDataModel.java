package com.zendeto.androidlelibrary.model;

import java.util.Date;

/**
 * One movement record of a cooler.
 */
public class ItemMovementDataModel {

    public Date Timestamp;
    public String Movement;
    public boolean IsDoorOpen;
}
