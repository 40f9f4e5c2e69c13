package com.garlaria.voice;

import com.garlaria.voice.authentication.AccessTokenValidator;
import com.garlaria.voice.authentication.GarlariaAuthenticationException;
import io.jsonwebtoken.Claims;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

public class GarlariaTest {

    private static String privateKeyPem;
    private static String publicKey;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPair keyPair = newKeyPair();
        privateKeyPem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static Garlaria garlaria() {
        return Garlaria.builder().setAccessKeyId("key-1").setPrivateKeyFromString(privateKeyPem).build();
    }

    private static long lifetimeSeconds(Claims claims) {
        return (claims.getExpiration().getTime() - claims.getIssuedAt().getTime()) / 1000;
    }

    private static void assertRefused(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(GarlariaAuthenticationException.class, call).getMessage());
    }

    @Test
    public void issuesTokenFromPemText() {
        String token = garlaria().getAccessToken("alice", Duration.ofMinutes(10));

        Claims claims = AccessTokenValidator.validateToken(token, publicKey).getBody();
        assertEquals("alice", claims.get("userId"));
        assertEquals("key-1", claims.get("accessKeyId"));
        assertEquals("USER", claims.get("scope"));
        assertEquals("1", claims.get("version"));
        assertEquals("com.garlaria-server-sdk-0.0.1", claims.getIssuer());
        assertNotNull(claims.get("id"));
        assertEquals(600, lifetimeSeconds(claims));
    }

    @Test
    public void issuesTokenFromKeyFile() throws Exception {
        Path keyFile = Files.createTempFile("garlaria", ".pem");
        Files.write(keyFile, privateKeyPem.getBytes(StandardCharsets.UTF_8));
        try {
            String token = Garlaria.builder().setAccessKeyId("key-1")
                    .setPrivateKeyFilePath(keyFile.toString()).build()
                    .getAccessToken("bob", Duration.ofMinutes(1));

            assertEquals("bob", AccessTokenValidator.validateToken(token, publicKey).getBody().get("userId"));
        } finally {
            Files.delete(keyFile);
        }
    }

    @Test
    public void defaultTokenLivesOneDay() {
        String token = garlaria().getAccessToken("alice");

        assertEquals(24 * 3600, lifetimeSeconds(AccessTokenValidator.validateToken(token, publicKey).getBody()));
    }

    @Test
    public void validatorRefusesOtherKeyAndBadPublicKey() throws Exception {
        String token = garlaria().getAccessToken("alice");
        String otherPublicKey = Base64.getEncoder().encodeToString(newKeyPair().getPublic().getEncoded());

        assertThrows(GarlariaAuthenticationException.class,
                () -> AccessTokenValidator.validateToken(token, otherPublicKey));
        assertThrows(GarlariaAuthenticationException.class,
                () -> AccessTokenValidator.validateToken(token, "not base64!"));
    }

    @Test
    public void refusesWhatTheCallerGotWrong() {
        Duration ttl = Duration.ofMinutes(1);
        assertRefused("You must provide an access key id",
                () -> Garlaria.builder().setPrivateKeyFromString(privateKeyPem).build().getAccessToken("alice", ttl));
        assertRefused("You must provide a private key in addition to your access key Id.",
                () -> Garlaria.builder().setAccessKeyId("key-1").build().getAccessToken("alice"));
        assertRefused("The ttl value cannot be null", () -> garlaria().getAccessToken("alice", null));
        assertRefused("The user id cannot be null", () -> garlaria().getAccessToken(null, ttl));
        assertRefused("The access key Id can not be null", () -> Garlaria.builder().setAccessKeyId(null));
        assertRefused("private key cannot be null", () -> Garlaria.builder().setPrivateKeyFromString(null));
        assertRefused("privateKeyFilePath can not be null", () -> Garlaria.builder().setPrivateKeyFilePath(null));
        assertRefused("no-such-dir/key.pem", () -> Garlaria.builder().setPrivateKeyFilePath("no-such-dir/key.pem"));
        assertRefused("Unable to read private key ", () -> Garlaria.builder().setPrivateKeyFromString("not a key"));
    }
}
