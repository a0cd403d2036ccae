package com.zendeto.androidlelibrary.model;

import java.util.List;

/**
 * One processed cooler image: its id, the shelf grid and the recognised products.
 */
public class ImageModel {

    public int AssetPurityId;
    public int Shelves;
    public int Columns;
    public List<StockDetailModel> Details;
    public List<StockDetailModel> Summary;
}
