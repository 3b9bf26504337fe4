/*
 * Stateless static helpers: checking dotted IPv4 text, formatting bytes as hex, converting between
 * ints and four-byte arrays, joining two arrays and hiding the soft keyboard.
 */
package com.brateria.visualchartcontrol;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * Byte helpers for the chart protocol (ints are big-endian, like the frame length) and input
 * helpers.
 */
public class Utils {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isboolIp(String ip) {
        // matches() needs the whole string to fit, so surrounding spaces or extra text fail. A
        // null address also gives false.
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static String byte2Str(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF keeps negative bytes as two hex digits, so {0x0A, (byte) 0xFF}
            // becomes "0A FF".
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static int byteArrayToInt(byte[] b4) {
        // Only the first four bytes are read, so {0, 0, 1, 0} gives 256. A shorter array throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(b4).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    public static byte[] intToByteArray(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array();
    }

    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
