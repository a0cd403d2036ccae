package com.zendeto.androidlelibrary.model;

/**
 * One slot of a vending machine's item matrix.
 */
public class SummaryItemMatrixModel {

    public int Id;
    public String Position;
    public String Product;
    public int Capacity;
    public int Refill;
}
