/*
 * Holds an access key id and a private key, and at construction passes them to a single
 * AccessTokenProvider, which receives every generateAccessToken call. Its Builder stores values
 * without checking them, so null credentials are reported only when a token is requested. Neither
 * the credentials nor the provider change after build.
 */
package com.garlaria.voice.authentication;

import java.security.PrivateKey;
import java.time.Duration;

public class AuthenticationContext {

    private final String accessKeyId;

    private final PrivateKey privateKey;

    private final AccessTokenProvider accessTokenProvider;

    private AuthenticationContext(Builder builder) {
        accessKeyId = builder.accessKeyId;
        privateKey = builder.privateKey;
        accessTokenProvider = new AccessTokenProvider.Builder()
                .setAccessKeyId(accessKeyId)
                .setPrivateKey(privateKey)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the access key id. No separate account id is stored.
     */
    public String getAccountId() {
        return accessKeyId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public String generateAccessToken(String userId, Duration ttlDuration) {
        // A null ttlDuration is passed on unchanged and yields a token without an expiration
        // claim.
        return accessTokenProvider.buildJwt(userId, ttlDuration);
    }

    public static class Builder {

        private String accessKeyId;

        private PrivateKey privateKey;

        public Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder setPrivateKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public AuthenticationContext build() {
            return new AuthenticationContext(this);
        }
    }

}
