package com.zendeto.androidlelibrary.networkUtils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Holds the Retrofit client the app's FGApiCallbackImpl sends through. create(baseUrl) points it
 * at a server; createService gives the Retrofit proxy of an API interface. Per-call timeouts travel
 * as the headers getTimeoutHeader makes: an interceptor applies them to that call and strips them
 * before the request leaves.
 */
public final class ApiClient {

    private static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    private static final String READ_TIMEOUT = "READ_TIMEOUT";
    private static final String WRITE_TIMEOUT = "WRITE_TIMEOUT";

    private static ApiClient instance;

    private Retrofit retrofit;

    private ApiClient() {
    }

    /**
     * One client for the whole app; the context is not needed to build it.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Points the client at baseUrl; a missing trailing "/" is added, as Retrofit needs one.
     */
    public synchronized void create(String baseUrl) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        if (retrofit != null && retrofit.baseUrl().toString().equals(url)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Chain timed = chain;
                        String connect = request.header(CONNECT_TIMEOUT);
                        String read = request.header(READ_TIMEOUT);
                        String write = request.header(WRITE_TIMEOUT);
                        if (connect != null) {
                            timed = timed.withConnectTimeout(Integer.parseInt(connect), TimeUnit.MILLISECONDS);
                        }
                        if (read != null) {
                            timed = timed.withReadTimeout(Integer.parseInt(read), TimeUnit.MILLISECONDS);
                        }
                        if (write != null) {
                            timed = timed.withWriteTimeout(Integer.parseInt(write), TimeUnit.MILLISECONDS);
                        }
                        Request sent = request.newBuilder()
                                .removeHeader(CONNECT_TIMEOUT)
                                .removeHeader(READ_TIMEOUT)
                                .removeHeader(WRITE_TIMEOUT)
                                .build();
                        return timed.proceed(sent);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder().baseUrl(url).client(client).build();
    }

    public synchronized <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Headers carrying the connect, read and write timeouts of one call, in milliseconds.
     */
    public Map<String, String> getTimeoutHeader(int connectTimeout, int readTimeout, int writeTimeout) {
        Map<String, String> headers = new HashMap<>();
        headers.put(CONNECT_TIMEOUT, String.valueOf(connectTimeout));
        headers.put(READ_TIMEOUT, String.valueOf(readTimeout));
        headers.put(WRITE_TIMEOUT, String.valueOf(writeTimeout));
        return headers;
    }

    public RequestBody createStringPart(String value) {
        return RequestBody.create(MultipartBody.FORM, value);
    }

    public MultipartBody.Part createFilePart(String name, MediaType mediaType, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(mediaType, file));
    }
}
