package com.zendeto.androidlelibrary.model;

import java.net.HttpURLConnection;

/**
 * Result of one HTTP request: the URL, the status code (0 until a status line was read), the text
 * body or the raw bytes of a binary response, and the exception when the request failed.
 */
public class HttpModel {

    private String url;
    private int statusCode;
    private String response;
    private Exception exception;
    private byte[] postBinary;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public byte[] getPostBinary() {
        return postBinary;
    }

    public void setPostBinary(byte[] postBinary) {
        this.postBinary = postBinary;
    }

    /**
     * True when the server answered 200 OK.
     */
    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
