/*
 * Joins the action names in list order with TextUtils.join; an empty list gives an empty string.
 */
package com.garlevel.zlcp.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * 活体检测通用工具类
 */
public class LFCommonUtils {
    /**
     * 动作序列拼成活体页面接收的字符串，以空格分隔，例如"BLINK MOUTH NOD YAW"
     */
    public static String getActionSequence(List<String> actions) {
        return TextUtils.join(" ", actions);
    }
}
