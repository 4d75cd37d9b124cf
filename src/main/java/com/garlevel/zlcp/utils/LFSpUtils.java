/*
 * Reads and writes liveness and scan settings in one private SharedPreferences file, which each
 * call looks up by SP_NAME from the given Context. In this class only the random-sequence flag has
 * a writer. The other keys are read back with the default set here or passed by the caller when
 * absent.
 */
package com.garlevel.zlcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 扫描和活体设置的SharedPreferences工具类
 */
public class LFSpUtils {
    /**
     * Renaming this file or any key below sends reads to a different entry, so values saved
     * earlier come back as defaults.
     */
    private static final String SP_NAME = "welvarex_settings";
    private static final String KEY_USE_RANDOM_SEQUENCE = "use_random_sequence";
    private static final String KEY_ACTION_SEQUENCE = "action_sequence";
    private static final String KEY_SHOW_SCAN_CURSOR = "show_scan_cursor";
    private static final String KEY_SCAN_TIME_OUT = "scan_time_out";
    private static final String KEY_SCAN_IS_IN_FRAME = "scan_is_in_frame";
    private static final String KEY_SCAN_ORIENTATION = "scan_orientation";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUseRandomSequence(Context context, boolean useRandom) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read in the same process already sees the new flag.
        sp(context).edit().putBoolean(KEY_USE_RANDOM_SEQUENCE, useRandom).apply();
    }

    public static boolean getUseRandomSequence(Context context) {
        return sp(context).getBoolean(KEY_USE_RANDOM_SEQUENCE, false);
    }

    /**
     * 未保存时为null
     */
    public static String getActionSequence(Context context) {
        return sp(context).getString(KEY_ACTION_SEQUENCE, null);
    }

    /**
     * 扫描红线默认显示
     */
    public static boolean getIsShowScanCursor(Context context) {
        return sp(context).getBoolean(KEY_SHOW_SCAN_CURSOR, true);
    }

    public static int getScanTimeOut(Context context, int defaultValue) {
        return sp(context).getInt(KEY_SCAN_TIME_OUT, defaultValue);
    }

    public static boolean getScanIsInFrame(Context context, boolean defaultValue) {
        return sp(context).getBoolean(KEY_SCAN_IS_IN_FRAME, defaultValue);
    }

    public static int getScanOrientation(Context context, int defaultValue) {
        return sp(context).getInt(KEY_SCAN_ORIENTATION, defaultValue);
    }
}
