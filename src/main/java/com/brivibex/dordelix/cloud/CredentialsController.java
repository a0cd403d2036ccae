package com.brivibex.dordelix.cloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.UserDetailsResponse;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.response.TrustedCustomer;
import com.brivibex.dordelix.room.entities.TrustedCustomerRoom;
import com.brivibex.dordelix.room.repository.CommonRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sign-in of the engine: gets the bearer token for a user, keeps the signed-in user (token, profile,
 * roles, customer id) in the encrypted CredentialsCache, refreshes the token and keeps the trusted
 * customers in the CommonRepository. The request methods run on the request executor and report
 * through the matching Requests type; getSync() holds the blocking forms.
 */
public class CredentialsController extends BasicController {

    private static CredentialsController instance;

    private final CredentialsControllerSync sync;

    private CredentialsController(Context context) {
        super(context);
        sync = new CredentialsControllerSync();
    }

    /**
     * Lazy singleton: the first context passed is the one kept.
     */
    public static CredentialsController getInstance(Context context) {
        if (instance == null) {
            instance = new CredentialsController(context);
        }
        return instance;
    }

    public CredentialsControllerSync getSync() {
        return sync;
    }

    /**
     * Answers TRUE in value1 (and the user in value2) while a token is held.
     */
    public int requestIsAuthenticated() {
        final Requests.IsAuthenticatedRequest request = RequestManager.getInstance().createRequest(Requests.IsAuthenticatedRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(
                () -> commitRequestSuccess(request, sync.isAuthenticated(), sync.getAuthenticatedUser()));
        return request.getRequestId();
    }

    private int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public class CredentialsControllerSync {

        CredentialsControllerSync() {
        }

        /**
         * The cached user; never null (an empty user when nobody signed in).
         */
        public AuthenticatedUser getAuthenticatedUser() {
            return CredentialsCache.getInstance(getContext()).getUnlocked();
        }

        public boolean isAuthenticated() {
            BearerToken token = getAuthenticatedUser().getBearerToken();
            return token != null && !TextUtils.isEmpty(token.getAccessToken());
        }

        /**
         * Gets a token for the user, then the user's details (roles, customer) and the token for
         * the log uploads. A wrong user or password comes back as ACCOUNT_UNKNOWN.
         */
        public AuthenticatedUser authenticate(String email, String password) throws RequestError {
            CloudApiManager cloudApiManager = CloudApiManager.getInstance(getContext());
            BearerToken token = cloudApiManager.getToken(email, password, getVersionCode());

            CredentialsCache cache = CredentialsCache.getInstance(getContext());
            AuthenticatedUser user = cache.getAndLock();
            user.clearUserDetails();
            user.setEmail(email);
            user.setBearerToken(token);
            user.setUserRoles(null);
            cache.setAndUnlock(user);

            getUserDetails();

            try {
                dropboxToken = cloudApiManager.requestToken(email, password, getVersionCode(),
                        getContext().getString(R.string.CONFIG_DROPBOX_API_CLIENT_ID));
            } catch (RequestError e) {
                // log uploads only; the sign-in stands without it
                dropboxToken = null;
            }
            cache.save();
            return getAuthenticatedUser();
        }

        /**
         * The held token; an expired one is refreshed first, and kept when the refresh fails so the
         * call's own 401 handling decides.
         */
        public BearerToken getBearerToken() {
            BearerToken token = getAuthenticatedUser().getBearerToken();
            if (token != null && token.isExpired()) {
                try {
                    return refreshBearerToken();
                } catch (RequestError e) {
                    return token;
                }
            }
            return token;
        }

        /**
         * Exchanges the refresh token for a new token and stores it. Without a token this fails as
         * INVALID_AUTH_KEY.
         */
        public synchronized BearerToken refreshBearerToken() throws RequestError {
            CredentialsCache cache = CredentialsCache.getInstance(getContext());
            BearerToken refreshed = CloudApiManager.getInstance(getContext())
                    .refreshToken(getAuthenticatedUser().getBearerToken(), getVersionCode());
            AuthenticatedUser user = cache.getAndLock();
            user.setBearerToken(refreshed);
            cache.setAndUnlock(user);
            cache.save();
            return refreshed;
        }

        private BearerToken dropboxToken;

        public BearerToken getDropboxBearerToken() {
            return dropboxToken;
        }

        /**
         * Fetches the user's details and applies them to the signed-in user: profile, customer
         * id and the roles named in the permissions.
         */
        public UserDetailsResponse getUserDetails() throws RequestError {
            UserDetailsResponse details = CloudApiManager.getInstance(getContext()).getUserDetails(getBearerToken());
            CredentialsCache cache = CredentialsCache.getInstance(getContext());
            AuthenticatedUser user = cache.getAndLock();
            user.setFullName(details.getFullName());
            user.setFirstname(details.getFirstname());
            user.setSurname(details.getSurname());
            user.setCompany(details.getCompany());
            user.setPermissions(details.getPermissions());
            user.setCustomerId(details.getCustomerId());
            user.setUserRoles(parseRoles(details.getPermissions()));
            cache.setAndUnlock(user);
            cache.save();
            return details;
        }

        /**
         * Trusted customers of the signed-in user, from the local store.
         */
        public boolean isCustomerAllowed(int customerId) {
            String email = getAuthenticatedUser().getEmail();
            return email != null && CommonRepository.getInstance(getContext()).hasTrustedCustomer(customerId, email);
        }

        /**
         * Replaces the stored trusted customers of the signed-in user with the cloud's list.
         */
        public void downloadTrustedCustomers(boolean removeLongTimeout) throws RequestError {
            String email = getAuthenticatedUser().getEmail();
            List<TrustedCustomer> customers = CloudApiManager.getInstance(getContext()).getTrustedCustomers(getBearerToken(), removeLongTimeout);
            List<TrustedCustomerRoom> rooms = new ArrayList<>();
            if (customers != null) {
                for (TrustedCustomer customer : customers) {
                    rooms.add(new TrustedCustomerRoom(customer.getCustomerId(), customer.getName(), email));
                }
            }
            CommonRepository.getInstance(getContext()).deleteAllCustomersForOwner(email);
            CommonRepository.getInstance(getContext()).insertTrustedCustomers(rooms);
        }

        /**
         * Tells the cloud (errors ignored) and forgets the user; returns the user signed out.
         */
        public AuthenticatedUser logout() {
            AuthenticatedUser user = getAuthenticatedUser();
            if (isAuthenticated()) {
                try {
                    CloudApiManager.getInstance(getContext()).logout(user.getBearerToken());
                } catch (RequestError ignored) {
                    // the local sign-out goes ahead
                }
            }
            CredentialsCache cache = CredentialsCache.getInstance(getContext());
            cache.getAndLock();
            cache.setAndUnlock(new AuthenticatedUser());
            cache.save();
            dropboxToken = null;
            return user;
        }

        private Set<AuthenticatedUser.UserRole> parseRoles(String permissions) {
            Set<AuthenticatedUser.UserRole> roles = new LinkedHashSet<>();
            if (permissions != null) {
                for (String name : permissions.split(",")) {
                    for (AuthenticatedUser.UserRole role : AuthenticatedUser.UserRole.values()) {
                        if (role.name().equalsIgnoreCase(name.trim())) {
                            roles.add(role);
                        }
                    }
                }
            }
            return roles;
        }
    }
}
