package com.ralvetec.hotdog.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ralvetec.hotdog.bundle.ReactBundleManager;

/**
 * 全局Context的简易实现，负责获取全局{@link Context}和{@link HotdogProfile}
 */
public class HotdogContextImpl implements HotdogContext {
    private HotdogProfile mProfile;
    private Context mContext;

    /**
     * The context must be the Application itself. It is cast to Application to register the
     * lifecycle callbacks, so any other Context throws ClassCastException.
     */
    public HotdogContextImpl(Context context) {
        // 初始化HotdogProfile
        mProfile = new HotdogProfile(context);
        this.mContext = context;
        // 监听生命周期
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
    }

    @Override
    public HotdogProfile getProfile() {
        return mProfile;
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }


    /**
     * This is static, so every instance shares one count. It rises on each start and falls on
     * each stop.
     */
    private static int mActivityCount = 0;

    private static class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            // The bundle manager is told about every activity stop, not only when the count
            // reaches zero.
            ReactBundleManager.get().onActivityStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * The app counts as background when starts and stops have balanced out to zero.
     */
    @Override
    public boolean isAppBackground() {
        return mActivityCount == 0;
    }
}
