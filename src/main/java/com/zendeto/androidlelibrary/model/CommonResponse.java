package com.zendeto.androidlelibrary.model;

/**
 * The success flag and message every JSON response of the server carries.
 */
public class CommonResponse {

    public boolean success;
    public String message;
}
