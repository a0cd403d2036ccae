package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.model.UploadStatusModel;

/**
 * Event and image upload: one onSuccess or onFailure per item sent, then onAllDataUploaded once
 * both tables are empty. The status model is null when no item was sent.
 */
public interface WSUploadCallback {

    void onProgress(long remaining, String macAddress, String message);

    void onSuccess(UploadStatusModel uploadStatusModel, HttpModel result);

    void onFailure(UploadStatusModel uploadStatusModel, String message, int statusCode, Exception exception);

    void onAllDataUploaded();
}
