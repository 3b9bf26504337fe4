/*
 * Converts text to and from the server's wire form. compress encodes the text as UTF-8, gzips it
 * and Base64-encodes the result without line breaks, and uncompress reverses these steps. Both
 * rethrow an IOException as an unchecked IllegalStateException.
 */
package com.talvonia.eyehealth.base.gzip;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text as the server sends and takes it: UTF-8, gzip, then Base64.
 */
public class GZIPUtils {

    public static String compress(String str) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so the try block must end before out is
            // read.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(str.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String uncompress(String str) {
        // A string that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
        // which this catch does not wrap.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the data, which ends the loop.
            for (int n; (n = gzip.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
