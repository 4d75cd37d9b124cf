/*
 * Gives React Native the app's six native modules, all built on the one ReactApplicationContext it
 * passes in. MainApplicationTest expects exactly these six module names, so adding, removing or
 * renaming one here means updating that test's set.
 */
package com.garlevel.zlcp.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garlevel.zlcp.wxapi.WxPayBridge;
import com.ralvetec.hotdog.HotdogBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates the app's native modules for JavaScript; it has no view managers.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances, so a new React context never shares module
        // objects with an earlier one.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AlipayBridge(reactContext));
        modules.add(new MoxieSDKBridge(reactContext));
        modules.add(new PermissionsBridge(reactContext));
        modules.add(new WelvaRexBridge(reactContext));
        modules.add(new WxPayBridge(reactContext));
        modules.add(new HotdogBridge(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
