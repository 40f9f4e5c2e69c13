/*
 * Builds RS256-signed JWT access tokens from the access key id and private key captured at
 * construction. buildJwt fills a header map and a claims map with version, scope, accessKeyId,
 * userId and a time-based UUID, rejecting a missing key, key id or user id. It then passes the
 * maps to the jjwt builder with issued-at, issuer and an optional expiration, and compacts the
 * result to a string. Instances come only from the nested Builder, which copies values without
 * checking them.
 */
package com.garlaria.voice.authentication;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;
import com.garlaria.voice.Garlaria;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.PrivateKey;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AccessTokenProvider {

    private static final String TYPE_JWT = "JWT";
    private static final String ALGORITHM = "RS256";
    /**
     * The issuer embeds the SDK version, for example "com.garlaria-server-sdk-0.0.1".
     */
    private static final String ISSUER = "com.garlaria-server-sdk-" + Garlaria.VERSION_SDK;
    private static final String SCOPE = "USER";

    private final TimeBasedGenerator uuidGenerator;
    private final String accessKeyId;
    private final PrivateKey privateKey;

    private AccessTokenProvider(Builder builder) {
        accessKeyId = builder.accessKeyId;
        privateKey = builder.privateKey;
        // Each provider has its own generator, and every buildJwt call draws a fresh time-based
        // UUID from it for the id claim.
        uuidGenerator = Generators.timeBasedGenerator();
    }

    String buildJwt(String userId, Duration ttl) {

        UUID id = uuidGenerator.generate();

        // One timestamp feeds both the issued-at value and the expiration, so the two differ by
        // exactly ttl.
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        Map<String, Object> claims = new HashMap<>();
        Map<String, Object> headers = new HashMap<>();

        headers.put("typ", TYPE_JWT);
        headers.put("alg", ALGORITHM);

        JwtBuilder builder = null;

        claims.put("version", Garlaria.VERSION);
        claims.put("scope", SCOPE);

        // Checks run in the order private key, access key id, user id, and the first null throws
        // the matching preset exception.
        if (privateKey == null) {
            throw GarlariaAuthenticationException.PrivateKey();
        }

        if (accessKeyId == null) {
            throw GarlariaAuthenticationException.AccessApiKey();
        }

        claims.put("accessKeyId", accessKeyId);

        if (userId == null) {
            throw GarlariaAuthenticationException.UserId();
        }

        claims.put("userId", userId);

        if (id != null) {
            claims.put("id", id);
        }

        builder = Jwts.builder().signWith(privateKey, SignatureAlgorithm.RS256)
                .setHeaderParams(headers)
                .setIssuedAt(now)
                .setIssuer(ISSUER);

        // A null ttl produces a token with no expiration claim. Otherwise the expiration is
        // nowMillis plus ttl: with nowMillis 1,000 and a 24-hour ttl, exp is 86,401,000. A
        // negative ttl gives an exp earlier than iat.
        if (ttl != null) {

            long expMillis = nowMillis + ttl.toMillis();

            Date exp = new Date(expMillis);
            builder.setExpiration(exp);
        }

        // Custom claims are added one by one after the standard ones. HashMap iteration order is
        // unspecified, so claim order in the payload may vary.
        for (Map.Entry<String, Object> entry : claims.entrySet()) {
            builder.claim(entry.getKey(), entry.getValue());
        }
        return builder.compact();
    }


    static class Builder {

        private String accessKeyId;

        private PrivateKey privateKey;

        Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        Builder setPrivateKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        AccessTokenProvider build() {
            return new AccessTokenProvider(this);
        }
    }
}
