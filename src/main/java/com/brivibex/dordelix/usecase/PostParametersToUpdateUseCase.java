/*
 * Reports applied parameter updates to the cloud for one controller, using the bearer token of the
 * currently authenticated user. A RequestError from the call propagates to the caller.
 */
package com.brivibex.dordelix.usecase;

import android.content.Context;

import com.brivibex.dordelix.cloud.CloudApiManager;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.parameters.RemoteExternalParameter;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.request.RequestError;

import java.util.List;

public class PostParametersToUpdateUseCase {

    private static PostParametersToUpdateUseCase instance;
    private Context context;

    private PostParametersToUpdateUseCase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PostParametersToUpdateUseCase getInstance(Context context) {
        if (instance == null) {
            instance = new PostParametersToUpdateUseCase(context);
        }
        return instance;
    }

    /**
     * The token is read again on every call, and calls on the singleton run one at a time.
     */
    public synchronized void execute(List<RemoteExternalParameter> parameters, NexoIdentifier nexoIdentifier) throws RequestError {
        BearerToken bearer = CredentialsController.getInstance(context).getSync().getAuthenticatedUser().getBearerToken();
        CloudApiManager.getInstance(context).postUpdateParameters(bearer, parameters, nexoIdentifier);
    }
}
