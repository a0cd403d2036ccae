package com.zendeto.androidlelibrary.connectivity;

import android.graphics.Bitmap;

import com.zendeto.androidlelibrary.model.HttpModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;

/**
 * The helpers HttpTask sends with. They send as HttpHelperAsync does but return the body itself:
 * the text for GET, form and file posts, the bytes for a binary post. A failed request, or an
 * answer other than 2xx, is thrown, so HttpTask hands it to its callback's onException.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    private static HttpModel checked(HttpModel model) throws Exception {
        if (model.getException() != null) {
            throw model.getException();
        }
        if (model.getStatusCode() < 200 || model.getStatusCode() > 299) {
            throw new Exception("HTTP " + model.getStatusCode() + " " + (model.getResponse() != null ? model.getResponse().trim() : ""));
        }
        return model;
    }

    public static String getUrlResponse(String url, HttpParams httpParameters, HttpTask task) throws Exception {
        return checked(HttpHelperAsync.getUrlResponse(url, httpParameters, task)).getResponse();
    }

    public static String post(String url, List<NameValuePair> variables, String action, HttpParams httpParameters, HttpTask task) throws Exception {
        return checked(HttpHelperAsync.post(url, variables, action, httpParameters, task)).getResponse();
    }

    public static byte[] postBinary(String url, byte[] data, HttpParams httpParameters, HttpTask task) throws Exception {
        return checked(HttpHelperAsync.postBinary(url, data, httpParameters, task)).getPostBinary();
    }

    public static String postFile(String url, List<NameValuePair> variables, HttpParams httpParameters, String fileName, String filePath, HttpTask task) throws Exception {
        return checked(HttpHelperAsync.postFile(url, variables, httpParameters, fileName, filePath, task)).getResponse();
    }

    /**
     * Posts one file as the multipart part "file", without credentials.
     */
    public static String postFile(String url, String filePath) throws Exception {
        return checked(HttpHelperAsync.postFile(url, null, filePath)).getResponse();
    }

    public static Bitmap downloadBitmap(String url, boolean fullSize) {
        return HttpHelperAsync.downloadBitmap(url, fullSize);
    }
}
