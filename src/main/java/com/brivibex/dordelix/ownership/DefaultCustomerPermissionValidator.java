/*
 * Tells the BLE device parser whether a customer, or the signed-in customer for a given device,
 * may be seen. It checks the authenticated user from CredentialsController and, per device, the
 * ownership database through OwnershipController. Both singletons are looked up again on each
 * call, so a change of signed-in user applies without recreating the validator.
 */
package com.brivibex.dordelix.ownership;

import android.content.Context;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParser;

public class DefaultCustomerPermissionValidator implements NexoBleDeviceParser.CustomerPermissionValidator {

    private Context context;

    private DefaultCustomerPermissionValidator(final Context context) {
        this.context = context;
    }

    public static NexoBleDeviceParser.CustomerPermissionValidator createInstance(final Context context) {
        return new DefaultCustomerPermissionValidator(context);
    }

    @Override
    public boolean isCustomerAllowed(int customerId) {
        // A customer id passes when it equals the authenticated user's own id or when the
        // credentials store allows it.
        return (
                (customerId == CredentialsController.getInstance(context).getSync().getAuthenticatedUser().getCustomerId()) ||
                        (CredentialsController.getInstance(context).getSync().isCustomerAllowed(customerId)));
    }

    @Override
    public boolean isCustomerAllowed(final NexoIdentifier nexoIdentifier) {
        return OwnershipController.getInstance(context).getSync().isCustomerAllowed(
                CredentialsController.getInstance(context).getSync().getAuthenticatedUser().getCustomerId(), nexoIdentifier
        );
    }
}
