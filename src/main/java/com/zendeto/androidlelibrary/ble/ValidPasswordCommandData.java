package com.zendeto.androidlelibrary.ble;

import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The decoded reply to SET_VALIDATE_PASSWORD, held while the group passwords are sent, so that it
 * can be reported once the last group password is accepted.
 */
public final class ValidPasswordCommandData {
    private ArrayList<CommandDataModel> listData = new ArrayList<>();
    private ByteArrayOutputStream rawData = new ByteArrayOutputStream();

    public ArrayList<CommandDataModel> getListData() {
        return listData;
    }

    public void setListData(ArrayList<CommandDataModel> listData) {
        this.listData = listData;
    }

    public ByteArrayOutputStream getRawData() {
        return rawData;
    }

    public void setRawData(ByteArrayOutputStream rawData) {
        this.rawData = rawData;
    }
}
