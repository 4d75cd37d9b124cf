/*
 * Checks how MoxieSDKBridge turns a React map into the parcelable MxParam that it launches
 * MainActivity with, and how it answers the promise. The first test reads the launched intent from
 * the activity shadow. It compares MxParam's private fields, read by reflection, with the values
 * the bridge should have mapped: renamed keys, "YES" turned into "1", and the task type rewritten.
 * It then awaits the answer. The second test cancels one launch through onActivityResult, then
 * checks a second launch with another task type.
 */
package com.garlevel.zlcp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.garlevel.zlcp.ReactHarness;
import com.ralvetec.client.MainActivity;
import com.ralvetec.client.model.MxParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoxieSDKBridgeTest {

    /** The stand-in keeps what the bridge set in private fields: read them as the SDK would. */
    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        // Lifts the private access check so that field.get can read the value.
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void startMoxieSdkLaunchesWithTheParamAndAnswersItsResult() throws Exception {
        ReactHarness react = new ReactHarness();
        // Keys as the JS side sends them. The bridge renames several, so userid becomes userId and
        // carrier_phone becomes phone, and it maps quitOnLoginDone "YES" to "1", as the expected
        // map shows.
        JavaOnlyMap map = JavaOnlyMap.of("userid", "u1", "apikey", "k1", "taskType", "shixin",
                "carrier_name", "张三", "carrier_phone", "13800000000", "carrier_idcard", "110101199001011234",
                "quitOnLoginDone", "YES", "navbarBackgroundColor", "#ff0000", "navbarTitleColor", "#ffffff",
                "themeColor", "#00ff00");
        // A nested map whose loginCode and loginType go into the param's own loginCustom object.
        // The carrier name, phone and id card reappear there as loginParams.
        map.putMap("loginCustom", JavaOnlyMap.of("loginCode", "lc", "loginType", "lt"));
        ReactHarness.Answer answer = new ReactHarness.Answer();

        ((MoxieSDKBridge) react.module("MoxieSDKBridge")).startMoxieSDK(map, answer);

        // peek leaves the launch queued. The bridge must have started MainActivity for result with
        // request code 0.
        ShadowActivity.IntentForResult started = shadowOf(react.activity).peekNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        MxParam param = started.intent.getParcelableExtra("param");
        Map<String, Object> expected = new HashMap<>();
        expected.put("userId", "u1");
        expected.put("apiKey", "k1");
        // cacheDisable is "1" although the input has no such key, and taskType "shixin" is stored
        // as "shixincourt".
        expected.put("cacheDisable", "1");
        expected.put("taskType", "shixincourt");
        expected.put("quitLoginDone", "1");
        expected.put("name", "张三");
        expected.put("phone", "13800000000");
        expected.put("idcard", "110101199001011234");
        expected.put("bannerBgColor", "#ff0000");
        expected.put("bannerTxtColor", "#ffffff");
        expected.put("themeColor", "#00ff00");
        for (Map.Entry<String, Object> entry : expected.entrySet()) {
            // The key doubles as the assertion message, so a failure names the field that
            // differed.
            assertEquals(entry.getKey(), entry.getValue(), field(param, entry.getKey()));
        }
        Object loginCustom = field(param, "loginCustom");
        assertEquals("lc lt", field(loginCustom, "loginCode") + " " + field(loginCustom, "loginType"));
        // Copying into a TreeMap sorts the keys, so the string comparison does not depend on the
        // order of the bridge's map.
        assertEquals("{idcard=110101199001011234, name=张三, phone=13800000000}",
                new java.util.TreeMap<>((Map<String, Object>) field(loginCustom, "loginParams")).toString());

        // No activity result is fed back here, yet an answer arrives with code
        // MainActivity.CODE_NOT_IMPORTED, an empty taskId and the phone as account.
        assertTrue(react.await(answer, 5000));
        ReadableMap result = (ReadableMap) answer.get();
        assertEquals(MainActivity.CODE_NOT_IMPORTED, result.getInt("code"));
        assertEquals("shixincourt", result.getString("taskType"));
        assertEquals("", result.getString("taskId"));
        assertEquals("13800000000", result.getString("account"));
        assertFalse(result.getString("message").isEmpty());
    }

    @Test
    public void onlineBankComesBackAsBankAndBackAnswersNotImported() throws Exception {
        ReactHarness react = new ReactHarness();
        MoxieSDKBridge bridge = react.module("MoxieSDKBridge");
        ReactHarness.Answer back = new ReactHarness.Answer();
        bridge.startMoxieSDK(JavaOnlyMap.of("userid", "u2", "apikey", "k", "taskType", "zhixing"), back);
        // get takes the launch off the shadow's queue, unlike peek.
        shadowOf(react.activity).getNextStartedActivityForResult();

        // A cancelled result with null data for request code 0 answers the first promise with code
        // -1.
        react.context.onActivityResult(react.activity, 0, Activity.RESULT_CANCELED, null);
        assertEquals(-1, ((ReadableMap) back.get()).getInt("code"));

        ReactHarness.Answer bank = new ReactHarness.Answer();
        bridge.startMoxieSDK(JavaOnlyMap.of("userid", "u2", "apikey", "k", "taskType", "OnlineBank"), bank);
        // For "OnlineBank" the answer arrives with no result delivered. taskType comes back as
        // "bank", and with no carrier_phone in the input the account is the userid "u2".
        assertTrue(react.await(bank, 5000));
        assertEquals("bank", ((ReadableMap) bank.get()).getString("taskType"));
        assertEquals("u2", ((ReadableMap) bank.get()).getString("account"));
    }
}
