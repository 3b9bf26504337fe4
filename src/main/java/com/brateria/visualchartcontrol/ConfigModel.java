/*
 * Static accessors over two private SharedPreferences files. config_info holds integer settings,
 * and visual_result holds four result strings. Each getter opens the file by name and reads one
 * key with a default. Each setter writes one key with apply, which updates the in-memory values at
 * once and writes to disk in the background. getVisualResult gathers the four result strings into
 * a map under key names different from the stored ones.
 */
package com.brateria.visualchartcontrol;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ConfigModel {
    public static int getPattern(Context context){
        // Returns 0 when pattern was never stored; the other integer getters do the same, except
        // getPadWidth.
        return context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("pattern", 0);
    }

    public static void setPattern(Context context, int pattern){
         // apply does not block, and a getter called right after already sees the new value.
         context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putInt("pattern", pattern).apply();
    }

    public static int getStartRow(Context context){
        // start_row and end_row are stored independently, and nothing here checks that start is at
        // most end.
        return context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("start_row", 0);
    }

    public static void setStartRow(Context context, int startRow){
        context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putInt("start_row", startRow).apply();
    }

    public static int getEndRow(Context context){
        return context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("end_row", 0);
    }

    public static void setEndRow(Context context, int endRow){
       context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putInt("end_row", endRow).apply();
    }

    public static int getDistance(Context context){
        return context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("distance", 0);
    }

    public static void setDistance(Context context, int distance){
        context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putInt("distance", distance).apply();
    }

    public static int getPadWidth(Context context){
        // Falls back to Config.padW, which is 213, instead of 0 when pad_width is absent.
        return context.getSharedPreferences("config_info", Context.MODE_PRIVATE).getInt("pad_width", Config.padW);
    }

    public static void setPadWidth(Context context, int padWidth){
        context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putInt("pad_width", padWidth).apply();
    }

    /**
     * Builds a new map on each call. For example, the stored eye_right value appears under
     * right_luo_yan. A value that was never saved comes back as an empty string.
     */
    public static Map<String, String> getVisualResult(Context context){
        Map<String, String> result = new HashMap<>();
        result.put("right_luo_yan", getEyeRight(context));
        result.put("left_luo_yan", getEyeLeft(context));
        result.put("right_jiao_zheng", getGlassRight(context));
        result.put("left_jiao_zheng", getGlassLeft(context));
        return result;
    }

    public static String getEyeRight(Context context){
        // An empty string means no value has been saved under eye_right.
        return context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).getString("eye_right", "");
    }

    public static void setEyeRight(Context context, String eyeRight){
        context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).edit().putString("eye_right", eyeRight).apply();
    }

    public static String getEyeLeft(Context context){
        return context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).getString("eye_left", "");
    }

    public static void setEyeLeft(Context context, String eyeLeft){
        context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).edit().putString("eye_left", eyeLeft).apply();
    }

    public static String getGlassRight(Context context){
        return context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).getString("glass_right", "");
    }

    public static void setGlassRight(Context context, String glassRight){
        context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).edit().putString("glass_right", glassRight).apply();
    }

    /**
     * Like the other result getters, returns an empty string until setGlassLeft has stored
     * something.
     */
    public static String getGlassLeft(Context context){
        return context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).getString("glass_left", "");
    }

    public static void setGlassLeft(Context context, String glassLeft){
        context.getSharedPreferences("visual_result", Context.MODE_PRIVATE).edit().putString("glass_left", glassLeft).apply();
    }
}
