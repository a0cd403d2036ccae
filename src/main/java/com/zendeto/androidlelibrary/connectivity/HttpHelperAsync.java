/*
 * Sends HTTP requests through a client from GetHTTPSClient and reports each outcome as an
 * HttpModel or, for images, a Bitmap. The multipart overloads build a MultipartEntityBuilder
 * entity and hand it to the entity-taking postFile, which runs the POST. post sends a URL-encoded
 * form, postBinary sends raw bytes, getUrlResponse runs a GET, and downloadBitmap decodes an
 * image. When an IHttpTask is given, its setCredentials is applied to the request before it is
 * executed, and text bodies are read through the shared synchronized getContent. Exceptions are
 * caught and logged: the HttpModel methods store them on the model, while downloadBitmap returns
 * null.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.model.HttpModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.Charsets;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class HttpHelperAsync {
    /**
     * Log tag for the error logs sent through MyBugfender; the non-200 warning in downloadBitmap
     * uses its own "ImageDownloader" tag instead.
     */
    private static final String TAG = HttpHelperAsync.class.getName();

    /**
     * Uploads a file from disk as the only multipart part, named "file" when fileName is null. It
     * passes null parameters and a null task, so the core postFile uses fresh BasicHttpParams and
     * sets no credentials.
     */
    public static HttpModel postFile(String url, String fileName, String filePath) {
        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        File uploadFile1 = new File(filePath);

        if (fileName == null) {
            multipartEntity.addBinaryBody("file", uploadFile1);
        } else {
            multipartEntity.addBinaryBody(fileName, uploadFile1);
        }

        // Sets the charset the builder uses for the header text of the multipart body.
        multipartEntity.setCharset(Charsets.UTF_8);

        return HttpHelperAsync.postFile(url, null, multipartEntity.build(), null);
    }

    /**
     * In-memory version of the upload above. partFileName is used exactly as given, and there is
     * no "file" fallback for a null name here.
     */
    public static HttpModel postFile(String url, String partFileName, byte[] data) {
        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntity.addBinaryBody(partFileName, data);
        multipartEntity.setCharset(Charsets.UTF_8);

        return HttpHelperAsync.postFile(url, null, multipartEntity.build(), null);
    }

    /**
     * Builds the same file upload, but places text fields in front of the binary part. Parts
     * appear in the body in the order they are added, and the parameters and task are passed
     * through to the core postFile.
     */
    public static HttpModel postFile(String url, List<NameValuePair> variables, HttpParams httpParameters, String fileName, String filePath, IHttpTask task) {
        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // A null list gives a file-only upload. Each pair becomes its own text/plain UTF-8 part,
        // so two pairs with the same name produce two parts.
        if (variables != null) {
            for (NameValuePair entry : variables) {
                multipartEntity.addTextBody(entry.getName(), entry.getValue(), ContentType.create("text/plain", Charsets.UTF_8));
            }
        }

        File uploadFile1 = new File(filePath);

        if (fileName == null) {
            multipartEntity.addBinaryBody("file", uploadFile1);
        } else {
            multipartEntity.addBinaryBody(fileName, uploadFile1);
        }

        multipartEntity.setCharset(Charsets.UTF_8);

        return HttpHelperAsync.postFile(url, httpParameters, multipartEntity.build(), task);
    }

    /**
     * Byte-array version of the preceding overload: text fields first, then one binary part built
     * from data under partFileName.
     */
    public static HttpModel postFile(String url, List<NameValuePair> variables, HttpParams httpParameters, String partFileName, byte[] data, IHttpTask task) {
        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (variables != null) {
            for (NameValuePair entry : variables) {
                multipartEntity.addTextBody(entry.getName(), entry.getValue(), ContentType.create("text/plain", Charsets.UTF_8));
            }
        }

        multipartEntity.addBinaryBody(partFileName, data);
        multipartEntity.setCharset(Charsets.UTF_8);

        return HttpHelperAsync.postFile(url, httpParameters, multipartEntity.build(), task);
    }

    /**
     * POSTs raw bytes as application/octet-stream and keeps the response body as raw bytes rather
     * than text. The task is optional here.
     */
    public static HttpModel postBinary(String url, byte[] data, HttpParams httpParameters, IHttpTask task) {
        HttpModel result = new HttpModel();

        try {
            result.setUrl(url);

            // Null parameters are replaced so that getDefaultHttpClient always receives an object.
            if (httpParameters == null) {
                httpParameters = new BasicHttpParams();
            }

            HttpClient client = new GetHTTPSClient().getDefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(url);

            if (task != null) {
                task.setCredentials(post);
            }

            ByteArrayEntity entity = new ByteArrayEntity(data);
            entity.setContentType("application/octet-stream");
            // Only sets a Content-Encoding header with the value "UTF-8"; the body bytes go out
            // unchanged.
            entity.setContentEncoding("UTF-8");

            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            if (response != null) {
                if (response.getStatusLine() != null) {
                    result.setStatusCode(response.getStatusLine().getStatusCode());
                }

                if (response.getEntity() != null) {
                    // The whole body is buffered in memory and stored with setPostBinary.
                    // getContent is not called, so the model's text response stays unset.
                    ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(responseStream);
                    result.setPostBinary(responseStream.toByteArray());

                    // If releasing the entity fails, the error is only logged; the status code and
                    // bytes already stored remain on the result.
                    try {
                        response.getEntity().consumeContent();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            // Shutting down releases the client's connections. This step is reached only when
            // nothing above threw.
            if (client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Covers bad URLs, network errors and read failures. A status code set before a failed
            // body read stays on the result alongside the exception.
            MyBugfender.Log.e(TAG, e);
            result.setException(e);
        }

        return result;
    }

    /**
     * Core upload that every multipart overload calls. It wraps the entity, executes the POST with
     * optional credentials, and reads the reply as text through getContent.
     */
    public static HttpModel postFile(String url, HttpParams httpParameters, final HttpEntity entity, IHttpTask task) {
        HttpModel result = new HttpModel();

        try {
            result.setUrl(url);

            if (httpParameters == null) {
                httpParameters = new BasicHttpParams();
            }

            HttpClient client = new GetHTTPSClient().getDefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(url);

            if (task != null) {
                task.setCredentials(post);
            }

            // Wraps the entity so its output passes through a proxy stream
            HttpEntity progressiveEntity = new HttpEntity() {
                // Every member except writeTo delegates to the wrapped entity. As a result, the
                // content type, length, chunking and repeatability reported to the client match
                // the multipart entity exactly.
                @Override
                public void consumeContent() throws IOException {
                    entity.consumeContent();
                }

                @Override
                public InputStream getContent() throws IOException, IllegalStateException {
                    return entity.getContent();
                }

                @Override
                public Header getContentEncoding() {
                    return entity.getContentEncoding();
                }

                @Override
                public long getContentLength() {
                    return entity.getContentLength();
                }

                @Override
                public Header getContentType() {
                    return entity.getContentType();
                }

                @Override
                public boolean isChunked() {
                    return entity.isChunked();
                }

                @Override
                public boolean isRepeatable() {
                    return entity.isRepeatable();
                }

                @Override
                public boolean isStreaming() {
                    return entity.isStreaming();
                }

                @Override
                public void writeTo(OutputStream outstream) throws IOException {
                    // Each override calls out directly. Without them, FilterOutputStream's
                    // inherited array write would send the data through write(int) one byte at a
                    // time. The third parameter, although named end, is passed to out.write as a
                    // length.
                    class ProxyOutputStream extends FilterOutputStream {

                        public ProxyOutputStream(OutputStream proxy) {
                            super(proxy);
                        }

                        public void write(int idx) throws IOException {
                            out.write(idx);
                        }

                        public void write(byte[] bts) throws IOException {
                            out.write(bts);
                        }

                        public void write(byte[] bts, int st, int end) throws IOException {
                            out.write(bts, st, end);
                        }

                        public void flush() throws IOException {
                            out.flush();
                        }

                        public void close() throws IOException {
                            out.close();
                        }
                    }

                    // Overrides the array write once more with the same direct forwarding, so the
                    // bytes reach outstream unchanged.
                    class ProgressiveOutputStream extends ProxyOutputStream {

                        public ProgressiveOutputStream(OutputStream proxy) {
                            super(proxy);
                        }

                        @Override
                        public void write(byte[] bts, int st, int end) throws IOException {
                            out.write(bts, st, end);
                        }

                    }

                    // The wrapped entity writes its parts through the chain into the connection's
                    // stream. That stream belongs to the client and is not closed here.
                    entity.writeTo(new ProgressiveOutputStream(outstream));
                }

            };

            post.setEntity(progressiveEntity);

            HttpResponse response = client.execute(post);

            if (response != null) {
                if (response.getStatusLine() != null) {
                    result.setStatusCode(response.getStatusLine().getStatusCode());
                }

                if (response.getEntity() != null) {
                    InputStream responseStream = response.getEntity().getContent();
                    // getContent fills in and returns the same model it is given, so the status
                    // code set above is kept.
                    result = getContent(responseStream, result);

                    try {
                        response.getEntity().consumeContent();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            try {
                // Delegates to the original entity's consumeContent; a failure is only logged.
                progressiveEntity.consumeContent();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            if (client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            result.setException(e);
        }

        return result;
    }

    /**
     * Reads the stream as UTF-8 text into the model's response and closes the stream when reading
     * succeeds. The method is static synchronized, so concurrent calls from any request method
     * wait for each other on the class lock. A null stream leaves the model untouched.
     */
    public static final synchronized HttpModel getContent(InputStream is, HttpModel model) {
        if (is != null) {
            try {
                // Declared buffer of 8 chars means more underlying reads, but readLine still
                // returns whole lines. Decoding is always UTF-8, whatever charset the response
                // declares.
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")), 8);
                StringBuilder responseStringBuilder = new StringBuilder();
                String line;

                // Each line gets "\n" appended, including the last one, so line endings are
                // normalised. For example, "a\r\nb" becomes "a\nb\n", and an empty stream gives
                // "".
                do {
                    line = bufferedreader.readLine();
                    if (line == null) {
                        break;
                    }

                    responseStringBuilder.append(line).append("\n");
                } while (true);

                // The response is stored only after the whole stream has been read. On an
                // exception the model gets the exception instead, its previous response is left in
                // place, and the stream is not closed.
                model.setResponse(responseStringBuilder.toString());
                is.close();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                model.setException(e);
            }
        }

        return model;
    }

    /**
     * POSTs a URL-encoded form that always contains an extra "action" field. Unlike postFile, task
     * must be non-null, because setCredentials is called on it unconditionally.
     */
    public static HttpModel post(String url, List<NameValuePair> variables, String action, HttpParams httpParameters, IHttpTask task) {
        HttpModel result = new HttpModel();

        try {
            result.setUrl(url);

            if (httpParameters == null) {
                httpParameters = new BasicHttpParams();
            }

            HttpClient client = new GetHTTPSClient().getDefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(url);
            task.setCredentials(post);

            if (variables == null) {
                variables = new ArrayList<NameValuePair>(1);
            }

            // Adds to the caller's own list. Reusing one list across calls therefore accumulates
            // "action" pairs, and an unmodifiable list makes add throw, which the catch below
            // records.
            variables.add(new BasicNameValuePair("action", action));
            // Example: [("q","a b")] with action "save" is sent as the body q=a+b&action=save.
            post.setEntity(new UrlEncodedFormEntity(variables, "UTF-8"));

            HttpResponse response = client.execute(post);

            if (response != null) {
                if (response.getStatusLine() != null) {
                    result.setStatusCode(response.getStatusLine().getStatusCode());
                }

                if (response.getEntity() != null) {
                    InputStream responseStream = response.getEntity().getContent();
                    result = getContent(responseStream, result);

                    try {
                        response.getEntity().consumeContent();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            if (client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            result.setException(e);
        }

        return result;
    }

    /**
     * Runs a GET and stores the status code and UTF-8 text body. task must be non-null, since its
     * credentials are applied to the request before execution.
     */
    public static HttpModel getUrlResponse(String url, HttpParams httpParameters, IHttpTask task) {
        HttpModel result = new HttpModel();

        try {
            result.setUrl(url);

            HttpGet get = new HttpGet(url);

            if (httpParameters == null) {
                httpParameters = new BasicHttpParams();
            }

            HttpClient dhc = new GetHTTPSClient().getDefaultHttpClient(httpParameters);
            task.setCredentials(get);

            HttpResponse response = dhc.execute(get);

            if (response != null) {
                if (response.getStatusLine() != null) {
                    result.setStatusCode(response.getStatusLine().getStatusCode());
                }

                if (response.getEntity() != null) {
                    InputStream responseStream = response.getEntity().getContent();
                    result = getContent(responseStream, result);

                    try {
                        response.getEntity().consumeContent();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            if (dhc.getConnectionManager() != null) {
                dhc.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            result.setException(e);
        }

        return result;
    }

    /**
     * Downsampled default: fullSize is false and options are null, so the image is decoded at one
     * sixteenth of its width and height.
     */
    public static Bitmap downloadBitmap(String url) {
        return downloadBitmap(url, false, null);
    }

    /**
     * Caller-supplied options are used as given, so fullSize has no effect when they are non-null.
     */
    public static Bitmap downloadBitmap(String url, BitmapFactory.Options sampleOptions) {
        return downloadBitmap(url, false, sampleOptions);
    }

    /**
     * With fullSize true and no options, the image is decoded at its original size.
     */
    public static Bitmap downloadBitmap(String url, boolean fullSize) {
        return downloadBitmap(url, fullSize, null);
    }

    /**
     * Downloads an image without credentials and decodes it. Returns null on a non-200 status, on
     * any exception, when the body is missing, or when the data cannot be decoded.
     */
    public static Bitmap downloadBitmap(String url, boolean fullSize, BitmapFactory.Options sampleOptions) {
        Bitmap result = null;

        // Passes null parameters straight through, unlike the HttpModel methods, which substitute
        // BasicHttpParams.
        HttpClient client = new GetHTTPSClient().getDefaultHttpClient(null);

        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Only 200 is accepted; any other code, including other 2xx codes, logs a warning and
            // yields null.
            if (statusCode != HttpStatus.SC_OK) {
                String error = "Error " + statusCode + " while retrieving bitmap from " + url;
                MyBugfender.Log.w("ImageDownloader", error, Log.DEBUG);
                return null;
            }

            final HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream inputStream = null;

                try {
                    inputStream = entity.getContent();

                    // Default sampling: inSampleSize 16 divides both sides by 16, so a 3200x2400
                    // image decodes to 200x150, while 1 keeps the full size.
                    if (sampleOptions == null) {
                        sampleOptions = new BitmapFactory.Options();
                        sampleOptions.inSampleSize = fullSize == true ? 1 : 16;
                    }

                    // decodeStream returns null for data that is not a decodable image, and that
                    // null is returned as it is.
                    result = BitmapFactory.decodeStream(inputStream, null, sampleOptions);
                } finally {
                    // Runs whether or not decoding succeeded: it closes the stream, then consumes
                    // the entity, then shuts down the client. If any of these throws, the catch
                    // below discards the decoded bitmap and returns null.
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    entity.consumeContent();

                    if (client.getConnectionManager() != null) {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        } catch (Exception e) {
            // The log message combines the URL with the exception text; the caller sees only a
            // null result, the same as for a non-200 response.
            final String error = "Something went wrong while retrieving bitmap from " + url + MyBugfender.exceptionToString(e);
            MyBugfender.Log.e(TAG, error);
            return null;
        }

        // Still null if the response had no entity.
        return result;
    }
}
