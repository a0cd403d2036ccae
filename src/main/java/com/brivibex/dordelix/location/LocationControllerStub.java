/*
 * Stands in for the real controller when location is turned off. RSSI and commissioning
 * notifications are dropped, and the native-API flag always reads false. Each of the three request
 * calls still creates a request and returns its id, but the request ends in a NOT_FOUND error on
 * the executor. Callers therefore handle the disabled case through their usual error path.
 */
package com.brivibex.dordelix.location;

import android.content.Context;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;

public class LocationControllerStub extends BasicController implements LocationController
{
    private LocationControllerSyncStub sync;

    public LocationControllerStub(Context context)
    {
        super(context);
        this.sync = new LocationControllerSyncStub();
    }

    /**
     * Unlike the real controller, no loading state is committed before the error.
     */
    private void rejectBestGeoLocation(Requests.BestGeoLocationRequest request)
    {
        commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND));
    }

    private void rejectEmailLocationEventsLog(Requests.LocationEventsLogForEmailRequest request)
    {
        commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND));
    }

    private void rejectSaveLocationEventsOnDisk(Requests.SaveLocationEventsOnDiskRequest request)
    {
        commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND));
    }

    @Override
    public boolean isUsingNativeLocationApi() {
        return false;
    }

    @Override
    public void notifyDevicesCommissioningStateChanged() {
        // no action
    }

    @Override
    public void requestAppendRSSIEvent(NexoIdentifier nexoIdentifier, int rssi) {
        // no action
    }

    @Override
    public int requestBestGeoLocation(NexoIdentifier nexoIdentifier)
    {
        Requests.BestGeoLocationRequest request = RequestManager.getInstance().createRequest(Requests.BestGeoLocationRequest.class);
        // The rejection is queued on the executor rather than committed inline, so the error comes
        // back asynchronously, just as the real implementation's results do.
        RequestManager.getInstance().getRequestExecutor().execute(() -> rejectBestGeoLocation(request));
        return request.getRequestId();
    }

    @Override
    public int requestLocationEventsForEmail()
    {
        Requests.LocationEventsLogForEmailRequest request = RequestManager.getInstance().createRequest(Requests.LocationEventsLogForEmailRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> rejectEmailLocationEventsLog(request));
        return request.getRequestId();
    }

    @Override
    public int requestSaveBleLogOnDisk()
    {
        Requests.SaveLocationEventsOnDiskRequest request = RequestManager.getInstance().createRequest(Requests.SaveLocationEventsOnDiskRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> rejectSaveLocationEventsOnDisk(request));
        return request.getRequestId();
    }

    @Override
    public void setUsingNativeLocationApi(boolean usingNativeLocationApi) {
    }

    @Override
    public LocationControllerSyncStub getSync() {
        return sync;
    }
}
