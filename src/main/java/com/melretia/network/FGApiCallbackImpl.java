/*
 * Runs the app's form-encoded POST calls synchronously and wraps each outcome in an HttpModel. The
 * constructor gets the ApiClient and calls create with the server URL; every method then builds
 * its FGApiInterface service from that client. Each method records a URL on the model, executes
 * the matching interface call on the calling thread, and stores the HTTP status and body text. If
 * any exception occurs, the method stores it on the model instead of throwing. The per-call
 * baseUrl feeds only the recorded URL, never the request.
 */
package com.melretia.network;

import android.content.Context;

import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.networkUtils.ApiClient;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class FGApiCallbackImpl {
    /**
     * Every call in this class goes through this one client, configured once in the constructor.
     */
    private ApiClient apiClient;

    public FGApiCallbackImpl(String urlServer, Context context) {
        this.apiClient = ApiClient.getInstance(context);
        // The server is set here once. Because the methods below never pass their baseUrl argument
        // to the service, that argument cannot redirect a request.
        apiClient.create(urlServer);
    }

    /**
     * These methods pass straight through to ApiClient. The calls in this class send form fields,
     * not multipart parts.
     */
    public RequestBody createStringPart(String paraValue) {
        return this.apiClient.createStringPart(paraValue);
    }

    public MultipartBody.Part createFilePart(String paraName, MediaType mediaType, File file) {
        return this.apiClient.createFilePart(paraName, mediaType, file);
    }

    public HttpModel callAddAssociation(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        // The recorded URL is plain concatenation. For example, baseUrl "srv/" gives
        // "srv/Controllers/mobilev2/association/add", while "srv" without the slash runs the two
        // parts together as "srvControllers/...".
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.ADD_ASSOCIATION);
        try {
            // execute() blocks until a reply or failure arrives. On the Android main thread the
            // network access throws, and the catch below would store that exception in the model
            // instead of crashing.
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    callAddAssociation(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            // The status is stored for every reply, including 4xx and 5xx.
            ebHttpResponse.setStatusCode(response.code());
            // Retrofit leaves body() null for non-2xx replies. Those replies therefore leave the
            // model with a status but no response text, because errorBody() is not read here.
            if (response.body() != null) {
                // string() reads the whole body into memory and closes it, so it can be called
                // only once per reply.
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel downloadPoolData(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.POOL_DOWNLOAD);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    downloadPoolData(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel downloadSmartDeviceConfig(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.SMART_DEVICE_CONFIG);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    downloadSmartDeviceConfig(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel getQCData(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.QC_CHECK);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    getQCData(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel isBrivotecDeviceAssociated(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.BRIVOTEC_ASSOCIATION_CHECK);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    isBrivotecDeviceAssociated(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel callLogin(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.LOGIN);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    login(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            // This method, like the forgot-password, batch-update and upload methods, also checks
            // isSuccessful(). Since Retrofit's body is null on non-2xx anyway, the outcome matches
            // the first five methods: text is stored only for a 2xx status.
            if (response.isSuccessful() && response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel callForgotPassword(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.FORGOT_PASSWORD);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    forgotPassword(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.isSuccessful() && response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel callBatchStatusUpdate(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.POOL_STATUS_UPDATE);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    callBatchStatusUpdate(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.isSuccessful() && response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    /**
     * This uses the same path as callAddAssociation, through a different interface method. Both
     * interface methods post identical form-encoded bodies to ADD_ASSOCIATION.
     */
    public HttpModel callUploadAssociation(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl + ApiConstant.URL.ADD_ASSOCIATION);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    callUploadAssociation(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            ebHttpResponse.setStatusCode(response.code());
            if (response.isSuccessful() && response.body() != null) {
                ebHttpResponse.setResponse(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel callWhiteListDeviceDownload(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        // baseUrl is recorded as given, without appending WHITE_LIST_DEVICE, while the request
        // itself still goes to that path. The model's URL is therefore exactly the string the
        // caller passes; callUnassignedDeviceDownload and callSmartDeviceType do the same.
        ebHttpResponse.setUrl(baseUrl);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    callWhiteListDeviceDownload(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            if (response != null){
                ebHttpResponse.setStatusCode(response.code());
                if (response.body() != null) {
                    ebHttpResponse.setResponse(response.body().string());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    public HttpModel callUnassignedDeviceDownload(String baseUrl, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    callUnassignedDeviceDownload(this.apiClient.getTimeoutHeader(120000, 120000, 120000), headerParam).execute();

            if (response != null){
                ebHttpResponse.setStatusCode(response.code());
                if (response.body() != null) {
                    ebHttpResponse.setResponse(response.body().string());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

    /**
     * queryMap entries are encoded into the URL's query string, and headerParam again becomes the
     * form body. The request posts to the SMART_DEVICE_CONFIG path through getSmartDeviceType. The
     * timeout values here are 200000, where every other method passes 120000.
     */
    public HttpModel callSmartDeviceType(String baseUrl, Map<String, String> queryMap, Map<String, String> headerParam) {
        HttpModel ebHttpResponse = new HttpModel();
        ebHttpResponse.setUrl(baseUrl);
        try {
            Response<ResponseBody> response = this.apiClient.createService(FGApiInterface.class).
                    getSmartDeviceType(this.apiClient.getTimeoutHeader(200000, 200000, 200000), queryMap, headerParam).execute();

            if (response != null){
                ebHttpResponse.setStatusCode(response.code());
                if (response.body() != null) {
                    ebHttpResponse.setResponse(response.body().string());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ebHttpResponse.setException(e);
        }

        return ebHttpResponse;
    }

}
