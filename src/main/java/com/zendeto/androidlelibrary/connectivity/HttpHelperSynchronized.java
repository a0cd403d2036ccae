package com.zendeto.androidlelibrary.connectivity;

import com.zendeto.androidlelibrary.model.HttpModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;

/**
 * The helpers HttpTaskSynchronized and blocking callers send with: the same requests as
 * HttpHelperAsync, returning the HttpModel and never throwing.
 */
public final class HttpHelperSynchronized {

    private HttpHelperSynchronized() {
    }

    public static HttpModel getUrlResponse(String url, HttpParams httpParameters, HttpTaskSynchronized task) {
        return HttpHelperAsync.getUrlResponse(url, httpParameters, task);
    }

    public static HttpModel post(String url, List<NameValuePair> variables, String action, HttpParams httpParameters, HttpTaskSynchronized task) {
        return HttpHelperAsync.post(url, variables, action, httpParameters, task);
    }

    public static HttpModel postBinary(String url, byte[] data, HttpParams httpParameters, HttpTaskSynchronized task) {
        return HttpHelperAsync.postBinary(url, data, httpParameters, task);
    }

    public static HttpModel postFile(String url, List<NameValuePair> variables, HttpParams httpParameters, String fileName, String filePath, HttpTaskSynchronized task) {
        return HttpHelperAsync.postFile(url, variables, httpParameters, fileName, filePath, task);
    }

    /**
     * Multipart post of the text fields and one file under fileName, without credentials.
     */
    public static HttpModel postFile(String url, List<NameValuePair> variables, String fileName, String filePath) {
        return HttpHelperAsync.postFile(url, variables, null, fileName, filePath, null);
    }
}
