package com.zendeto.androidlelibrary.model;

/**
 * One product position or product total in a cooler image.
 */
public class StockDetailModel {

    public String Name;
    public String ProductName;
    public double Qty;
    public boolean IsForeignProduct;
    public String GraphColor;
}
