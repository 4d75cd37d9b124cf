package com.garlevel.zlcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void firstStartUnpacksTheBundleAndCreatesTheModules() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        File bundle = new File(app.getFilesDir(), "react_native/1.0.0/index.android.bundle");
        assertTrue(bundle.isFile());
        assertEquals("1.0.0", VersionManager.getCurrentBundleVersion());
        assertEquals(bundle.getAbsolutePath(), ReactBundleManager.get().getBundlePath());

        List<String> names = new ArrayList<>();
        ReactApplicationContext context = new ReactApplicationContext(app);
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            if (reactPackage instanceof TurboReactPackage) {
                continue; // React Native's own modules
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                names.add(module.getName());
            }
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("PermissionsBridge", "WxPayBridge")));
    }
}
