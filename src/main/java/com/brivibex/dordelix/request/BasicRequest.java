/*
 * Holds a request's id, up to three typed result values, an error and a lifecycle state, and
 * reports state changes to one optional listener. State changes are copy-based. Each modifyAs
 * method asks the RequestManager for a fresh instance of the same class with the same id and
 * listener, sets the new state on that copy, and returns it. The caller then passes the copy to
 * RequestManager.commitChange, which replaces the stored instance and posts it. Reading the state
 * through getRequestState removes a finished request from the manager; pickRequestState reads it
 * without touching the manager.
 */
package com.brivibex.dordelix.request;

/**
 * V1, V2 and V3 type the three value slots; subclasses pass Void for slots they leave unused.
 */
public abstract class BasicRequest<V1, V2, V3> {

    public interface RequestStateListener {
        /**
         * Called only from setRequestState, synchronously on the caller's thread, and only when
         * the state really changes.
         */
        void onStateChanged(RequestState requestState);
    }

    public enum RequestState {
        /**
         * Every request starts as UNKNOWN; the manager treats PAUSED as not active, and
         * getRequestState treats ERROR and SUCCESS as finished.
         */
        UNKNOWN, LOADING, ERROR, SUCCESS, PAUSED
    }

    //-- Holds the request id associated with this request
    private int requestId;

    private V1 value1;
    private V2 value2;
    private V3 value3;

    //-- Holds the error state of the request
    private RequestError requestError;

    //-- Listener notified whenever the state of this request changes
    private RequestStateListener requestStateListener;

    //-- The actual internal stored state of the request
    private RequestState requestState = RequestState.UNKNOWN;

    public BasicRequest() {
    }

    /**
     * A plain comparison without the recycling side effect of getRequestState, which is why the
     * manager filters its stored requests with it.
     */
    public boolean checkRequestSate(RequestState checkState) {
        return requestState == checkState;
    }

    public RequestError getRequestError() {
        return requestError;
    }

    public int getRequestId() {
        return requestId;
    }

    public RequestState getRequestState() {
        //-- Recycles stopped requests as soon as possible
        if (requestState == RequestState.ERROR || requestState == RequestState.SUCCESS) {
            // Removes the map entry for this id, even when a different instance with that id is
            // the one stored; the returned state is not changed.
            RequestManager.getInstance().recycleRequest(requestId);
        }

        return requestState;
    }

    public RequestStateListener getRequestStateListener() {
        return requestStateListener;
    }

    public V1 getValue1() {
        return value1;
    }

    public V2 getValue2() {
        return value2;
    }

    public V3 getValue3() {
        return value3;
    }

    public BasicRequest<V1, V2, V3> modifyAsError(RequestManager requestManager) {
        // The copy is a new object with null values and no error, so anything still needed must be
        // set again before committing. This instance keeps its old state. Returns null once the id
        // is no longer registered.
        BasicRequest<V1, V2, V3> editableRequest = requestManager.modifyRequest(getRequestId());

        if (editableRequest != null) {
            editableRequest.setRequestState(RequestState.ERROR);
        }

        return editableRequest;
    }

    public BasicRequest<V1, V2, V3> modifyAsLoading(RequestManager requestManager) {
        BasicRequest<V1, V2, V3> editableRequest = requestManager.modifyRequest(getRequestId());

        if (editableRequest != null) {
            editableRequest.setRequestState(RequestState.LOADING);
        }

        return editableRequest;
    }

    public BasicRequest<V1, V2, V3> modifyAsPaused(RequestManager requestManager) {
        BasicRequest<V1, V2, V3> editableRequest = requestManager.modifyRequest(getRequestId());

        if (editableRequest != null) {
            editableRequest.setRequestState(RequestState.PAUSED);
        }

        return editableRequest;
    }

    public BasicRequest<V1, V2, V3> modifyAsSuccess(RequestManager requestManager) {
        BasicRequest<V1, V2, V3> editableRequest = requestManager.modifyRequest(getRequestId());

        if (editableRequest != null) {
            editableRequest.setRequestState(RequestState.SUCCESS);
        }

        return editableRequest;
    }

    public RequestState pickRequestState() {
        return requestState;
    }

    public void setRequestError(RequestError requestError) {
        this.requestError = requestError;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRequestState(RequestState requestState) {
        // Setting the same state again does nothing and sends no notification.
        if (this.requestState != requestState) {
            this.requestState = requestState;

            if (this.requestStateListener != null) {
                this.requestStateListener.onStateChanged(this.requestState);
            }
        }
    }

    public void setRequestStateListener(RequestStateListener stateChangedListener) {
        this.requestStateListener = stateChangedListener;
    }

    public void setValue1(V1 value) {
        this.value1 = value;
    }

    public void setValue2(V2 value) {
        this.value2 = value;
    }

    public void setValue3(V3 value) {
        this.value3 = value;
    }
}
