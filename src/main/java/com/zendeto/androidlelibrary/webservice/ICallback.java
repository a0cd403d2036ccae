package com.zendeto.androidlelibrary.webservice;

/**
 * Result of a SerialNumberManager call: progress text through onUpdate, then onSuccess or
 * onFailure.
 */
public interface ICallback<T, E> {

    void onSuccess(T result);

    void onFailure(E error);

    void onUpdate(String message);
}
