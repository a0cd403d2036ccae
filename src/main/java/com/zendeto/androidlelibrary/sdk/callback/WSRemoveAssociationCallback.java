/*
 * Success side of the association delete; failures come through onFailure inherited from
 * WSCallback.
 */
package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.sdk.model.RemoveAssociationModel;

/**
 * Receives the server's RemoveAssociationModel answer.
 */
public interface WSRemoveAssociationCallback extends WSCallback {

    void onSuccess(RemoveAssociationModel result);
}
