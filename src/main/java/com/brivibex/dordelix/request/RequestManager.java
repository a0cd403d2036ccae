/*
 * Acts as a process-wide registry and dispatcher for requests. createRequest instantiates a
 * request class by reflection, gives it the next id from a counter starting at 1, and stores it in
 * a concurrent map. Later state changes go through modifyRequest, which hands out a fresh copy,
 * and commitChange, which swaps the copy into the map under the same id. Each committed or
 * re-checked request and each posted Event goes into a Message for a Handler on the main looper.
 * That Handler posts it on an Otto Bus, so objects registered through register receive them on the
 * main thread. A 20-thread pool is exposed through getRequestExecutor for request work.
 */
package com.brivibex.dordelix.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.otto.Bus;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestManager {

    private static RequestManager instance;

    /**
     * The class needs an accessible no-arg constructor. A null class, an InstantiationException or
     * an IllegalAccessException all give null.
     */
    private static <V1, V2, V3, T extends BasicRequest<V1, V2, V3>> T newRequestInstance(Class<T> requestClass) {
        T createditem = null;

        if (requestClass != null) {
            try {
                createditem = requestClass.newInstance();
            } catch (InstantiationException exc) {

            } catch (IllegalAccessException exc) {

            }
        }

        return createditem;
    }

    /**
     * Ids start at 1, so 0 and negative ids never name a request, which the requestId > 0 checks
     * rely on.
     */
    private AtomicInteger requestIdCounter = new AtomicInteger(1);
    /**
     * Raw-typed so requests of any value types share one map. ConcurrentHashMap iterators are
     * weakly consistent, so the scans below do not fail if entries change meanwhile.
     */
    private Map<Integer, BasicRequest> requestsById;

    private Bus eventBus = new Bus();

    private Handler handler;
    private Executor requestExecutor;


    private RequestManager() {
        // The Handler runs handleMessage on the main thread whichever thread sent the message.
        handler = new Handler(Looper.getMainLooper(),this::handleMessage);
        requestExecutor = Executors.newFixedThreadPool(20);
        requestsById = new ConcurrentHashMap<>();
    }

    private boolean handleMessage(Message msg) {
        boolean isHandled = false;

        // Returning false for other messages lets the Handler fall back to its own handling.
        if (msg != null && (msg.obj instanceof BasicRequest || msg.obj instanceof Event)) {
            eventBus.post(msg.obj);
            isHandled = true;
        }

        return isHandled;
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Re-posts the stored request so subscribers receive its current state again; an unknown id
     * does nothing.
     */
    public void checkRequestStatus(int requestId) {
        BasicRequest request = requestsById.get(requestId);

        if (request != null) {
            postRequest(request);
        }
    }

    /**
     * Only ids still in the map are committed; a request recycled meanwhile is dropped without a
     * post. Remove-then-put keeps one entry per id, and the method shares the manager's lock with
     * recycleRequest.
     */
    public synchronized <V1, V2, V3> void commitChange(BasicRequest<V1, V2, V3> request) {
        if (isAlive(request.getRequestId())) {
            this.recycleRequest(request.getRequestId());
            requestsById.put(request.getRequestId(), request);
            postRequest(request);
        }
    }

    /**
     * For example, the first call stores its request under id 1 and the next under id 2.
     */
    public <V1, V2, V3, T extends BasicRequest<V1, V2, V3>> T createRequest(Class<T> requestClass) {
        T request = newRequestInstance(requestClass);
        request.setRequestId(requestIdCounter.getAndIncrement());
        requestsById.put(request.getRequestId(), request);

        return request;
    }

    /**
     * Returns the first match in map iteration order, which does not follow creation order, or
     * null when none matches.
     */
    public <T extends BasicRequest<?, ?, ?>> T getActiveRequest(Class<T> filterType, BasicRequest.RequestState stateType) {
        Iterator<Map.Entry<Integer, BasicRequest>> iterator = requestsById.entrySet().iterator();
        T request = null;

        while (iterator.hasNext() && request == null) {
            Map.Entry<Integer, BasicRequest> nextEntry = iterator.next();

            if (filterType.isInstance(nextEntry.getValue()) && nextEntry.getValue().checkRequestSate(stateType)) {
                request = (T)nextEntry.getValue();
            }
        }

        return request;
    }

    public Executor getRequestExecutor() {
        return requestExecutor;
    }

    /**
     * True if any stored request is of the class or a subclass, whatever its state.
     */
    public <T extends BasicRequest<?, ?, ?>> boolean hasActive(Class<T> filterType) {
        Iterator<Map.Entry<Integer, BasicRequest>> iterator = requestsById.entrySet().iterator();
        boolean isActive = false;

        while (iterator.hasNext() && !isActive) {
            Map.Entry<Integer, BasicRequest> nextEntry = iterator.next();

            if (filterType.isInstance(nextEntry.getValue())) {
                isActive = true;
            }
        }

        return isActive;
    }

    public boolean isActive(int requestId) {
        // For example, a stored request in PAUSED gives false, one in LOADING gives true, and an
        // id below 1 or not stored gives false.
        return requestId > 0 && requestsById.containsKey(requestId) && !isRequestInState(requestId, BasicRequest.RequestState.PAUSED);
    }

    public boolean isAlive(int requestId) {
        return requestId > 0 && requestsById.containsKey(requestId);
    }

    /**
     * Only the id and listener are copied. The caller must set values and error on the copy before
     * committing, and gets null for an unknown id.
     */
    public <V1, V2, V3> BasicRequest<V1, V2, V3> modifyRequest(int requestId) {
        BasicRequest request = requestsById.get(requestId);

        if (request != null) {
            //-- A fresh instance of the same type that keeps the id and the listener
            BasicRequest modifiableRequest = newRequestInstance((Class) request.getClass());
            modifiableRequest.setRequestId(requestId);
            modifiableRequest.setRequestStateListener(request.getRequestStateListener());
            return modifiableRequest;
        }

        return null;
    }

    public void pauseRequest(int requestId) {
        BasicRequest request = requestsById.get(requestId);

        if (request != null) {
            // Goes through getInstance, which returns this same object because the private
            // constructor is only called there.
            request = request.modifyAsPaused(RequestManager.getInstance());

            if (request != null) {
                RequestManager.getInstance().commitChange(request);
            }
        }
    }

    public void postEvent(Event event) {
        Message eventEvent = Message.obtain();
        eventEvent.obj = event;

        // The event reaches subscribers later on the main thread, never synchronously inside this
        // call.
        handler.sendMessage(eventEvent);
    }

    /**
     * Also called from BasicRequest.getRequestState once a request reaches ERROR or SUCCESS.
     */
    public synchronized void recycleRequest(int requestId) {
        requestsById.remove(requestId);
    }

    public void register(Object object) {
        eventBus.register(object);
    }

    public void resumeRequest(int requestId) {
        BasicRequest request = requestsById.get(requestId);

        if (request != null) {
            request = request.modifyAsLoading(RequestManager.getInstance());

            if (request != null) {
                RequestManager.getInstance().commitChange(request);
            }
        }
    }

    public void setRequestStateListener(int requestId, BasicRequest.RequestStateListener stateChangedListener) {
        // The listener is changed on a copy and committed, which also posts the request to
        // subscribers.
        BasicRequest requestFound = modifyRequest(requestId);

        if (requestFound != null) {
            requestFound.setRequestStateListener(stateChangedListener);
            commitChange(requestFound);
        }
    }

    public void unregister(Object object) {
        eventBus.unregister(object);
    }

    private boolean isRequestInState(int requestId, BasicRequest.RequestState checkState) {
        boolean isRequestState = false;
        BasicRequest request = requestsById.get(requestId);

        if (request != null) {
            isRequestState = request.checkRequestSate(checkState);
        }

        return isRequestState;
    }

    public <T extends BasicRequest<?, ?, ?>> boolean hasActive(Class<T> filterType, BasicRequest.RequestState stateType) {
        Iterator<Map.Entry<Integer, BasicRequest>> iterator = requestsById.entrySet().iterator();
        boolean isActive = false;

        while (iterator.hasNext() && !isActive) {
            Map.Entry<Integer, BasicRequest> nextEntry = iterator.next();

            if (filterType.isInstance(nextEntry.getValue()) && nextEntry.getValue().checkRequestSate(stateType)) {
                isActive = true;
            }
        }

        return isActive;
    }

    public boolean isActive(Integer requestId) {
        // The boxed overload adds a null check and otherwise matches the int version.
        return requestId != null && requestId > 0 && requestsById.containsKey(requestId) && !isRequestInState(requestId, BasicRequest.RequestState.PAUSED);
    }

    public void checkRequestStatus(Integer requestId) {
        BasicRequest basicRequest = requestsById.get(requestId);

        if (basicRequest != null) {
            postRequest(basicRequest);
        }
    }

    public <T extends BasicRequest<?, ?, ?>> T getActiveRequest(Class<T> filterType) {
        Iterator<Map.Entry<Integer, BasicRequest>> iterator = requestsById.entrySet().iterator();
        T request = null;

        while (iterator.hasNext() && request == null) {
            Map.Entry<Integer, BasicRequest> nextEntry = iterator.next();

            if (filterType.isInstance(nextEntry.getValue())) {
                request = (T)nextEntry.getValue();
            }
        }

        return request;
    }

    public boolean isActive(int requestId, BasicRequest.RequestState stateType) {
        // Unlike the other isActive overloads, this one tests for a given state, PAUSED included.
        return requestId > 0 && requestsById.containsKey(requestId) && isRequestInState(requestId, stateType);
    }

    /**
     * Posts every stored request of the class, not just the first one found.
     */
    public <T extends BasicRequest<?, ?, ?>> void checkRequestStatus(Class<T> filterType) {
        Iterator<Map.Entry<Integer, BasicRequest>> iterator = requestsById.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, BasicRequest> nextEntry = iterator.next();

            if (filterType.isInstance(nextEntry.getValue())) {
                postRequest(nextEntry.getValue());
            }
        }
    }

    private <V1, V2, V3> void postRequest(BasicRequest<V1, V2, V3> request) {
        Message eventRequest = Message.obtain();
        eventRequest.obj = request;

        handler.sendMessage(eventRequest);
    }
}
