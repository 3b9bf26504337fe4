/*
 * Files of the refraction classes. Relative names are under basePath, the "refraction" folder of
 * external storage: the calibration files (param.ini, conf.ini, lensarray.ini, lenscoor.ini), the
 * optional beep.ogg and the saved frames and results. Write failures are only logged.
 */
package com.brameto.refractiontest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

class ImageFileUtils {
    static final String TAG = "ImageFileUtils";
    static final String basePath = Environment.getExternalStorageDirectory().getPath() + "/refraction/";

    /**
     * The non-blank lines of basePath + name, trimmed. A missing or unreadable file gives an empty
     * list, which the callers report as "xxx.ini error".
     */
    static ArrayList<String> readLines(String name) {
        return readLines(name, Integer.MAX_VALUE);
    }

    static ArrayList<String> readLines(String name, int maxLines) {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(basePath + name))) {
            String line;
            while (lines.size() < maxLines && (line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            AppLog.log(TAG, "read " + name + ": " + e.getMessage());
        }
        return lines;
    }

    static void writeText(String text, String relPath, boolean append) {
        write(text.getBytes(StandardCharsets.UTF_8), relPath, append);
    }

    static void writeRaw(byte[] data, String relPath) {
        write(data, relPath, false);
    }

    private static void write(byte[] data, String relPath, boolean append) {
        File file = new File(basePath + relPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        } catch (IOException e) {
            AppLog.log(TAG, "write " + relPath + ": " + e.getMessage());
        }
    }

    static boolean exists(String absPath) {
        return new File(absPath).exists();
    }

    /**
     * Decodes the bitmap at absPath into pixels as ARGB, row by row; pixels is left as it is when
     * the file cannot be decoded.
     */
    static void readBitmap(String absPath, int[] pixels) {
        Bitmap bitmap = BitmapFactory.decodeFile(absPath);
        if (bitmap != null) {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
