/*
 * Item matrix response: the CommonResponse fields plus one SummaryItemMatrixModel per slot in
 * records.
 */
package com.zendeto.androidlelibrary.model;

import java.util.ArrayList;

/**
 * The item matrix response.
 */
public class SummaryMatrixListModel extends CommonResponse {

    public ArrayList<SummaryItemMatrixModel> records;
}
