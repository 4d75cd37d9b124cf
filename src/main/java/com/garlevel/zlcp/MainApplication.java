/*
 * Connects the hot-update layer to React Native at process start. onCreate hands HotdogManager a
 * context and then creates ReactBundleManager around the host. The host later asks
 * ReactBundleManager which bundle file to load, and it lists the packages whose native modules
 * JavaScript can call.
 */
package com.garlevel.zlcp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.garlevel.zlcp.bridge.AppReactPackage;
import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.config.HotdogContextImpl;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Built together with the Application, so it already exists when onCreate passes this same
     * host to ReactBundleManager.create.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads its JavaScript from getJSBundleFile
            // and not from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new AppReactPackage()
            );
        }

        @Override
        protected String getJSBundleFile() {
            // 热更新后的bundle路径
            return ReactBundleManager.get().getBundlePath();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ReactBundleManager的静态路径读取HotdogManager，所以先初始化HotdogManager
        HotdogManager.get().init(new HotdogContextImpl(this));
        ReactBundleManager.create(mReactNativeHost);
    }
}
