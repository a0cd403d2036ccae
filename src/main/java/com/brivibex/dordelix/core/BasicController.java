/*
 * Base for controllers that report request state changes to the shared RequestManager. Each commit
 * method asks the request for a modified copy in the error, loading or success state. It then
 * fills in the error or up to three typed values on that copy and commits the copy to the manager.
 * The controller keeps the application context rather than the one passed in, so an Activity
 * handed to the constructor is not held.
 */
package com.brivibex.dordelix.core;

import android.content.Context;
import android.content.res.Resources;

import com.brivibex.dordelix.request.BasicRequest;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;

public abstract class BasicController {

    private final Context appContext;

    public BasicController (Context context) {
        this.appContext = context.getApplicationContext ();
    }

    /**
     * The error is set on the copy returned by modifyAsError and only then committed. When the
     * copy is null, the error is dropped and nothing reaches RequestManager.
     */
    public <V1, V2, V3> void commitRequestError (BasicRequest<V1, V2, V3> request, RequestError error) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsError (RequestManager.getInstance ());
        if (copy != null) {
            copy.setRequestError (error);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * Commits the loading copy exactly as modifyAsLoading returned it, with whatever values that
     * copy already carries.
     */
    public <V1, V2, V3> void commitRequestLoading (BasicRequest<V1, V2, V3> request) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsLoading (RequestManager.getInstance ());
        if (copy != null) {
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * Only value1 is overwritten on the copy; value2 and value3 stay as the copy has them.
     */
    public <V1, V2, V3> void commitRequestLoading (BasicRequest<V1, V2, V3> request, V1 value1) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsLoading (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * Sets value1 then value2 on the copy before committing; value3 is left untouched.
     */
    public <V1, V2, V3> void commitRequestLoading (BasicRequest<V1, V2, V3> request, V1 value1, V2 value2) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsLoading (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            copy.setValue2 (value2);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * Sets all three values on the copy before committing, so the committed request carries
     * exactly these values.
     */
    public <V1, V2, V3> void commitRequestLoading (BasicRequest<V1, V2, V3> request, V1 value1, V2 value2, V3 value3) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsLoading (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            copy.setValue2 (value2);
            copy.setValue3 (value3);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * No success overload takes zero values; the shortest one sets value1 and leaves value2 and
     * value3 as the copy has them.
     */
    public <V1, V2, V3> void commitRequestSuccess (BasicRequest<V1, V2, V3> request, V1 value1) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsSuccess (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    public <V1, V2, V3> void commitRequestSuccess (BasicRequest<V1, V2, V3> request, V1 value1, V2 value2) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsSuccess (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            copy.setValue2 (value2);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    public <V1, V2, V3> void commitRequestSuccess (BasicRequest<V1, V2, V3> request, V1 value1, V2 value2, V3 value3) {
        BasicRequest<V1, V2, V3> copy = request.modifyAsSuccess (RequestManager.getInstance ());
        if (copy != null) {
            copy.setValue1 (value1);
            copy.setValue2 (value2);
            copy.setValue3 (value3);
            RequestManager.getInstance ().commitChange (copy);
        }
    }

    /**
     * Returns the application context, not the context given to the constructor.
     */
    public Context getContext () {
        return this.appContext;
    }

    public Resources getResources () {
        return this.appContext.getResources ();
    }

}
