package com.brivibex.dordelix.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.core.JsonMapperProvider;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.CloudCall;
import com.brivibex.dordelix.model.cloud.ErrorResponse;
import com.brivibex.dordelix.model.cloud.Gen2CloudParamsModel;
import com.brivibex.dordelix.request.RequestError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and executes a single Cloud HTTP/REST call.
 * Failed calls may be postponed as a CloudCall and retried later by CloudController.
 */
public class CloudCallResolver<T> {
  /**
   * Setting (system property) that sends every cloud call to one server instead of the hosts the
   * calls name, e.g. http://127.0.0.1:PORT/ for the server stand-in.
   */
  public static final String NEXO_CLOUD_URL_PROPERTY = "melretia.nexoCloudUrl";

  /**
   * Application context, taken in every constructor, so the resolver never holds on to an
   * Activity.
   */
  private final Context context;

  /**
   * Authority (host) of the Cloud API.
   */
  private final String authority;

  /**
   * Optional API path prepended to the call path.
   */
  private final String apiPath;

  /**
   * Call path is the end part of Cloud call.
   */
  private final String callPath;

  /**
   * Call group of this call, used by CloudController to lock and block calls of the same group.
   */
  private final String callGroup;

  /**
   * Signifies if a failed call may be retried later on.
   */
  private final boolean retryable;

  /**
   * Marks the call as a blocker of its call group.
   */
  private boolean callGroupBlocker;

  /**
   * Output POJO represents call body if HTTP call implies a body (POST calls).
   */
  private Object output;
  /**
   * Alternative POST bodies. executeCall sends only one of them, in the order output,
   * outputPlainText, outputBytes, then form-encoded params.
   */
  private String outputPlainText;
  private byte[] outputBytes;

  /**
   * Query parameters.
   */
  private Map<String, String> params = new HashMap<>();

  /**
   * Call specific optional headers.
   */
  private Map<String, String> headers = new HashMap<>();

  /**
   * CloudParams model for Gen2 to be applied as header.
   */
  private Gen2CloudParamsModel gen2CloudParamsModel;

  /**
   * JSON mapper for request and response bodies.
   */
  private final ObjectMapper objectMapper;

  /**
   * Input POJO represents call result back from the server.
   */
  private final TypeReference<T> responseTypeReference;
  /**
   * Each constructor sets exactly one of responseTypeReference and responseClass. When a 2xx body
   * is read, the type reference is used first, and Void.class means the body is not read.
   */
  private final Class<T> responseClass;

  /**
   * Full Authorization header value. It stays null until setAuthorization gets a token that has an
   * access token.
   */
  private String authorizationHeader;

  /**
   * Marks a call executed from the cache: it skips the call group block check
   * and is not postponed again on failure.
   */
  private boolean cacheCall;

  /**
   * Keeps timeout value connected with connection as well as read operation.
   * Default value is 30s
   */
  private int callTimeout;

  /**
   * Attempt number of this call, used when the call is postponed.
   */
  private int attemptNumber;

  /**
   * Signifies if this current instance has already retried this call after previous Access Token refresh.
   */
  private boolean authRetried;

  /**
   * Rebuilds this request object as a CloudCall cache model.
   */
  public CloudCall generateCloudCall(final boolean isPost) {
    // Attempt 0, with the next-attempt time set to now so the cached call is due at once. This
    // replaces the time resolved inside buildCloudCall.
    final CloudCall cloudCall = buildCloudCall(isPost, 0);
    cloudCall.setNextAttemptTimestamp(new Date().getTime());
    return cloudCall;
  }

  /**
   * A resource id of 0 or less means no path segment.
   */
  public CloudCallResolver(final Context context, final String authority, final int apiPathResource, final int callPathResource, final String callGroup, final boolean retryable, final Class<T> responseClass) {
    this.context = context.getApplicationContext();
    this.objectMapper = JsonMapperProvider.getJsonMapper();
    this.responseClass = responseClass;
    this.responseTypeReference = null;
    this.authority = authority;
    this.apiPath = apiPathResource > 0 ? this.context.getString(apiPathResource) : null;
    this.callPath = callPathResource > 0 ? this.context.getString(callPathResource) : null;
    this.callGroup = callGroup;
    this.retryable = retryable;
    // In milliseconds, as HttpURLConnection expects: 30000 ms = 30 s, applied to both connect and
    // read.
    this.callTimeout = 30000; // By default, 30s timeout value is set
  }

  public CloudCallResolver(final Context context, final String authority, final int apiPathResource, final int callPathResource, final String callGroup, final boolean retryable, final TypeReference<T> responseTypeReference) {
    this.context = context.getApplicationContext();
    this.objectMapper = JsonMapperProvider.getJsonMapper();
    this.responseClass = null;
    this.responseTypeReference = responseTypeReference;
    this.authority = authority;
    this.apiPath = apiPathResource > 0 ? this.context.getString(apiPathResource) : null;
    this.callPath = callPathResource > 0 ? this.context.getString(callPathResource) : null;
    this.callGroup = callGroup;
    this.retryable = retryable;
    this.callTimeout = 30000; // By default, 30s timeout value is set
  }

  public CloudCallResolver(final Context context, final String authority, final String apiPath, final String callPath, final String callGroup, final boolean retryable, final Class<T> responseClass) {
    this.context = context.getApplicationContext();
    this.objectMapper = JsonMapperProvider.getJsonMapper();
    this.responseClass = responseClass;
    this.responseTypeReference = null;
    this.authority = authority;
    this.apiPath = apiPath;
    this.callPath = callPath;
    this.callGroup = callGroup;
    this.retryable = retryable;
    this.callTimeout = 30000; // By default, 30s timeout value is set
  }

  /**
   * Adds a header to this call.
   */
  public CloudCallResolver<T> addHeaderValue(final String key, final String value) {
    headers.put(key, value);
    return this;
  }

  /**
   * Adds a new parameter to this call.
   */
  public CloudCallResolver<T> addParam(final String key, final String value) {
    // A duplicate key overwrites the earlier value. GET sends params as the query; POST sends them
    // only as a form body when no other body is set.
    params.put(key, value);
    return this;
  }

  /**
   * Adds a new parameter to this call.
   */
  public CloudCallResolver<T> addParam(final String key, final float value) {
    params.put(key, Float.toString(value));
    return this;
  }

  /**
   * Adds a new parameter to this call.
   */
  public CloudCallResolver<T> addParam(final String key, final int value) {
    params.put(key, Integer.toString(value));
    return this;
  }

  public T get() throws RequestError {
    return executeCall(false, false);
  }

  public T post() throws RequestError {
    return executeCall(true, false);
  }

  public void setAttemptNumber(final int attemptNumber) {
    this.attemptNumber = attemptNumber;
  }

  /**
   * Sets an Authorization header.
   */
  public CloudCallResolver<T> setAuthorization(final BearerToken bearerToken) {
    // A null token, or one without an access token, keeps any previously set header.
    if (bearerToken != null && bearerToken.getAccessToken() != null) {
      this.authorizationHeader = context.getString(R.string.API_CALL_AUTHORIZATION_HEADER_BEARER_TOKEN_VALUE_STUB, bearerToken.getAccessToken());
    }
    return this;
  }

  /**
   * Marks the call as executed from the cache.
   * FALSE by default.
   */
  public CloudCallResolver<T> setCacheCall(final boolean cacheCall) {
    this.cacheCall = cacheCall;
    return this;
  }

  /**
   * Marks the call as a blocker of its call group.
   */
  public CloudCallResolver<T> setCallGroupBlocker(boolean callGroupBlocker) {
    this.callGroupBlocker = callGroupBlocker;
    return this;
  }

  /**
   * In milliseconds, for both connect and read. HttpURLConnection treats 0 as no timeout and
   * rejects negative values when the call runs.
   */
  public CloudCallResolver<T> setCallTimeout(final int callTimeout) {
    this.callTimeout = callTimeout;
    return this;
  }

  public CloudCallResolver<T> setGen2CloudParamsModel(final Gen2CloudParamsModel gen2CloudParamsModel) {
    this.gen2CloudParamsModel = gen2CloudParamsModel;
    return this;
  }

  public CloudCallResolver<T> setOutput(final Object output) {
    this.output = output;
    return this;
  }

  public CloudCallResolver<T> setOutputBytes(final byte[] outputBytes) {
    this.outputBytes = outputBytes;
    return this;
  }

  public CloudCallResolver<T> setOutputPlainText(final String output) {
    this.outputPlainText = output;
    return this;
  }

  public CloudCallResolver<T> setParams(final Map<String, String> params) {
    // The given map is kept as is, not copied here.
    this.params = params;
    return this;
  }

  private void applyHeaders(HttpURLConnection conn) throws UnsupportedEncodingException {
    // Set before the call-specific headers, so a call header with the same key replaces it,
    // because setRequestProperty overwrites earlier values.
    if (!TextUtils.isEmpty(authorizationHeader)) {
      conn.setRequestProperty(context.getString(R.string.API_CALL_AUTHORIZATION_HEADER_KEY), authorizationHeader);
    }

    // Call specific headers
    for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
      conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
    }

    // Gen2 CloudParams headers
    Gen2CloudParamsModel gen2Model = gen2CloudParamsModel;
    if (gen2Model != null) {
      if (!TextUtils.isEmpty(gen2Model.getNexoSerial())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_SERIAL_HEADER_KEY), gen2Model.getNexoSerial());
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoCustomerAsset())) {
        // Only the customer asset is URL-encoded (UTF-8); the other values are sent unchanged.
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_CUSTOMER_ASSET_HEADER_KEY), URLEncoder.encode(gen2Model.getNexoCustomerAsset(), "UTF-8"));
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoControllerType())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_CONTROLLER_TYPE_HEADER_KEY), gen2Model.getNexoControllerType());
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoControllerFw())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_CONTROLLER_FW_HEADER_KEY), gen2Model.getNexoControllerFw());
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoDeviceType())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_DEVICE_TYPE_HEADER_KEY), gen2Model.getNexoDeviceType());
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoDeviceVersion())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_DEVICE_VERSION_HEADER_KEY), gen2Model.getNexoDeviceVersion());
      }
      if (!TextUtils.isEmpty(gen2Model.getNexoDataType())) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_DATA_TYPE_HEADER_KEY), gen2Model.getNexoDataType());
      }

      if (gen2Model.getNexoDeviceTimeStamp() != null) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_DEVICE_TIMESTAMP_HEADER_KEY), gen2Model.getNexoDeviceTimeStamp().toString());
      }
      if (gen2Model.getNexoDeviceTimestampOffset() != null) {
        conn.setRequestProperty(context.getString(R.string.API_CALL_GEN2_NEXO_DEVICE_TIMESTAMP_OFFSET_HEADER_KEY), gen2Model.getNexoDeviceTimestampOffset().toString());
      }
    }
  }

  /**
   * Snapshot of this call for the retry cache. outputBytes, headers and the Authorization value
   * are not stored in it.
   */
  private CloudCall buildCloudCall(final boolean isPost, final int attemptNumber) {
    final CloudCall cloudCall = new CloudCall();
    cloudCall.setCreatedTime(new Date());
    cloudCall.setAuthority(authority);
    cloudCall.setCallGroup(callGroup);
    cloudCall.setCallGroupBlocker(callGroupBlocker);
    cloudCall.setApiPath(apiPath);
    cloudCall.setCallPath(callPath);
    cloudCall.setParams(params);
    cloudCall.setOutputPOJO(output);
    cloudCall.setOutputPlainText(outputPlainText);
    cloudCall.setPost(isPost);
    cloudCall.setAttemptNumber(attemptNumber);
    cloudCall.setgen2CloudParamsModel(gen2CloudParamsModel);
    CloudController.getInstance(context).resolveCloudCallRetryTime(cloudCall);

    return cloudCall;
  }

  /**
   * Executes a Cloud call in compliance with RESTful API definition.
   */
  private T executeCall(final boolean isPost, final boolean isCacheRetry) throws RequestError {
    try {
      // isCacheRetry is true only for the recursive auth retry. That retry runs inside the outer
      // call, which already holds the group lock, so it neither locks again nor releases in
      // finally.
      if (this.callGroup != null && !isCacheRetry) {
        CloudController.getInstance(context).acquireKeyLock(this.callGroup);
      }
      final Resources resources = context.getResources();

      // Building URI; the setting melretia.nexoCloudUrl (README) replaces scheme and host
      final Uri.Builder builder = new Uri.Builder();
      final String cloudUrl = System.getProperty(NEXO_CLOUD_URL_PROPERTY);
      if (!TextUtils.isEmpty(cloudUrl)) {
        final Uri cloudUri = Uri.parse(cloudUrl);
        builder.scheme(cloudUri.getScheme());
        builder.encodedAuthority(cloudUri.getEncodedAuthority());
      } else {
        builder.scheme(resources.getString(R.string.API_SCHEME));
        builder.encodedAuthority(this.authority);
      }
      if (!TextUtils.isEmpty(apiPath)) {
        builder.appendEncodedPath(apiPath);
      }
      builder.appendEncodedPath(callPath);

      if (!isPost) {
        for (Map.Entry<String, String> param : this.params.entrySet()) {
          builder.appendQueryParameter(param.getKey(), param.getValue());
        }
      }
      final Uri uri = builder.build();

      // Calls from the cache skip this check. Others are postponed with the next attempt number
      // and fail with PREVIOUS_CALLS_UNSENT without touching the network. This throw is outside
      // the inner try, so no further retry is scheduled.
      if (!cacheCall && CloudController.getInstance(context).isGroupBlocked(this.callGroup)) {
        scheduleRetry(isPost, attemptNumber + 1);
        throw new RequestError(RequestError.RequestErrorType.PREVIOUS_CALLS_UNSENT);
      } else {
        HttpURLConnection conn = null;
        try {
          // Establishing a connection
          RoomLogController.getInstance(context).requestLogCloudCall(uri.toString(), this.callGroup);
          conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
          conn.setUseCaches(false);
          // Default type. It is replaced below for JSON and byte bodies and kept for plain-text
          // and form bodies.
          conn.setRequestProperty("Content-Type", resources.getString(R.string.API_DEFAULT_MEDIA_TYPE));
          conn.setRequestMethod(isPost ? "POST" : "GET");
          conn.setReadTimeout(this.callTimeout);
          conn.setConnectTimeout(this.callTimeout);
          // Applied after the default Content-Type so call headers can replace it, but before the
          // body branches, which still set their own type last.
          applyHeaders(conn);

          if (isPost) {
            conn.setDoOutput(true); // Enables the request body

            // POST arguments (dependent on the implementation)
            if (output != null) {
              conn.setRequestProperty("Content-Type", resources.getString(R.string.API_JSON_MEDIA_TYPE));
              objectMapper.writeValue(conn.getOutputStream(), output);
            } else if (outputPlainText != null) {
              try (OutputStream os = conn.getOutputStream()) {
                os.write(outputPlainText.getBytes());
              }
            } else if (outputBytes != null) {
              conn.setRequestProperty("Content-Type", resources.getString(R.string.API_BYTES_MEDIA_TYPE));
              try (OutputStream os = conn.getOutputStream()) {
                os.write(outputBytes);
              }
            } else if (this.params != null && this.params.size() > 0) {
              Uri.Builder builderParams = new Uri.Builder();
              for (Map.Entry<String, String> param : this.params.entrySet()) {
                builderParams.appendQueryParameter(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
              }
              final String query = builderParams.build().getQuery();

              final OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
              writer.write(query);
              writer.flush();
              writer.close();
            }
          }

          // Sending request
          conn.connect();

          // Processing response
          final int responseCode = conn.getResponseCode();
          RoomLogController.getInstance(context).requestLogCloudResponse(uri.toString(), responseCode, this.callGroup);
          // Any 2xx counts as sent, and the call is acknowledged before the body is parsed.
          if (responseCode >= 200 && responseCode <= 299) {
            CloudController.getInstance(context).acknowledgeSentCall();
            if (this.responseTypeReference != null) {
              return objectMapper.readValue(conn.getInputStream(), this.responseTypeReference);
            } else {
              return this.responseClass != Void.class ? objectMapper.readValue(conn.getInputStream(), this.responseClass) : null;
            }
          }
          // Jackson parse errors are IOExceptions, so an unreadable error body ends in the
          // IOException branch as INTERNET_CONNECTION, with a retry scheduled.
          final InputStream errorStream = conn.getErrorStream();
          final ErrorResponse errorResponse = errorStream != null ? objectMapper.readValue(errorStream, ErrorResponse.class) : objectMapper.readValue("{}", ErrorResponse.class);
          final RequestError requestError = new RequestError(toErrorType(errorResponse, responseCode));
          requestError.setMessage(errorResponse.getErrorDescription());

          // Refreshing the access token and retrying once in case of HTTP access error.
          if (requestError.getErrorType() == RequestError.RequestErrorType.INVALID_AUTH_KEY && !authRetried) {
            authRetried = true;

            try {
              // Fetching a new Access Token
              setAuthorization((CredentialsController.getInstance(context).getSync().refreshBearerToken()));
            } catch (RequestError ex) {
              // If the refresh fails, the original auth error is thrown, not the refresh error.
              throw requestError;
            }
            // Retrying this request
            return this.executeCall(isPost, true);
          } else {
            // Caught by the RequestError branch below, which decides on postponing.
            throw requestError;
          }
        } catch (IOException ex) {
          ExceptionLoggerProvider.getInstance().getExceptionLogger().logException(ex);
          RoomLogController.getInstance(context).requestLogCloudConnectionError(uri.toString(), this.callGroup);
          scheduleRetry(isPost, attemptNumber + 1);
          throw new RequestError(RequestError.RequestErrorType.INTERNET_CONNECTION);
        } catch (RequestError requestError) {
          // The auth retry leaves postponing to the outer call.
          if (isCacheRetry) {
            throw requestError;
          }
          // Only INVALID_AUTH_KEY and SERVER are postponed. DATA_CONFLICT, ACCOUNT_UNKNOWN and
          // OLD_APP_VERSION are rethrown unchanged. The new error carries no server message.
          if (requestError.getErrorType() == RequestError.RequestErrorType.INVALID_AUTH_KEY) {
            scheduleRetry(isPost, attemptNumber + 1);
            throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
          } else if (requestError.getErrorType() == RequestError.RequestErrorType.SERVER) {
            scheduleRetry(isPost, attemptNumber + 1);
            throw new RequestError(RequestError.RequestErrorType.SERVER);
          } else {
            throw requestError;
          }
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
      }
    } finally {
      if (this.callGroup != null && !isCacheRetry) {
        CloudController.getInstance(context).releaseKeyLock(this.callGroup);
      }
    }
  }

  /**
   * Schedules retry of a failed call.
   */
  private void scheduleRetry(final boolean isPost, final int attemptNumber) {
    // Calls from the cache and non-retryable calls are never postponed.
    if (!cacheCall && retryable) {
      final CloudCall cloudCall = buildCloudCall(isPost, attemptNumber);
      CloudController.getInstance(context).resolveCloudCallRetryTime(cloudCall);
      CloudController.getInstance(context).postponeCloudCall(cloudCall);
      CloudController.getInstance(context).rescheduleCloudCallRetryAlarm();
    }
  }

  /**
   * Maps error type.
   */
  private RequestError.RequestErrorType toErrorType(final ErrorResponse errorResponse, final int statusCode) {
    // A known error code takes precedence over the status code, so ACCOUNT_UNKNOWN wins even on a
    // 401.
    if (errorResponse.getError() != null) {
      final Resources resources = context.getResources();

      if (TextUtils.equals(errorResponse.getError(), resources.getString(R.string.CLOUD_ERROR_ACCOUNT_UNKNOWN))) {
        return RequestError.RequestErrorType.ACCOUNT_UNKNOWN;
      }
    }
    if (statusCode == 409) {
      return RequestError.RequestErrorType.DATA_CONFLICT;
    } else if (statusCode == 401) {
      return RequestError.RequestErrorType.INVALID_AUTH_KEY;
    } else if (statusCode == 426) {
      return RequestError.RequestErrorType.OLD_APP_VERSION;
    } else {
      // Every other status, such as 404 or 500, maps to SERVER and is therefore retried.
      return RequestError.RequestErrorType.SERVER;
    }
  }
}
