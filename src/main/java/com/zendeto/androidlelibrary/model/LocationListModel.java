package com.zendeto.androidlelibrary.model;

import java.util.List;

/**
 * The location list response.
 */
public class LocationListModel extends CommonResponse {

    public List<LocationItem> records;
}
