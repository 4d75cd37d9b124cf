/*
 * Runs the hot-update flow past the signature check, with ShadowRsaUtil in place of RsaUtil. The
 * local UpdateServerRule offers the installed 1.0.0 zip and, per test, a 1.0.1 zip, a jbsdiff
 * patch or a fixed check answer. check() calls checkUpdate and pumps the main looper itself until
 * the promise is answered or the profile records a cached bundle version, which marks a saved
 * update. A successful update therefore leaves the promise unanswered. assertUpdatedTo101 instead
 * checks the files on disk, the cached version and the reload type.
 */
package com.ralvetec.hotdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.facebook.react.bridge.ReadableMap;
import com.garlevel.zlcp.ReactHarness;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;
import com.ralvetec.hotdog.config.HotdogProfile;
import com.ralvetec.hotdog.utils.FileUtils;
import com.ralvetec.hotdog.utils.PatchUtils;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The paths behind the signature check. React Native's instance manager can't be built on the
 * JVM, so each update stops at the reload task that ReactBundleManager posts to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRsaUtil.class, instrumentedPackages = "com.ralvetec.hotdog.utils.RsaUtil")
public class HotdogUpdateTest {
    @Rule
    public UpdateServerRule server = new UpdateServerRule();
    private ReactHarness react;
    private HotdogBridge bridge;
    /**
     * Bytes of the installed 1.0.0 bundle zip, read in setUp and also served as 1.0.0.zip.
     */
    private byte[] installed;
    /**
     * A 1.0.1 zip whose index.android.bundle holds this script once unzipped.
     */
    private byte[] newer;

    @Before
    public void setUp() throws Exception {
        react = new ReactHarness();
        bridge = react.module("HotdogBridge");
        // The installed version's zip sits in its folder under DATA_PATH as .bundle.zip.
        installed = Files.readAllBytes(new File(ReactBundleManager.DATA_PATH, "1.0.0/.bundle.zip").toPath());
        server.put("1.0.0.zip", installed);
        newer = UpdateServerRule.zip("var version = '1.0.1';");
    }

    private ReactHarness.Answer check(String url) throws Exception {
        ReactHarness.Answer answer = new ReactHarness.Answer();
        bridge.checkUpdate(HotdogBridgeTest.params(url), answer);
        // The profile is read on each loop pass to spot the cached version written when an update
        // is saved.
        HotdogProfile profile = HotdogManager.get().getProfile();
        long end = System.currentTimeMillis() + 15000;
        // Main looper tasks one at a time, up to the reload that follows a saved update.
        while (!answer.answered() && !profile.contains(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION)
                && System.currentTimeMillis() < end) {
            // While the looper is idle the download is still running elsewhere, so the loop sleeps
            // 10 ms and checks again.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                // One task at a time, so the loop condition is checked again before the next task,
                // which may be the reload.
                looper.runOneTask();
            }
        }
        return answer;
    }

    private void assertUpdatedTo101(ReactHarness.Answer answer) throws Exception {
        // A saved update leaves the promise unanswered. If it was answered, the value printed in
        // the message shows why.
        assertFalse(String.valueOf(answer.get()), answer.answered());
        File dir = new File(ReactBundleManager.DATA_PATH, "1.0.1");
        assertArrayEquals(newer, Files.readAllBytes(new File(dir, ".bundle.zip").toPath()));
        assertEquals("var version = '1.0.1';", new String(Files.readAllBytes(new File(dir, "index.android.bundle").toPath()), "UTF-8"));
        assertEquals("1.0.1", VersionManager.getCacheBundleVersion());
        // The profile records reload type "0" from the default check answer.
        assertEquals("0", HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_RELOAD_TYPE, null));
    }

    private static byte[] diff(byte[] from, byte[] to) throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a patch that turns from into to.
        Diff.diff(from, to, patch);
        return patch.toByteArray();
    }

    @Test
    public void upToDate() throws Exception {
        // Only 1.0.0, the installed version, is on the server, so the answer is the up-to-date
        // message with status true.
        ReactHarness.Answer answer = check(server.url);

        assertTrue(((ReadableMap) answer.get()).getBoolean("status"));
        assertEquals("已是最新版本", ((ReadableMap) answer.get()).getString("msg"));
    }

    @Test
    public void fullUpdateSavesChecksAndUnzipsTheBundle() throws Exception {
        server.put("1.0.1.zip", newer);

        assertUpdatedTo101(check(server.url));
    }

    @Test
    public void incrementalUpdatePatchesTheInstalledBundle() throws Exception {
        server.put("1.0.1.zip", newer);
        // With a patch from 1.0.0 on offer, the patched result must still equal newer byte for
        // byte.
        server.put("1.0.0-1.0.1.diff", diff(installed, newer));

        assertUpdatedTo101(check(server.url));
        // The downloaded patch is kept in the old version's folder as .bundle.diff.
        assertTrue(new File(ReactBundleManager.DATA_PATH, "1.0.0/.bundle.diff").isFile());
    }

    @Test
    public void reloadType1WaitsUntilTheAppIsInTheBackground() throws Exception {
        server.put("1.0.1.zip", newer);
        // A fixed check answer with reload_type "1" and the hex MD5 of newer, so the download
        // passes its check but the reload waits.
        String url = server.fixed("{\"update\":1,\"type\":2,\"version\":\"1.0.1\",\"md5\":\""
                + FileUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(newer)) + "\",\"patch_url\":\""
                + server.url.replace("/check", "/files/1.0.1.zip") + "\",\"network_type\":0,\"download_type\":0,"
                + "\"reload_type\":\"1\",\"message\":\"m\"}");
        File index = new File(ReactBundleManager.DATA_PATH, "1.0.1/index.android.bundle");

        check(url);
        assertEquals("1", HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_RELOAD_TYPE, null));
        react.screen.pause().resume(); // a dialog came and went: still in the foreground
        assertFalse(index.exists());

        // Stopping the screen moves the app to the background, and only then is the bundle
        // unzipped into 1.0.1.
        react.screen.pause().stop();
        assertTrue(index.exists());
    }

    @Test
    public void aBundleWhoseMd5DiffersIsCleared() throws Exception {
        server.put("1.0.1.zip", newer);
        // The patch builds a different zip, so its MD5 does not match the one offered for 1.0.1.
        server.put("1.0.0-1.0.1.diff", diff(installed, UpdateServerRule.zip("var version = 'other';")));
        new File(ReactBundleManager.DATA_PATH, "1.0.1/assets").mkdirs(); // an empty folder goes too

        ReactHarness.Answer answer = check(server.url);

        assertEquals("更新失败!", ((ReadableMap) answer.get()).getString("msg"));
        assertFalse(new File(ReactBundleManager.DATA_PATH, "1.0.1").exists());
        assertEquals("", VersionManager.getCacheBundleVersion());
    }

    @Test
    public void aPatchWithNowhereToWriteItsTargetFails() throws Exception {
        Files.write(new File(ReactBundleManager.DATA_PATH, "1.0.0/.bundle.diff").toPath(), diff(installed, newer));
        // A one-byte file named 1.0.2 sits where the target folder should be, so patchBundle has
        // nowhere to write and returns false.
        Files.write(new File(ReactBundleManager.DATA_PATH, "1.0.2").toPath(), new byte[1]); // not a folder

        assertFalse(PatchUtils.patchBundle("1.0.0", "1.0.2"));
    }

    @Test
    public void unzippingLeavesNoFileOpen() throws Exception {
        File zip = server.put("1.0.1.zip", newer);
        // Counts this process's open file descriptors through /proc/self/fd, which exists on
        // Linux.
        int open = new File("/proc/self/fd").list().length;

        assertTrue(FileUtils.unZipFile(zip.getPath(), server.folder.newFolder().getPath()));
        // An unchanged count means every file unZipFile opened was closed again.
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void rollbackToAVersionOnDiskNeedsNoDownload() throws Exception {
        // 1.0.1 is recorded as a version on disk before the rollback answer (update -1) asks for
        // 1.0.0.
        VersionManager.addNewVersion("1.0.1");
        // patch_url points at port 1, where nothing listens, so any download attempt would fail.
        String url = server.fixed("{\"update\":-1,\"type\":2,\"version\":\"1.0.0\",\"md5\":\"x\","
                + "\"patch_url\":\"http://127.0.0.1:1/none.zip\"}");

        ReactHarness.Answer answer = check(url);
        // The version list is rolled back on the worker thread right after the cached version.
        for (int i = 0; i < 500 && !"1.0.0".equals(VersionManager.getCurrentBundleVersion()); i++) {
            Thread.sleep(10);
        }

        assertFalse(answer.answered());
        // The single request is the check itself, since 1.0.0 is already on disk.
        assertEquals(1, server.requests.size());
        assertEquals("1.0.0", VersionManager.getCacheBundleVersion());
        assertEquals("1.0.0", VersionManager.getCurrentBundleVersion());
        assertEquals("[1.0.0]", VersionManager.getAllBundleVersion().toString());
    }

    @Test
    public void goToMarketOpensTheAppsStorePage() throws Exception {
        bridge.checkUpdate(HotdogBridgeTest.params(server.fixed("{\"update\":1,\"type\":3,\"download_type\":0,"
                + "\"message\":\"请升级\",\"patch_url\":\"\"}")), new ReactHarness.Answer());
        AlertDialog dialog = null;
        // Up to 1500 rounds of 10 ms: each round runs queued main-looper tasks, then looks for the
        // dialog.
        for (int i = 0; i < 1500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(10);
        }

        Button toMarket = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("去应用市场", toMarket.getText().toString());
        toMarket.performClick();
        // Runs whatever the click queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The store link carries the app's package name.
        assertEquals("market://details?id=com.garlevel.zlcp", shadowOf(react.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerErrorAnswersItsMessage() throws Exception {
        // A check answer with code and msg instead of update fields; the msg is passed through as
        // the answer's message.
        ReactHarness.Answer answer = check(server.fixed("{\"code\":503,\"msg\":\"服务维护中\"}"));

        assertFalse(((ReadableMap) answer.get()).getBoolean("status"));
        assertEquals("服务维护中", ((ReadableMap) answer.get()).getString("msg"));
    }
}
