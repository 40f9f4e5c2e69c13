/*
 * Holds an access key id and an RSA private key, and issues signed access tokens for a user id.
 * The nested Builder collects the key id and the private key, which can come from a string of key
 * contents or from a file path, and build() creates the instance. The instance wraps the
 * credentials in an AuthenticationContext that does the signing. getAccessToken checks that the
 * credentials are present before delegating to that context, and the one-argument form uses a
 * fixed 24-hour lifetime. The Builder setters reject null input, but build() accepts a builder
 * whose fields were never set.
 */
package com.garlaria.voice;

import com.garlaria.voice.authentication.AuthenticationContext;
import com.garlaria.voice.authentication.GarlariaAuthenticationException;
import com.garlaria.voice.utils.RSAKeyFileReader;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.time.Duration;

public class Garlaria {

    public static final String VERSION = "1";

    public static final String VERSION_SDK = "0.0.1";

    private final String accessKeyId;

    private final PrivateKey privateKey;

    private final AuthenticationContext authContext;

    private Garlaria(Builder builder) {
        accessKeyId = builder.accessKeyId;
        privateKey = builder.privateKey;
        // The context is created once and keeps the same credentials for this instance's lifetime.
        // If either credential is null, the context is still built, and the gap is reported only
        // by getAccessToken.
        authContext = new AuthenticationContext.Builder()
                .setAccessKeyId(accessKeyId)
                .setPrivateKey(privateKey)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    String getAccessKeyId() {
        return accessKeyId;
    }


    /**
     * Checks run in the order key id, private key, ttl, and the first missing value throws. userId
     * is not checked here: a null userId is rejected later inside AccessTokenProvider.buildJwt.
     */
    public String getAccessToken(String userId, Duration ttl) {

        if (accessKeyId == null) {
            throw new GarlariaAuthenticationException("You must provide an access key id");
        }

        if (privateKey == null) {
            throw new GarlariaAuthenticationException("You must provide a private key in addition to your access key Id.");
        }

        if (ttl == null) {
            throw new GarlariaAuthenticationException("The ttl value cannot be null");
        }

        return authContext.generateAccessToken(userId, ttl);
    }

    public String getAccessToken(String userId) {

        if (accessKeyId == null) {
            throw new GarlariaAuthenticationException("You must provide an access key id");
        }

        if (privateKey == null) {
            throw new GarlariaAuthenticationException("You must provide a private key in addition to your access key Id.");
        }

        // Default lifetime: a token issued at time t expires at t plus 86,400,000 ms.
        Duration ttlDuration = Duration.ofHours(24);

        return authContext.generateAccessToken(userId, ttlDuration);
    }

    public static class Builder {

        private String accessKeyId;

        private PrivateKey privateKey;

        /**
         * Package-private. setPrivateKeyFilePath routes its loaded key through here so that a null
         * result from the reader throws instead of being stored.
         */
        Builder setPrivateKeyContents(PrivateKey privateKey) {
            if (privateKey == null) {
                throw new GarlariaAuthenticationException("private key cannot be null");
            }
            this.privateKey = privateKey;
            return this;
        }

        public Builder setPrivateKeyFromString(String privateKeyContents) {
            if (privateKeyContents == null) {
                throw new GarlariaAuthenticationException("private key cannot be null");
            }
            try {
                // A parse failure is wrapped with its cause kept, unlike the file-path setter,
                // which keeps only the message.
                this.privateKey = RSAKeyFileReader.getPrivateKeyFromString(privateKeyContents);
                return this;
            } catch (GeneralSecurityException e) {
                throw new GarlariaAuthenticationException("Unable to read private key ", e);
            }
        }

        public Builder setPrivateKeyFilePath(String privateKeyPath) {
            if (privateKeyPath == null) {
                throw new GarlariaAuthenticationException(
                        "privateKeyFilePath can not be null");
            }
            PrivateKey privateKey;

            try {
                // The returned Path is discarded. This call only checks path syntax, so a
                // malformed path fails with the JDK's message before any file read.
                Paths.get(privateKeyPath);
                privateKey = null;
            } catch (InvalidPathException | NullPointerException ex) {
                throw new GarlariaAuthenticationException(ex.getMessage());
            }

            try {
                // Any failure while reading or parsing the file is rethrown with its message only,
                // and the original exception is not attached as the cause.
                privateKey = RSAKeyFileReader.getPrivateKey(privateKeyPath);
            } catch (Exception e) {
                throw new GarlariaAuthenticationException(e.getMessage());
            }

            return setPrivateKeyContents(privateKey);
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public Builder setAccessKeyId(String accessKeyId) {
            if (accessKeyId == null) {
                throw new GarlariaAuthenticationException(
                        "The access key Id can not be null");
            }
            this.accessKeyId = accessKeyId;
            return this;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }

        /**
         * No validation happens here, so missing credentials surface only when a token is
         * requested.
         */
        public Garlaria build() {
            return new Garlaria(this);
        }
    }
}
