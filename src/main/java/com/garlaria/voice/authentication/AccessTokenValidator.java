/*
 * Verifies signed JWTs and returns their parsed claims. The public overload takes a public key as
 * base64 text, turns it into an RSA key with toPublicKey, and parses the token with that key. The
 * package-private overload takes a PublicKey that is already built. jjwt parse, signature and
 * expiry failures are rethrown as GarlariaAuthenticationException.
 */
package com.garlaria.voice.authentication;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class AccessTokenValidator {

    private static PublicKey toPublicKey(String key) {
        // Line breaks are removed so a key wrapped across lines still decodes. The basic Base64
        // decoder rejects any other non-alphabet character, such as spaces, carriage returns or
        // BEGIN/END header lines, with IllegalArgumentException, which is mapped below.
        key = key.replace("\n", "");
        PublicKey publicKey = null;
        try {

            byte[] publicBytes = Base64
                    .getDecoder()
                    .decode(key);

            // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure for an RSA key,
            // otherwise generatePublic throws InvalidKeySpecException.
            X509EncodedKeySpec keySpec =
                    new X509EncodedKeySpec(publicBytes);

            KeyFactory keyFactory =
                    KeyFactory.getInstance("RSA");

            publicKey = keyFactory.generatePublic(keySpec);

        } catch (InvalidKeySpecException | IllegalArgumentException | NoSuchAlgorithmException e) {
            throw new GarlariaAuthenticationException(
                    "Public key error, " + e.getMessage());
        }
        return publicKey;
    }

    /**
     * jjwt also enforces the exp claim here, and an expired token throws ExpiredJwtException.
     * Because that is a JwtException, it ends up in the same wrapped error.
     */
    static Jws<Claims> validateToken(String token, PublicKey publicKey) {
        try {
            return Jwts.parser()
                    .setSigningKey(publicKey)
                    .parseClaimsJws(token);
        } catch (JwtException e) {
            throw new GarlariaAuthenticationException(
                    "Unable to parse token", e);
        }
    }

    public static Jws<Claims> validateToken(String token, String publicKey) {
        try {
            PublicKey key = toPublicKey(publicKey);

            return Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token);
        } catch (JwtException e) {
            throw new GarlariaAuthenticationException(
                    " 0 error,  " + e.getMessage());
        } catch (GarlariaAuthenticationException e) {
            throw e;
        }
    }
}
