/*
 * Unchecked exception raised for every credential, key and token error in the package, so callers
 * need not declare it. The package-private factories supply fixed messages for the three null
 * checks in AccessTokenProvider.buildJwt.
 */
package com.garlaria.voice.authentication;

public class GarlariaAuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GarlariaAuthenticationException(String message) {
        super(message);
    }

    public GarlariaAuthenticationException() {
    }

    public GarlariaAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GarlariaAuthenticationException(Throwable cause) {
        super(cause);
    }

    static GarlariaAuthenticationException UserId() {
        return new GarlariaAuthenticationException("The user id cannot be null");
    }

    static GarlariaAuthenticationException PrivateKey() {
        return new GarlariaAuthenticationException("The private key cannot be null");
    }

    static GarlariaAuthenticationException AccessApiKey() {
        return new GarlariaAuthenticationException("The access api key cannot be null");
    }

}
