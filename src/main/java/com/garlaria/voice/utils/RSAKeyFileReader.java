package com.garlaria.voice.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class RSAKeyFileReader {

    public static PrivateKey getPrivateKeyFromString(String key) throws GeneralSecurityException {
        String body = key
                .replace("-----BEGIN PRIVATE KEY-----", "")
                .replace("-----END PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        byte[] keyBytes;
        try {
            keyBytes = Base64.getDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeySpecException(e);
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    public static PrivateKey getPrivateKey(String path) throws IOException, GeneralSecurityException {
        return getPrivateKeyFromString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }
}
