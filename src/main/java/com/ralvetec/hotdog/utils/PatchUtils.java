package com.ralvetec.hotdog.utils;

import com.ralvetec.hotdog.bundle.ReactBundleManager;

import java.io.File;

public class PatchUtils {
    private static String TAG = "PatchUtils";
    static {
        System.loadLibrary("bspatch");
    }

    /**
     * The old bundle and the diff both take their paths from oldVersion by replacing "{version}".
     * The diff is applied to the old bundle to write the target bundle. A missing input, or a
     * target file that can't be created, returns false.
     */
    public static boolean patchBundle(String oldVersion, String targetVersion) {
        String oldBundlePath = ReactBundleManager.BUNDLE_ZIP_FILE_TEMP_PATH.replace(ReactBundleManager.VERSION, oldVersion);
        String diffPath = ReactBundleManager.BUNDLE_DIFF_FILE_TEMP_PATH.replace(ReactBundleManager.VERSION, oldVersion);
        if (!new File(oldBundlePath).exists() || !new File(diffPath).exists()) {
           return false;
        }
        String targetBundlePath = ReactBundleManager.BUNDLE_ZIP_FILE_TEMP_PATH.replace(ReactBundleManager.VERSION, targetVersion);
        // 目标文件创建失败时不打补丁，直接返回false
        if (!FileUtils.createFileIfNeed(targetBundlePath)) {
            return false;
        }
        // Only a native result of 0 counts as success.
        int result = patch(oldBundlePath, targetBundlePath, diffPath);
        return  result == 0;
    }

    private static native int patch(String oldPath, String newPath, String patchPath);
}
