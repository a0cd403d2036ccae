/*
 * Success side of the association add; failures arrive through the inherited WSCallback.onFailure.
 */
package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.sdk.model.AssociationModel;

/**
 * Receives the server's AssociationModel answer.
 */
public interface WSAssociationCallback extends WSCallback {

    void onSuccess(AssociationModel result);
}
