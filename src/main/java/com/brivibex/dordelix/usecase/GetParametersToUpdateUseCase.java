/*
 * Builds the list of pending parameter updates for one controller. It asks the cloud for updates
 * using the authenticated user's bearer token. Each response is matched case-insensitively by code
 * against the controller's known parameters, the current value is downloaded from the device, and
 * a copy is returned carrying the cloud's code, the parsed value and the remote update id.
 * Responses with no matching code, or whose download fails, are skipped.
 */
package com.brivibex.dordelix.usecase;

import android.content.Context;

import com.brivibex.dordelix.cloud.CloudApiManager;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.RemoteNexoParameter;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.parameters.ParametersUpdateResponse;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.utils.CollectionsUtils;

import java.util.LinkedList;
import java.util.List;

public final class GetParametersToUpdateUseCase {

    private static GetParametersToUpdateUseCase instance;
    private Context context;

    private GetParametersToUpdateUseCase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GetParametersToUpdateUseCase getInstance(Context context) {
        if (instance == null) {
            instance = new GetParametersToUpdateUseCase(context);
        }
        return instance;
    }

    /**
     * A RequestError from the cloud call propagates to the caller. Synchronized on the singleton,
     * so concurrent calls run one at a time.
     */
    public synchronized List<RemoteNexoParameter> execute(NexoIdentifier nexoIdentifier) throws RequestError {
        BearerToken bearer = CredentialsController.getInstance(context).getSync().getAuthenticatedUser().getBearerToken();
        List<ParametersUpdateResponse> updateResponseList = CloudApiManager.getInstance(context)
                .getParametersToUpdate(bearer, nexoIdentifier);
        return buildUpdatedParameters(updateResponseList, nexoIdentifier, context);
    }

    private static List<RemoteNexoParameter> buildUpdatedParameters(List<ParametersUpdateResponse> updateResponseList, NexoIdentifier nexoIdentifier, Context context) {
        final List<RemoteNexoParameter> remoteNexoParameterList = new LinkedList<>();
        final List<NexoParameter> nexoParameterList = DeviceParameterReader.getInstance(context, nexoIdentifier).getParametersList();
        CollectionsUtils.forEach(updateResponseList, response -> processUpdateResponse(nexoIdentifier, context, nexoParameterList, remoteNexoParameterList, response));
        return remoteNexoParameterList;
    }

    private static void processUpdateResponse(NexoIdentifier nexoIdentifier, Context context, List<NexoParameter> nexoParameterList, List<RemoteNexoParameter> remoteNexoParameterList, ParametersUpdateResponse response) {
        NexoParameter nexoParameter = findDownloadedParameter(nexoIdentifier, context, response, nexoParameterList);

        if (nexoParameter != null) {
            addRemoteParameter(remoteNexoParameterList, response, nexoParameter);
        }
    }

    /**
     * Returns null both when no known parameter has the response's code and when the device read
     * throws. Only the device error is logged.
     */
    private static NexoParameter findDownloadedParameter(NexoIdentifier nexoIdentifier, Context context,
                                                         ParametersUpdateResponse response, List<NexoParameter> nexoParameterList) {
        NexoParameter nexoParameterMatched = CollectionsUtils.firstOrNull(nexoParameterList,
                nexoParam-> matchesParameterCode(response, nexoParam));

        if (nexoParameterMatched == null) {
            return null;
        }
        NexoParameter nexoParameter = null;
        try {
            nexoParameter = DeviceDataController.getInstance(context).getSync()
                    .downloadSingleParameter(nexoIdentifier, nexoParameterMatched.getId());
        } catch (NexoBleError nexoBleError) {
            ExceptionLoggerProvider.getInstance().getExceptionLogger()
                    .logException(nexoBleError, "NexoModemParametersUpdateManager::convertParametersResponseUpdateToParametersMap");
        }
        return nexoParameter;
    }

    private static boolean matchesParameterCode(ParametersUpdateResponse response, NexoParameter nexoParam) {
        // compareToIgnoreCase returns 0 only for strings that are equal apart from case, so "abc"
        // matches "ABC".
        return response.getParameterTypeCode().compareToIgnoreCase(nexoParam.getCode()) == 0;
    }

    private static void addRemoteParameter(List<RemoteNexoParameter> remoteNexoParameterList, ParametersUpdateResponse response, NexoParameter nexoParameter) {
        // Edits a copy, so the downloaded parameter object is not changed. The code takes the
        // cloud's spelling, and the value is parsed from the cloud string as Celsius.
        NexoParameter newParameter = nexoParameter.copy();

        newParameter.setCode(response.getParameterTypeCode());
        newParameter.setValue(DeviceParameterReader.stringValueToInt(newParameter, NexoControllerAssets.TemperatureUnit.CELSIUS, response.getValue(), true));
        remoteNexoParameterList.add(new RemoteNexoParameter(response.getParameterUpdatedId(), newParameter));
    }
}
