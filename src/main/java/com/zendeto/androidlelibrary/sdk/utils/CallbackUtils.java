/*
 * Static helpers for SmartServerAPI completions, one per callback shape. Each releases the permit
 * before notifying. A callback that starts another request of the same kind right away therefore
 * finds the permit free, and a callback that throws still leaves the permit returned.
 */
package com.zendeto.androidlelibrary.sdk.utils;

import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryProgressCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSStringProgressCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSUploadCallback;
import com.zendeto.androidlelibrary.sdk.model.UploadStatusModel;

import java.util.concurrent.Semaphore;

/**
 * Ends a SmartServerAPI request: each helper releases the request's permit (taken by tryAcquire in
 * SmartServerAPI), so the next request of that kind may start, and then hands the outcome to the
 * callback. A null semaphore or callback is skipped.
 */
public final class CallbackUtils {

    /**
     * Not instantiable; all members are static.
     */
    private CallbackUtils() {
    }

    /**
     * Adds one permit per call, so calling a helper twice for one request leaves one more permit
     * than was taken and lets two requests of that kind overlap.
     */
    private static void release(Semaphore semaphore) {
        if (semaphore != null) {
            semaphore.release();
        }
    }

    public static void onCallbackFailure(Semaphore semaphore, WSCallback callback, String message, int statusCode, Exception exception) {
        release(semaphore);
        if (callback != null) {
            callback.onFailure(message, statusCode, exception);
        }
    }

    /**
     * The two overloads differ only in the callback's static type, so passing a bare null literal
     * as the callback does not compile: the call is ambiguous.
     */
    public static void onStringCallbackSuccess(Semaphore semaphore, WSStringCallback callback, HttpModel result) {
        release(semaphore);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void onStringCallbackSuccess(Semaphore semaphore, WSStringProgressCallback callback, HttpModel result) {
        release(semaphore);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void onBinaryCallbackSuccess(Semaphore semaphore, WSBinaryCallback callback, HttpModel result) {
        release(semaphore);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void onBinaryCallbackSuccess(Semaphore semaphore, WSBinaryProgressCallback callback, HttpModel result) {
        release(semaphore);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Upload onSuccess and onProgress have no helper here; only a failure and the final
     * all-uploaded signal release the permit through this class.
     */
    public static void onUploadFailCallbackFailure(Semaphore semaphore, WSUploadCallback callback, UploadStatusModel uploadStatusModel, String message, int statusCode, Exception exception) {
        release(semaphore);
        if (callback != null) {
            callback.onFailure(uploadStatusModel, message, statusCode, exception);
        }
    }

    public static void onUploadCallbackAllDataUploaded(Semaphore semaphore, WSUploadCallback callback) {
        release(semaphore);
        if (callback != null) {
            callback.onAllDataUploaded();
        }
    }
}
