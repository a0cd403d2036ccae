package com.brivibex.dordelix.cloud;

import com.brivibex.dordelix.model.AuthenticatedUser.UserRole;

import java.util.Set;

/**
 * Role gates of the signed-in user. A user without roles passes none of them.
 */
public final class RolesHelper {

    private RolesHelper() {
    }

    /**
     * Repair tools (alarms, service log) are for service engineers only.
     */
    public static boolean canAccessRepairTools(Set<UserRole> userRoles) {
        return userRoles != null && (userRoles.contains(UserRole.COMPANY_SERVICE_ENGINEER)
                || userRoles.contains(UserRole.DORDELIX_SERVICE_ENGINEER));
    }

    /**
     * Data downloads and uploads: every company role; a retailer only sees its coolers.
     */
    public static boolean canSyncData(Set<UserRole> userRoles) {
        return userRoles != null && (canAccessRepairTools(userRoles)
                || userRoles.contains(UserRole.COMPANY_SALES_REPRESENTATIVE));
    }

    /**
     * Commissioning alerts about the devices around go to the roles that can commission them.
     */
    public static boolean canReceiveDeviceInfoNotification(Set<UserRole> userRoles) {
        return canSyncData(userRoles);
    }
}
