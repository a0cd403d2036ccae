package com.brivibex.dordelix.model.cloud;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * OAuth token answered by the token call (access and refresh token, lifetime in seconds); the
 * names are the token endpoint's own, so they are given explicitly instead of capitalized.
 */
public class BearerToken {

    private String accessToken;

    private String refreshToken;

    private String tokenType;

    private long expiresIn;

    /**
     * Set when the token is received, so the expiry can be computed from expiresIn.
     */
    private long issuedAt = System.currentTimeMillis();

    @JsonGetter("access_token")
    public String getAccessToken() {
        return accessToken;
    }

    @JsonSetter("access_token")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JsonGetter("refresh_token")
    public String getRefreshToken() {
        return refreshToken;
    }

    @JsonSetter("refresh_token")
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @JsonGetter("token_type")
    public String getTokenType() {
        return tokenType;
    }

    @JsonSetter("token_type")
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @JsonGetter("expires_in")
    public long getExpiresIn() {
        return expiresIn;
    }

    @JsonSetter("expires_in")
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    @JsonGetter("issued_at")
    public long getIssuedAt() {
        return issuedAt;
    }

    @JsonSetter("issued_at")
    public void setIssuedAt(long issuedAt) {
        this.issuedAt = issuedAt;
    }

    /**
     * A token without a lifetime never counts as expired; the server's 401 then decides.
     */
    @JsonIgnore
    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() >= issuedAt + expiresIn * 1000L;
    }
}
