/*
 * Plain holder for one location, its name and its address fields; LocationListModel carries a list
 * of these in records.
 */
package com.zendeto.androidlelibrary.model;

/**
 * One location (outlet) with its address.
 */
public class LocationItem {

    public int LocationId;
    public String Name;
    public boolean IsKeyAccount;
    public String Street;
    public String Street2;
    public String Street3;
    public String City;
    public String State;
    public String Country;
    public String Zip;
}
