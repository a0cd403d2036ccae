package com.zendeto.androidlelibrary.connectivity;

import org.apache.http.message.AbstractHttpMessage;

/**
 * A request task (HttpTask, HttpTaskAsync, HttpTaskSynchronized) as the HTTP helpers see it: it
 * adds its Basic credentials, if any, to the request.
 */
public interface IHttpTask {

    void setCredentials(AbstractHttpMessage httpMessage);
}
