/*
 * Runs a React Native app from a bundle stored under the app's files directory and swaps in newer
 * bundles that were saved there. Paths are templates in which the "{version}" placeholder is
 * replaced by a version string. The static path fields are shared state that the constructor sets
 * and init() may overwrite. On a first launch, or after the native app version rises, init() wipes
 * stored bundles and extracts the bundle.zip packaged in assets; otherwise a pending reload type
 * makes it load the cached bundle. saveBundle and savePatch write bytes, reloadJsBundle and
 * onActivityStop unzip and load them on the main thread, and VersionManager records which version
 * is active.
 */
package com.ralvetec.hotdog.bundle;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JSBundleLoader;
import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.config.HotdogProfile;
import com.ralvetec.hotdog.utils.CommonUtils;
import com.ralvetec.hotdog.utils.ErrorHandle;
import com.ralvetec.hotdog.utils.FileUtils;
import com.ralvetec.hotdog.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReactBundleManager {
    /**
     * Evaluated when the class loads, so HotdogManager must already hold an application context by
     * then.
     */
    public static final String DATA_PATH = HotdogManager.get().getApplicationContext().getFilesDir().getAbsolutePath() + "/react_native";
    /**
     * Placeholder that every path template below replaces with a version string.
     */
    public static final String VERSION = "{version}";
    private static final String TAG = "ReactBundleManager";
    public static final String BUNDLE_NAME = "bundle.zip";

    private static ReactBundleManager INSTANCE;

    /**
     * Resolved paths for the active version; the constructor sets them and init() overwrites them
     * on a first launch.
     */
    public static String BUNDLE_FILE_PATH;
    public static String BUNDLE_ZIP_PATH;
    public static String BUNDLE_DIR_PATH;
    public static String CURRENT_BUNDLE_VERSION;

    /**
     * Read from the profile once, when the class is loaded; the three cache paths below are built
     * from this value and do not follow later changes to the stored key.
     */
    public static final String CACHE_VERSION = HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION, "");
    public static final String BUNDLE_ZIP_DIR_TEMP_PATH = DATA_PATH + File.separator + VERSION;
    /**
     * The zip is stored with a leading dot, e.g. react_native/1.2.0/.bundle.zip, and is unzipped
     * into the same directory, where index.android.bundle is expected.
     */
    public static final String BUNDLE_ZIP_FILE_TEMP_PATH = BUNDLE_ZIP_DIR_TEMP_PATH + File.separator + "." + BUNDLE_NAME;
    public static final String BUNDLE_FILE_TEMP_PATH = BUNDLE_ZIP_DIR_TEMP_PATH + File.separator + "index.android.bundle";
    public static final String BUNDLE_DIFF_FILE_TEMP_PATH = BUNDLE_ZIP_DIR_TEMP_PATH + File.separator + ".bundle.diff";
    public static final String BUNDLE_CACHE_DIR_PATH = BUNDLE_ZIP_DIR_TEMP_PATH.replace(VERSION, CACHE_VERSION);
    public static final String BUNDLE_CACHE_FILE_PATH = BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, CACHE_VERSION);
    public static final String BUNDLE_CACHE_INDEX_FILE_PATH = BUNDLE_FILE_TEMP_PATH.replace(VERSION, CACHE_VERSION);
    /**
     * Bound to the main looper, so bundle loading posted through it runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents the initial React context from being started more than once while onJSBundleLoaded
     * waits for it.
     */
    private AtomicBoolean isCreatingContext = new AtomicBoolean(false);

    private ReactNativeHost mReactNativeHost;

    /**
     * Points the path fields at the stored bundle version, or at the app version when none is
     * stored, before init() may replace them.
     */
    private ReactBundleManager(ReactNativeHost reactNativeHost) {
        this.mReactNativeHost = reactNativeHost;
        CURRENT_BUNDLE_VERSION = VersionManager.getCurrentBundleVersion();
        BUNDLE_DIR_PATH = BUNDLE_ZIP_DIR_TEMP_PATH.replace(VERSION, CURRENT_BUNDLE_VERSION);
        BUNDLE_ZIP_PATH = BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, CURRENT_BUNDLE_VERSION);
        BUNDLE_FILE_PATH = BUNDLE_FILE_TEMP_PATH.replace(VERSION, CURRENT_BUNDLE_VERSION);
        init();
    }

    /**
     * Only the first call builds the instance; the host passed on later calls is ignored.
     */
    public static ReactBundleManager create(ReactNativeHost reactNativeHost) {
        if (INSTANCE == null) {
            INSTANCE = new ReactBundleManager(reactNativeHost);
        }
        return INSTANCE;
    }

    /**
     * Returns null until create() has run.
     */
    public static ReactBundleManager get() {
        return INSTANCE;
    }

    /**
     * Decides at startup whether to re-extract the packaged bundle or apply a cached one that is
     * waiting.
     */
    public void init() {
        String nativeAppVersion = CommonUtils.getAppVersion();
        String bundleAppVersion = VersionManager.getCurrentAppVersion();

        // 首次打开APP
        if (TextUtils.isEmpty(bundleAppVersion) ||
                VersionManager.compareVersion(bundleAppVersion, nativeAppVersion)) {
            LogUtils.d(TAG, "第一次打开");
            // Treated as a first launch when no app version is recorded or the installed app
            // version is newer, e.g. stored 1.0 against native 1.1; all stored bundles and the
            // pending cache version are dropped.
            try {
                FileUtils.delDir(new File(DATA_PATH));
                HotdogManager.get().getProfile().edit().remove(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION).apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // From here the bundle directory is named after the native app version rather than the
            // stored bundle version.
            BUNDLE_DIR_PATH = BUNDLE_ZIP_DIR_TEMP_PATH.replace(VERSION, nativeAppVersion);
            BUNDLE_ZIP_PATH = BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, nativeAppVersion);
            BUNDLE_FILE_PATH = BUNDLE_FILE_TEMP_PATH.replace(VERSION, nativeAppVersion);
            CURRENT_BUNDLE_VERSION = nativeAppVersion;
            FileUtils.createFileIfNeed(BUNDLE_ZIP_PATH);
            // Version records are reset only when the asset copy succeeds, so after a failed copy
            // the next launch takes this branch again.
            if (copyBundle()) {
                FileUtils.unZipFile(BUNDLE_ZIP_PATH, BUNDLE_DIR_PATH);
                VersionManager.resetVersion(nativeAppVersion);
            }
        } else {
            // A reload type left in the profile means a cached bundle is waiting; it is unzipped
            // from the cache paths and loaded after startup.
            if (HotdogManager.get().getProfile().contains(HotdogProfile.Key.KEY_RELOAD_TYPE)) {
                 LogUtils.d(TAG, "不是第一次打开");
                 mHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         FileUtils.unZipFile(BUNDLE_CACHE_FILE_PATH, BUNDLE_CACHE_DIR_PATH);
                         boolean loaded = onJSBundleLoaded(mReactNativeHost.getReactInstanceManager(), BUNDLE_CACHE_INDEX_FILE_PATH);
                         // Only a successful swap promotes the cache version and clears the reload
                         // type; on failure both stay, and this runs again at the next start.
                         if (loaded) {
                             updateBundleVersion();
                             clear();
                         }
                     }
                });
            }
        }
    }

    /**
     * Makes the cached version the current bundle version and appends it to the version history;
     * nothing happens when no cache version is stored.
     */
    private void updateBundleVersion() {
        String versionCode = VersionManager.getCacheBundleVersion();
        if (!TextUtils.isEmpty(versionCode)) {
            VersionManager.addNewVersion(versionCode);
        }
    }

    /**
     * Triggers a reload only for reload type "1" and only while the app is in the background; a
     * missing key reads as "none".
     */
    public void onActivityStop() {
        String reloadType = HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_RELOAD_TYPE, "none");
        String versionCode = VersionManager.getCacheBundleVersion();
        if ("1".equalsIgnoreCase(reloadType) && HotdogManager.get().isAppBackground()) {
            reloadJsBundle(versionCode, reloadType);
        }
    }

    /**
     * Writes zip bytes to the version's hidden .bundle.zip; returns false without writing when the
     * version would resolve outside DATA_PATH.
     */
    public boolean saveBundle(byte[] bytes, String version) {
        String bundlePath = BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, version);
        if (!isInsideDataPath(bundlePath)) {
            return false;
        }
        return FileUtils.saveByte(bytes, bundlePath);
    }

    /**
     * Same check as saveBundle, but writes the bytes to .bundle.diff in the version directory.
     */
    public boolean savePatch(byte[] bytes, String version) {
        String bundlePath = BUNDLE_DIFF_FILE_TEMP_PATH.replace(VERSION, version);
        if (!isInsideDataPath(bundlePath)) {
            return false;
        }
        return FileUtils.saveByte(bytes, bundlePath);
    }

    /**
     * Compares canonical paths, so a version such as "../x" is resolved before the check; the
     * trailing separator keeps a sibling such as react_native2 from matching the prefix.
     */
    private static boolean isInsideDataPath(String path) {
        try {
            String base = new File(DATA_PATH).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the index.android.bundle to start from, falling back along the version history. If
     * no file exists, the records are cleared and init() re-extracts the packaged bundle, whose
     * path is then returned. Returns "" on an exception.
     */
    public String getBundlePath() {
        try {
            String bundleVersion = CURRENT_BUNDLE_VERSION;
            if ("".equals(bundleVersion)) {
                bundleVersion = VersionManager.getCurrentBundleVersion();
            }
            String bundlePath = getBundlePathWithCheck(bundleVersion);
            if("".equals(bundlePath)){
                VersionManager.clearAll();
                init();
                bundleVersion = VersionManager.getCurrentBundleVersion();
                bundlePath = BUNDLE_FILE_TEMP_PATH.replace(VERSION, bundleVersion);
            }
            return bundlePath;
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        return "";
    }

    /**
     * Returns the first existing index file, walking backwards: when a version's file is missing,
     * it rolls the records back to the previous history entry and retries. With one entry or fewer
     * the previous version is "", so the walk ends with "".
     */
    private String getBundlePathWithCheck(String version) {
        if (version == null || "".equals(version.trim())) {
            return "";
        }
        try {
            File verifyFile = new File(BUNDLE_FILE_TEMP_PATH.replace(VERSION, version));
            if (FileUtils.isFile(verifyFile)) {
                return verifyFile.getAbsolutePath();
            } else {
                String versionCode = VersionManager.getLastBundleVersion();
                VersionManager.rollbackVersion(versionCode);
                return getBundlePathWithCheck(versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unzips the saved .bundle.zip of the given version on the calling thread, then swaps the
     * bundle on the main thread; does nothing when the reload type does not permit it or the
     * version resolves outside DATA_PATH.
     */
    public void reloadJsBundle(String version, String reloadType) {
        if (!canReloadBundle(reloadType)) {
            return;
        }
        if (!isInsideDataPath(BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, version))) {
            return;
        }

        FileUtils.createPathIfNeed(BUNDLE_ZIP_DIR_TEMP_PATH.replace(VERSION, version));
        FileUtils.unZipFile(BUNDLE_ZIP_FILE_TEMP_PATH.replace(VERSION, version), BUNDLE_ZIP_DIR_TEMP_PATH.replace(VERSION, version));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean loaded = onJSBundleLoaded(mReactNativeHost.getReactInstanceManager(), BUNDLE_FILE_TEMP_PATH.replace(VERSION, version));
                // After a successful load, the stored cache version becomes current, not the
                // version argument.
                if(loaded) {
                    updateBundleVersion();
                    clear();
                }
            }
        });

    }

    /**
     * Copies assets/bundle.zip to BUNDLE_ZIP_PATH; any failure is printed and reported as false.
     */
    private boolean copyBundle() {
        String bundleInAssets = BUNDLE_NAME;
        try (InputStream is = HotdogManager.get().getApplicationContext().getAssets().open(bundleInAssets)) {
            if (is == null) {
                throw new RuntimeException("bundle not found, make sure assets have " + bundleInAssets);
            }
            try (OutputStream outputStream = new FileOutputStream(new File(BUNDLE_ZIP_PATH))) {
                return FileUtils.copy(is, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * "0" allows a reload at once, "1" only while the app is in the background, and any other
     * value, including null, refuses.
     */
    private boolean canReloadBundle(String reloadType) {
        if ("0".equalsIgnoreCase(reloadType)) {
            return true;
        }
        if ("1".equalsIgnoreCase(reloadType) && HotdogManager.get().isAppBackground()) {
            return true;
        }

        return false;
    }

    /**
     * Removing the reload type stops init() from loading the cache again on the next launch.
     */
    private void clear() {
        HotdogManager.get().getProfile().edit().remove(HotdogProfile.Key.KEY_RELOAD_TYPE).apply();
    }


    /**
     * Points the React instance manager at a bundle file and rebuilds its context; true means the
     * rebuild was started, not that the JS has finished loading.
     */
    private boolean onJSBundleLoaded(ReactInstanceManager reactInstanceManager, String bundleFilePath) {
        if (reactInstanceManager == null || TextUtils.isEmpty(bundleFilePath)) {
            return false;
        }

        // If the first context has not been started, this starts it once, using isCreatingContext
        // to prevent repeats, and calls itself again; the recursion ends only when
        // hasStartedCreatingInitialContext reports true.
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            if (!isCreatingContext.getAndSet(true)) {
                reactInstanceManager.createReactContextInBackground();
            }
            return onJSBundleLoaded(reactInstanceManager, bundleFilePath);
        }

        // Reaches the private mBundleLoader field and recreateReactContextInBackground method by
        // reflection; if the class does not declare them, the Throwable is reported and false is
        // returned.
        try {
            Class<?> instanceManagerClass = reactInstanceManager.getClass();
            Field reactBundlerLoader = instanceManagerClass.getDeclaredField("mBundleLoader");
            reactBundlerLoader.setAccessible(true);
            reactBundlerLoader.set(reactInstanceManager, JSBundleLoader.createFileLoader(bundleFilePath));

            Method method = instanceManagerClass.getDeclaredMethod("recreateReactContextInBackground");
            method.setAccessible(true);
            method.invoke(reactInstanceManager);
            // The flag is reset on both outcomes, so a later call can start context creation
            // again.
            isCreatingContext.set(false);
            return true;
        } catch (Throwable tw) {
            ErrorHandle.handle(TAG, tw);
            isCreatingContext.set(false);
            return false;
        }
    }


}
