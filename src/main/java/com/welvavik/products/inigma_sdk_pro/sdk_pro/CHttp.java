/*
 * Runs one HTTP GET at a time on a background thread and reports the body, or null, to an
 * Observer. Request starts a request thread and a timeout thread and records their ids in wrid and
 * toid. Whichever thread ends while its own id is still current clears the other's id and calls
 * Notify. Stop zeroes both ids, so threads left from an earlier request see a mismatch and stay
 * silent. Notify holds SDK.sync while it resets state and calls the observer.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CHttp {
    static final int LICENSE_TIME_OUT = 60; // seconds

    Thread wrthread = null; // non-null while a request is in progress
    long   wrid = 0;

    Thread tothread = null; // non-null while the timeout is running
    long   toid     = 0;

    Observer observer = null;

    public interface Observer {
        void HttpResults(byte[] results); // results==null indicates error
    }

    //****************************************************************************************
    // Constructor
    //****************************************************************************************
    public  CHttp(Observer observer) {
        super();

        this.observer = observer;
    }

    //****************************************************************************************
    // Sends url as a GET request; the observer gets the reply, or null on error or timeout
    //****************************************************************************************
    public void Request(final String url) {
        // Clears any earlier request's ids first, so its threads can no longer notify.
        Stop(); // reset for each new write
        if (url==null) {
            // A null url is reported at once as an error, on the caller's thread.
            Notify(null);
            return;
        }

        try {
            // Request thread
            wrthread = new Thread() {
                @Override
                public void run() {
                    String reply = null;
                    try
                    {
                        reply = HTTPGET(url);
                    }
                    catch (Throwable e) {
                    }

                    // Reports only if no timeout or newer Request has replaced this thread's id;
                    // clearing toid stops the timeout thread from also reporting.
                    if (wrid==Thread.currentThread().getId() ) {
                        toid  = 0;
                        tothread = null;

                        Notify(reply);
                    }
                    // else Notify will be called by timeout thread
                }
            };
            wrid = wrthread.getId();
            wrthread.start();

            // Timeout thread
            tothread = new Thread() {
                @Override
                public void run() {
                    try {
                        // 60 seconds times 1000 gives a 60000 ms wait.
                        sleep(LICENSE_TIME_OUT*1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the thread then goes on to report
                        // a timeout if its id is still current.
                        e.printStackTrace();
                    }

                    if (toid==Thread.currentThread().getId()) {
                        wrid     = 0; // so the request thread doesn't call Notify
                        wrthread = null;

                        Notify(null);
                    }
                }
            };

            toid = tothread.getId();
            tothread.start();
        }
        catch (Throwable e) {
            Notify(null);
        }
    }

    /**
     * Returns the response body as a String, or null on any error. The connection manager is shut
     * down in every case.
     */
    String HTTPGET(String url){
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            StringBuffer response = new StringBuffer();

            // Prepare a request object
            HttpGet httpget = new HttpGet(url);

            // Execute the request
            HttpResponse httpresponse;
            httpresponse = httpclient.execute(httpget);

            HttpEntity entity = httpresponse.getEntity();

            InputStream input = entity.getContent();
            long        length = entity.getContentLength();

            int bytesread = 0;
            byte [] buf = new byte [256];

            try {
                while (-1!=(bytesread=input.read(buf))) {
                    // Each chunk of up to 256 bytes is decoded on its own with the default
                    // charset.
                    response.append(new String(buf, 0, bytesread));
                }
            } finally {
                input.close();
            }

            result = response.toString();
        } catch ( Throwable e) {
            System.out.println(e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    public void Stop() {
        wrid     = 0;
        wrthread = null;

        toid     = 0;
        tothread = null;
    }

    void Notify(String results) {
        synchronized (SDK.sync) {
            Stop();
            // The reply text is encoded back to bytes with the default charset; null stays null to
            // signal failure.
            byte [] bresults = (results!=null) ? results.getBytes() : null;

            observer.HttpResults(bresults);
        }
    }
}
