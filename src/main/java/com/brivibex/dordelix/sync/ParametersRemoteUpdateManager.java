/*
 * Runs a round of remote parameter updates for one controller. It fetches the pending updates from
 * the cloud, writes them to the controller, and posts back only those that were written. The class
 * is static-only.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.model.RemoteNexoParameter;
import com.brivibex.dordelix.model.cloud.parameters.RemoteExternalParameter;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.usecase.ApplyControllerParametersUpdateUseCase;
import com.brivibex.dordelix.usecase.GetParametersToUpdateUseCase;
import com.brivibex.dordelix.usecase.PostParametersToUpdateUseCase;
import com.brivibex.dordelix.utils.CollectionsUtils;

import java.util.LinkedList;
import java.util.List;

public final class ParametersRemoteUpdateManager {

    /**
     * Static synchronized, so only one update round runs at a time across all controllers. A
     * RequestError from fetching or posting is logged and swallowed, so callers never see a
     * failure.
     */
    public static synchronized void updateParameters(NexoIdentifier nexoIdentifier, Context context) {
        try {
            List<RemoteNexoParameter> remoteParametersToUpdate =
                    GetParametersToUpdateUseCase.getInstance(context).execute(nexoIdentifier);
            // Parameters whose device write failed are dropped here. An empty result still leads
            // to a post call with an empty list.
            remoteParametersToUpdate = applyControllerUpdates(nexoIdentifier, context, remoteParametersToUpdate);
            postParameters(nexoIdentifier, context, remoteParametersToUpdate);
        } catch (RequestError requestError) {
            ExceptionLoggerProvider.getInstance().getExceptionLogger()
                    .logException(requestError, "NexoModemParametersUpdateManager::updateParameters");
        }
    }

    private static List<RemoteNexoParameter> applyControllerUpdates(NexoIdentifier nexoIdentifier, Context context, List<RemoteNexoParameter> remoteParametersToUpdate) {
        return ApplyControllerParametersUpdateUseCase.getInstance(context).execute(remoteParametersToUpdate, nexoIdentifier);
    }

    private static void postParameters(NexoIdentifier nexoIdentifier, Context context,  List<RemoteNexoParameter> remoteParametersToUpdate) throws RequestError{
        List<RemoteExternalParameter> remoteExternalParameterList = toExternalParameters(remoteParametersToUpdate);
        PostParametersToUpdateUseCase.getInstance(context).execute(remoteExternalParameterList, nexoIdentifier);
    }

    /**
     * Converts each applied parameter to the cloud form, keeping the list order.
     */
    private static List<RemoteExternalParameter> toExternalParameters(List<RemoteNexoParameter> remoteParametersToUpdate) {
        List<RemoteExternalParameter> remoteExternalParameterList = new LinkedList<>();
        CollectionsUtils.forEach(remoteParametersToUpdate, parameter -> addExternalParameter(remoteExternalParameterList, parameter));
        return remoteExternalParameterList;
    }

    /**
     * The remote update id is carried over so the cloud can match the report to its request. The
     * value is rendered as a Celsius string, which is the same unit GetParametersToUpdateUseCase
     * uses when parsing it.
     */
    private static void addExternalParameter(List remoteExternalParameterList, RemoteNexoParameter parameter) {
        RemoteExternalParameter remoteExternalParameter = new RemoteExternalParameter();
        remoteExternalParameter.setParameterUpdateId(parameter.getRemoteId());
        remoteExternalParameter.setParamterTypeCode(parameter.getNexoParameter().getCode());
        remoteExternalParameter.setValue(DeviceParameterReader.intValueToString(parameter.getNexoParameter(),
                NexoControllerAssets.TemperatureUnit.CELSIUS, parameter.getNexoParameter().getValue()));
        remoteExternalParameterList.add(remoteExternalParameter);
    }

    private ParametersRemoteUpdateManager() {
    }
}
