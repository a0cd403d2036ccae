/*
 * Writes each remotely requested parameter to the controller through the procedure manager chosen
 * by the controller identifier. It returns the parameters as the device reported them after the
 * write, each paired with its original remote update id.
 */
package com.brivibex.dordelix.usecase;

import android.content.Context;

import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.RemoteNexoParameter;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;

import java.util.LinkedList;
import java.util.List;

public final class ApplyControllerParametersUpdateUseCase {

    /**
     * A lazily created singleton. The context from the first call is kept as the application
     * context, and later contexts are ignored.
     */
    private static ApplyControllerParametersUpdateUseCase instance;
    private Context context;

    private ApplyControllerParametersUpdateUseCase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ApplyControllerParametersUpdateUseCase getInstance(Context context) {
        if (instance == null) {
            instance = new ApplyControllerParametersUpdateUseCase(context);
        }
        return instance;
    }

    public List<RemoteNexoParameter> execute(List<RemoteNexoParameter> remoteParametersToUpdate, NexoIdentifier nexoIdentifier) {
        return applyParameters(remoteParametersToUpdate, nexoIdentifier, context);
    }
    private static List<RemoteNexoParameter> applyParameters(List<RemoteNexoParameter> remoteParametersToUpdate, NexoIdentifier nexoIdentifier, Context context) {
        List<RemoteNexoParameter> remoteNexoParameterList = new LinkedList<>();
        // Input order is kept. A parameter whose write throws NexoBleError is logged together with
        // its text form and left out, so the result can be shorter than the input, and an empty
        // input gives an empty list.
        for (int i = 0; i < remoteParametersToUpdate.size(); i++) {
            RemoteNexoParameter parameter = remoteParametersToUpdate.get(i);
            NexoParameter nexoParameter = parameter.getNexoParameter();
            try {
                // The value written is the parameter's own value, which
                // GetParametersToUpdateUseCase has already set from the cloud response.
                NexoParameter updatedParameter = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context)
                        .setNexoParameter(nexoIdentifier, nexoParameter, nexoParameter.getValue());
                RemoteNexoParameter remoteParameter = new RemoteNexoParameter(parameter.getRemoteId(), updatedParameter);
                remoteNexoParameterList.add(remoteParameter);
            } catch (NexoBleError nexoBleError) {
                ExceptionLoggerProvider.getInstance().getExceptionLogger()
                        .logException(nexoBleError, "NexoModemParametersUpdateManager::updateParameters",
                                nexoParameter.toString());

            }
        }
        return remoteNexoParameterList;
    }
}
