/*
 * Declares the Retrofit endpoints as form-encoded POSTs to the relative paths in ApiConstant.URL.
 * Each returns the raw ResponseBody so FGApiCallbackImpl can read it as text. Every method takes a
 * header map and a field map, and annotation values must be compile-time constants, hence
 * ApiConstant's static final strings. ADD_ASSOCIATION, WHITE_LIST_DEVICE, UNASSIGNED_DEVICE and
 * SMART_DEVICE_CONFIG each back two methods.
 */
package com.melretia.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The interface is package-private, matching the package-private URL constants; FGApiCallbackImpl
 * obtains it through ApiClient.createService.
 */
interface FGApiInterface {
    @FormUrlEncoded
    @POST(ApiConstant.URL.QC_CHECK)
    Call<ResponseBody> getQCData(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.BRIVOTEC_ASSOCIATION_CHECK)
    Call<ResponseBody> isBrivotecDeviceAssociated(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.ADD_ASSOCIATION)
    Call<ResponseBody> callAddAssociation(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.POOL_DOWNLOAD)
    Call<ResponseBody> downloadPoolData(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.SMART_DEVICE_CONFIG)
    Call<ResponseBody> downloadSmartDeviceConfig(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.LOGIN)
    Call<ResponseBody> login(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.FORGOT_PASSWORD)
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.POOL_STATUS_UPDATE)
    Call<ResponseBody> callBatchStatusUpdate(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.ADD_ASSOCIATION)
    Call<ResponseBody> callUploadAssociation(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);


    /**
     * Same path and parameters as callUnassignedDeviceDownload, which is the one FGApiCallbackImpl
     * invokes.
     */
    @FormUrlEncoded
    @POST(ApiConstant.URL.UNASSIGNED_DEVICE)
    Call<ResponseBody> getUnassignedDevicesResponse(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.WHITE_LIST_DEVICE)
    Call<ResponseBody> getWhiteListDevicesResponse(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.WHITE_LIST_DEVICE)
    Call<ResponseBody> callWhiteListDeviceDownload(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.UNASSIGNED_DEVICE)
    Call<ResponseBody> callUnassignedDeviceDownload(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(ApiConstant.URL.SMART_DEVICE_CONFIG)
    Call<ResponseBody> getSmartDeviceType(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> queryParams, @FieldMap Map<String, String> fields);
}
