/*
 * Eager singleton that forwards profile, application context and background state to the
 * HotdogContext given in init. init must run before any getter, and MainApplication.onCreate calls
 * it first. Until then every getter throws NullPointerException, and calling init again replaces
 * the context.
 */
package com.ralvetec.hotdog;

import android.content.Context;

import com.ralvetec.hotdog.config.HotdogContext;
import com.ralvetec.hotdog.config.HotdogProfile;

/**
 * 热更新全局入口，持有Application交给它的{@link HotdogContext}
 */
public class HotdogManager {
    private static final HotdogManager INSTANCE = new HotdogManager();

    private HotdogContext mContext;

    private HotdogManager() {
    }

    public static HotdogManager get() {
        return INSTANCE;
    }

    public void init(HotdogContext context) {
        mContext = context;
    }

    public HotdogProfile getProfile() {
        return mContext.getProfile();
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    public boolean isAppBackground() {
        return mContext.isAppBackground();
    }
}
