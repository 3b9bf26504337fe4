/*
 * Static helpers for refraction results and camera data. They round diopter values to a step,
 * convert meridian pairs into sphere and cylinder, format results as text, convert NV21 or planar
 * YUV frames to ARGB, convert between hex and bytes, and make MD5 digests. All of them are pure
 * functions except the in-place writers, which fill the array passed in.
 */
package com.brameto.refractiontest;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class RefractionMath {

    /**
     * Step is clamped to the range 0.1 to 0.25. The value is rounded half away from zero to a
     * multiple of that step, working in hundredths. For example, 1.13 with step 0.25 gives (113 +
     * 12.5) / 25 = 5.02, which truncates to 5, so the result is 1.25. -1.13 gives -1.25.
     */
    public static float roundToStep(float val, float step) {
        if (step < 0.1) step = 0.1f;
        float scaled = (step > 0.25 ? 0.25f : step) * 100.0f;
        float ks2 = scaled / 2.0f;
        float val100 = val * 100.0f;
        float ks = (int) scaled;
        return (int) ((val < 0 ? val100 - ks2 : val100 + ks2) / ks) * ks / 100.0f;
    }

    /**
     * Rounds sphere and cylinder, then adds half the rounded cylinder. If that sum lands exactly halfway
     * between steps, it nudges the sum by a quarter of the rounding error before the final
     * rounding. For example, sphere 1.0, cylinder 0.25 and step 0.25 give 1.125, which is a half step.
     * The nudge is 0, and the final rounding gives 1.25.
     */
    public static float roundCombined(float sphere, float cylinder, float step) {
        float v1 = roundToStep(sphere, step);
        float x = roundToStep(cylinder, step);
        float dv = x / 2f;
        v1 += dv;
        float vt = Math.abs(v1 / step);
        if (0.5 == vt - (int) vt) {
            //进位 + 自定义修正
            v1 += ((cylinder / 2f + sphere - v1) / 4f);
        }
        return roundToStep(v1, step);
    }

    static Result toResult(float[] values) {
        Result ret = new Result();
        ret.degree = formatDiopter(values[0]);
        ret.astigmia = formatDiopter(values[1]);
        // A cylinder within 0.001 of zero gets "-" as its axis. Otherwise the axis is truncated to
        // whole degrees, so 87.9 becomes "87°".
        ret.theta = (values[1] < 0.001 && values[1] > -0.001) ? "-" : ((int) values[2] + "°");
        return ret;
    }

    /**
     * Positive values get a "+" prefix and use Float.toString, so 1.25 gives "+1.25D". Exactly
     * zero gives "0.00D".
     */
    static String formatDiopter(float val) {
        if (val > 0) {
            return "+" + val + "D";
        } else if (val < 0) {
            return "" + val + "D";
        }
        return "0.00D";
    }

    /**
     * Converts one pixel using floating-point YUV coefficients, with u and v already centred on 0.
     * Each channel is clamped to 0 to 255, then packed with full alpha as ARGB.
     */
    private static int yuvToRgb(int y, int v, int u) {
        int r = (int) (1.402f * v) + y;
        int g = y - (int) (0.344f * u + v * 0.714f);
        int b = y + (int) (u * 1.772f);
        r = r > 255 ? 255 : (r < 0 ? 0 : r);
        g = g > 255 ? 255 : (g < 0 ? 0 : g);
        b = b > 255 ? 255 : (b < 0 ? 0 : b);
        return 255 << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Each byte becomes two lowercase hex digits, padded with a leading zero. For example, -1
     * gives "ff" and 10 gives "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString().trim();
    }

    /**
     * Treats resFloats[0] and resFloats[0] + resFloats[1] as two meridians. Each is rounded to the
     * nearest 0.25 with Math.round, and the cylinder is their rounded difference. For example,
     * {1.1, 0.6, a} gives 1.0 and 1.75, so the result is {1.0, 0.75, a}.
     */
    static void toSphereCylinder(float[] target, float[] resFloats) {
        float v0 = resFloats[0];
        float v1 = resFloats[0] + resFloats[1];

        float fin1 = Math.round(v0 * 4) / 4.0f;
        float fin2 = Math.round(v1 * 4) / 4.0f;
        target[0] = fin1;
        target[1] = fin2 - fin1;
        target[2] = resFloats[2];
    }

    /**
     * Works like toSphereCylinder, but each meridian uses roundToStep's clamped step and
     * half-away-from-zero rounding instead of Math.round.
     */
    public static void toSphereCylinderStep(float[] target, float[] resFloats, float step) {
        if (step < 0.1) step = 0.1f;

        float scaled = (step > 0.25 ? 0.25f : step) * 100.0f;
        float ks2 = scaled / 2.0f;
        float ks = (int) scaled;

        float v0 = resFloats[0];
        float v1 = resFloats[0] + resFloats[1];

        float val = v0 * 100.0f;
        float fin1 = (int) ((v0 < 0 ? val - ks2 : val + ks2) / ks) * ks / 100.0f;

        val = v1 * 100.0f;
        float fin2 = (int) ((v1 < 0 ? val - ks2 : val + ks2) / ks) * ks / 100.0f;

        target[0] = fin1;
        target[1] = fin2 - fin1;
        target[2] = resFloats[2];
    }

    /**
     * The Y plane of width * height bytes is followed by interleaved V,U pairs, one pair per 2x2
     * block. index2 is reset at each row using y >> 1, so two image rows share one chroma row.
     */
    public static void nv21ToArgb(int[] argb, byte[] yuv, int width, int height) {
        int y0, u, v,r,g,b;
        int xx, x, y;
        int size = width * height;
        int index2 = 0;

        xx = 0;
        for (y = 0; y < height; y++) {
            u = 0;
            v = 0;
            index2 = size + (y >> 1) * width;

            for (x = 0; x < width; x++) {
                xx = y * width + x;

                //y value process
                y0 = 0x000000ff & yuv[xx];
                // Y is shifted down by 16 and floored at 0, which follows the limited-range
                // convention.
                y0 -= 16;

                if (y0 < 0) {
                    y0 = 0;
                }
                //uv value process
                if (0 == (x & 0x00000001)) {
                    v = 0xff & yuv[index2++];
                    v -= 128;

                    u =  0xff& yuv[index2++];
                    u -= 128;
                }

                // These are fixed-point coefficients scaled by 1024. Clamping to 262143 (2^18 - 1)
                // keeps each channel within 18 bits. The shifts below then take bits 10 to 17 into
                // the 8-bit slot for each channel.
                r = 1192 * y0 + 1634 * v;
                g = 1192 * y0 - 833 * v - 400 * u;
                b = 1192 * y0 + 2066 * u;

                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                argb[xx] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static byte[] hexToBytes(String hexStr) {
        // An odd trailing character is ignored because the length is halved. Each pair is parsed
        // through Integer.decode with a "0x" prefix, so a non-hex pair throws
        // NumberFormatException.
        byte[] bb = new byte[hexStr.length() / 2];

        for (int i = 0; i < bb.length; ++i) {
            String cc = "" + hexStr.substring(2 * i, 2 * i + 1) + hexStr.substring(2 * i + 1, 2 * i + 2);
            bb[i] = (byte) Integer.decode("0x" + cc).intValue();
        }
        return bb;
    }

    public static int[] yuvToArgbInterleaved(byte[] yuv, int width, int height) {
        int y0, y1, y2, y3, u, v;
        int miniSize = width * height;
        int[] rgb = new int[miniSize];
        int ii1 = 0;
        int ii2 = 0;
        int ii3 = 0;
        int iv = 0;

        // Each step fills the 2x2 block whose top-left pixel is i, sharing one U,V pair across all
        // four pixels.
        for (int i = 0; i < miniSize; i = i + 2) {
            // one 2x2 pixel block per step
            ii1 = i + 1;
            ii2 = i + width;
            ii3 = ii2 + 1;

            y0 = 0xff & yuv[i];
            y1 = 0xff & yuv[ii1];
            y2 = 0xff & yuv[ii2];
            y3 = 0xff & yuv[ii3];

            int uvIndex = miniSize + iv;
            u = 0xff & yuv[uvIndex];
            v = 0xff & yuv[uvIndex + 1];

            u = u - 128;
            v = v - 128;

            rgb[i] = yuvToRgb(y0, v, u);
            rgb[ii1] = yuvToRgb(y1, v, u);
            rgb[ii2] = yuvToRgb(y2, v, u);
            rgb[ii3] = yuvToRgb(y3, v, u);

            // at the end of a row pair skip the second row
            if (0 != i && (i + 2) % width == 0) {
                // For example, with width 4: i = 2 covers pixels 2, 3, 6 and 7. i then jumps to 6,
                // and the loop's +2 moves it to 8, the start of the next row pair.
                i = ii2;
            }
            iv += 2;
        }
        return rgb;
    }

    public static byte[] parseHexBytes(String hex) {
        // Works like hexToBytes, but parses each character pair with radix 16. An odd trailing
        // character is likewise dropped.
        byte[] bytes = new byte[hex.length() / 2];
        char[] chars = hex.toCharArray();
        int i2 = 0;
        String dd;
        for (int i = 0; i < bytes.length; i++) {
            dd = "" + chars[i2] + chars[i2 + 1];
            bytes[i] = (byte) Integer.parseInt(dd, 16);
            i2 += 2;
        }
        return bytes;
    }

    /**
     * Returns "" for null or empty input, and also if MD5 is unavailable. Otherwise it returns 32
     * lowercase hex digits of the digest, taken from the string's bytes in the platform default
     * charset.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] digest = m.digest(str.getBytes());
            String result = "";

            for (byte b : digest) {
                String cc = Integer.toHexString(b & 0xff);
                if (cc.length() == 1) {
                    result += "0" + cc;
                } else {
                    result += cc;
                }
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
