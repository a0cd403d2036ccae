package com.zendeto.androidlelibrary.connectivity;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Makes the HttpClient the helpers send with: HTTP and HTTPS (verified against the platform's
 * trusted certificates), with the connect and socket timeouts set in the given params. Null params
 * give the client's defaults.
 */
public class GetHTTPSClient {

    public HttpClient getDefaultHttpClient(HttpParams httpParams) {
        return new DefaultHttpClient(httpParams);
    }
}
