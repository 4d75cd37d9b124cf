/*
 * Checks the state after ReactHarness has set up the app. ReactBundleManager must leave bundle
 * version 1.0.0 under DATA_PATH and report that file as the bundle path. The packages must yield
 * exactly the six expected module names.
 */
package com.garlevel.zlcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void firstStartUnpacksTheBundleAndCreatesTheModules() throws Exception {
        ReactHarness react = new ReactHarness();

        File bundle = new File(ReactBundleManager.DATA_PATH, "1.0.0/index.android.bundle");
        assertTrue(ReactBundleManager.DATA_PATH.endsWith("/files/react_native"));
        assertTrue(bundle.isFile());
        assertEquals("1.0.0", VersionManager.getCurrentBundleVersion());
        assertEquals(bundle.getAbsolutePath(), ReactBundleManager.get().getBundlePath());
        // Compared as sets, so module order does not matter, but any module added to or renamed in
        // AppReactPackage must be changed here too.
        assertEquals(new HashSet<>(Arrays.asList("AlipayBridge", "MoxieSDKBridge", "PermissionsBridge",
                "WelvaRexBridge", "WxPayBridge", "HotdogBridge")), react.modules.keySet());
    }
}
