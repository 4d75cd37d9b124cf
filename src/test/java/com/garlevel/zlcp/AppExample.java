/*
 * Drives the app's native modules from a JSON script under Robolectric. run reads the calls,
 * invoke maps each JSON argument onto a @ReactMethod parameter, ReactHarness.await pumps the main
 * looper until the module answers, and toJson prints that answer. Each call gets its own Answer
 * and prints exactly one line with an answer, noAnswer or error key, so one failing call does not
 * stop the rest.
 */
package com.garlevel.zlcp;

import com.facebook.react.bridge.JavaOnlyMap;
import com.garlevel.zlcp.config.Constants;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The start here: Robolectric creates MainApplication as Android does, and this example does
 * React Native's part (ReactHarness), calling the app's modules as listed in the JSON file named
 * by -Dcalls ([{"module", "method", "args": [...]}]) and printing each answer as one JSON line.
 * Run: mvn -q test -Dtest=AppExample -Dcalls=calls.json [-DbankCardParseUrl=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * The wait for each call, in milliseconds. A module that never invokes its callback or promise
     * is printed as noAnswer after this time.
     */
    private static final long WAIT_MS = 15000;

    @Test
    public void run() throws Exception {
        if (System.getProperty("bankCardParseUrl") != null) {
            // Overrides the static before any call runs, so bank-card requests go to the address
            // given on the command line.
            Constants.BANK_CARD_PARSE_URL = System.getProperty("bankCardParseUrl");
        }
        ReactHarness react = new ReactHarness();
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // The call key is set first, so even a failing call's line names its module and
            // method.
            JSONObject line = new JSONObject().put("call", call.getString("module") + "." + call.getString("method"));
            ReactHarness.Answer answer = new ReactHarness.Answer();
            try {
                // An unknown module name gives null here; invoke then throws, and the line records
                // it as error.
                invoke(react.modules.get(call.getString("module")), call.getString("method"), call.optJSONArray("args"), answer);
                if (react.await(answer, WAIT_MS)) {
                    line.put("answer", toJson(answer.get()));
                } else {
                    line.put("noAnswer", "within " + WAIT_MS + " ms");
                }
            } catch (Throwable e) {
                // Catches Throwable so errors of any kind are printed. method.invoke wraps a
                // module's exception in InvocationTargetException, and that wrapper is what
                // String.valueOf shows.
                line.put("error", String.valueOf(e));
            }
            System.out.println(line);
        }
    }

    /** Calls a @ReactMethod as React Native's bridge does; the trailing Callback or Promise gets the answer. */
    private static void invoke(NativeModule module, String methodName, JSONArray args, ReactHarness.Answer answer) throws Exception {
        // The first public method with this name and @ReactMethod is used; getMethods has no fixed
        // order, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getAnnotation(ReactMethod.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Missing trailing args become null; for an int or double parameter that null then
                // throws in the conversion below.
                Object arg = args == null || i >= args.length() ? null : args.get(i);
                if (types[i] == com.facebook.react.bridge.Callback.class) {
                    values[i] = answer;
                } else if (types[i] == com.facebook.react.bridge.Promise.class) {
                    // Resolve and reject both feed the same Answer, so either outcome ends the
                    // wait.
                    values[i] = new PromiseImpl(answer, answer);
                } else if (arg instanceof JSONObject) {
                    values[i] = toMap((JSONObject) arg);
                } else if (types[i] == int.class) {
                    // JSON numbers may arrive as Integer, Long or Double, so they are narrowed
                    // through Number; for example, 2.9 passed to an int parameter becomes 2.
                    values[i] = ((Number) arg).intValue();
                } else if (types[i] == double.class) {
                    values[i] = ((Number) arg).doubleValue();
                } else {
                    // JSONObject.NULL becomes a real null, while strings and booleans pass through
                    // as read.
                    values[i] = arg == JSONObject.NULL ? null : arg;
                }
            }
            method.invoke(module, values);
            return;
        }
        throw new NoSuchMethodException(methodName);
    }

    private static JavaOnlyMap toMap(JSONObject json) throws Exception {
        JavaOnlyMap map = new JavaOnlyMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every number is stored as a double, so 5 in the script arrives as 5.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    private static Object toJson(Object value) {
        if (value instanceof ReadableMap) {
            return JSONObject.wrap(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return JSONObject.wrap(((ReadableArray) value).toArrayList());
        }
        // A null answer becomes JSONObject.NULL so the "answer" key stays in the line; put with a
        // plain null would remove the key.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
