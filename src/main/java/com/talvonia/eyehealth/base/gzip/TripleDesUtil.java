package com.talvonia.eyehealth.base.gzip;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request token: the current time in milliseconds, 3DES (ECB, PKCS5) with the key the server
 * shares, then Base64.
 */
public class TripleDesUtil {
    private static final byte[] KEY = "talvonia-eyehealth-2020!".getBytes(StandardCharsets.US_ASCII);

    public static String DesCurrentTime() throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
        byte[] time = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(cipher.doFinal(time), Base64.NO_WRAP);
    }
}
