/*
 * Keeps bundle version records in the profile preferences: the current bundle version, the app
 * version whose packaged bundle was extracted, a pending cache version, and a comma-separated
 * history such as "1.0,1.1," in the order added. ReactBundleManager reads the current version to
 * build paths. It resets the records after extracting the packaged bundle, appends the cache
 * version after a swap and rolls back when a bundle file is missing. compareVersion orders dotted
 * numeric versions for both the launch check and rollback.
 */
package com.ralvetec.hotdog.bundle;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.config.HotdogProfile;
import com.ralvetec.hotdog.utils.ErrorHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionManager {
    private static final String TAG = "VersionManager";

    /**
     * Falls back to the recorded app version, and to "" when neither is stored.
     */
    public static String getCurrentBundleVersion() {
        return HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_BUNDLE_VERSION, getCurrentAppVersion());
    }

    /**
     * Returns the entry before the last, e.g. "1.1" for "1.0,1.1,1.2,", and returns "" when the
     * history holds one entry or none.
     */
    public static String getLastBundleVersion() {
        List<String> versions = getAllBundleVersion();
        if (versions.size() <= 1) {
            return "";
        }
        return versions.get(versions.size() - 2);
    }

    public static String getCacheBundleVersion() {
        return HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION, "");
    }

    public static String getCurrentAppVersion() {
        return HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_APP_VERSION, "");
    }

    /**
     * String.split drops trailing empty strings, so "1.0,1.1," gives [1.0, 1.1], while an empty
     * record gives a single "" entry. The list is a new ArrayList, so callers may modify it.
     */
    public static List<String> getAllBundleVersion() {
        List<String> arrayList = new ArrayList<String>();
        String allBundle = HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION, "");
        arrayList.addAll(Arrays.asList(allBundle.split(",")));
        return arrayList;
    }

    /**
     * Starts a new history holding only appVersion and drops any pending cache version, all in one
     * apply.
     */
    public static boolean resetVersion(String appVersion) {
        try {
            HotdogManager.get().getProfile().edit()
                    .putString(HotdogProfile.Key.KEY_BUNDLE_VERSION, appVersion)
                    .putString(HotdogProfile.Key.KEY_APP_VERSION, appVersion)
                    .putString(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION, appVersion + ",")
                    .remove(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION)
                    .apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears all four keys, so getCurrentAppVersion returns "" and the next init() treats the
     * launch as a first one.
     */
    public static boolean clearAll() {
        try {
            HotdogManager.get().getProfile().edit()
                    .remove(HotdogProfile.Key.KEY_BUNDLE_VERSION)
                    .remove(HotdogProfile.Key.KEY_APP_VERSION)
                    .remove(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION)
                    .remove(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION)
                    .apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends the version only when the history lacks it, but always makes it current; both writes
     * go in one apply.
     */
    public static boolean addNewVersion(String version) {
        try {
            String sum = HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION, "");
            SharedPreferences.Editor editor = HotdogManager.get().getProfile().edit();
            if (!hasVersion(version)) {
                editor.putString(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION, sum + version + ",");
            }
            editor.putString(HotdogProfile.Key.KEY_BUNDLE_VERSION, version).apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasVersion(String version) {
        List<String> versions = getAllBundleVersion();
        return versions.contains(version);
    }

    /**
     * Cuts the history back to the given version and makes it current. A listed version keeps the
     * entries up to and including it. Otherwise the entries stop at the first one newer than it
     * and the version is appended, e.g. "1.1" against [1.0, 1.2] gives "1.0,1.1,".
     */
    public static boolean rollbackVersion(String version) {
        try {
            List<String> versions = getAllBundleVersion();
            List<String> targetList;
            if (hasVersion(version)) {
                int index = versions.indexOf(version);
                targetList = versions.subList(0, index + 1);
            } else {
                int currIndex = 0;
                for (String ver : versions) {
                    if (compareVersion(version, ver)) {
                        break;
                    }
                    currIndex++;
                }
                targetList = versions.subList(0, currIndex);
                targetList.add(version);
            }
            StringBuilder sb = new StringBuilder();
            for (String s : targetList) {
                sb.append(s);
                sb.append(",");
            }
            // The history and the current version are written in two separate apply calls.
            HotdogManager.get().getProfile().edit().putString(HotdogProfile.Key.KEY_ALL_BUNDLE_VERSION, sb.toString()).apply();
            HotdogManager.get().getProfile().edit().putString(HotdogProfile.Key.KEY_BUNDLE_VERSION, version).apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when v2 is strictly newer than v1, comparing dot-separated integers after
     * dropping any "_" suffix. E.g. ("1.2", "1.10") gives 10 - 2 > 0, so true, and ("1.2_3",
     * "1.2") gives false.
     */
    public static boolean compareVersion(String v1, String v2) {

        // Empty input yields false, and so does any non-numeric part that makes parseInt throw.
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return false;
        }

        try {
            if (v1.contains("_")) {
                v1 = v1.split("_")[0];
            }

            if (v2.contains("_")) {
                v2 = v2.split("_")[0];
            }

            String[] v1Array = v1.split("\\.");
            String[] v2Array = v2.split("\\.");
            int minLength = Math.min(v1Array.length, v2Array.length);
            int diff = 0;

            int index =0;
            while (index < minLength
                    && (diff = Integer.parseInt(v2Array[index])
                    - Integer.parseInt(v1Array[index])) == 0) {
                index++;
            }
            // When every shared part is equal, the longer version counts as newer, so ("1.2",
            // "1.2.0") is true and the reverse is false.
            if (index == minLength) {
                diff = Integer.parseInt(v2Array[index - 1])
                        - Integer.parseInt(v1Array[index - 1]);
                if (diff == 0) {
                    return v2Array.length > v1Array.length;
                }
            }
            // Reached only when the loop stopped early on a differing part, whose difference
            // decides the result.
            diff = Integer.parseInt(v2Array[index]) - Integer.parseInt(v1Array[index]);

            return diff > 0;
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }

        return false;
    }

}
