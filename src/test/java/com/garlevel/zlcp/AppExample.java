package com.garlevel.zlcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start here: Robolectric creates MainApplication as Android does, and this example does
 * React Native's part, calling the app's modules as listed in the JSON file named by -Dcalls
 * ([{"module", "method", "args": [...]}]) and printing each answer as one JSON line.
 * Run: mvn -q test -Dtest=AppExample -Dcalls=calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private static final long WAIT_MS = 15000;

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(activity);

        Map<String, NativeModule> modules = new HashMap<>();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            if (!(reactPackage instanceof TurboReactPackage)) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }

        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String name = call.getString("module") + "." + call.getString("method");
            final List<Object> answer = new ArrayList<>();
            try {
                invoke(modules.get(call.getString("module")), call.getString("method"),
                        call.optJSONArray("args"), answer);
                waitForAnswer(context, activity, answer);
                System.out.println(new JSONObject().put("call", name)
                        .put(answer.isEmpty() ? "noAnswer" : "answer", answer.isEmpty() ? WAIT_MS + " ms" : answer.get(0)));
            } catch (Throwable e) {
                System.out.println(new JSONObject().put("call", name).put("error", String.valueOf(e)));
            }
        }
    }

    /** Calls a @ReactMethod as React Native's bridge does; the trailing Callback or Promise records its answer. */
    private static void invoke(NativeModule module, String methodName, JSONArray args, final List<Object> answer) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getAnnotation(ReactMethod.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            Callback callback = new Callback() {
                @Override
                public void invoke(Object... result) {
                    answer.add(toJson(result.length == 1 ? result[0] : JavaOnlyArray.of(result)));
                }
            };
            for (int i = 0; i < types.length; i++) {
                Object arg = args == null || i >= args.length() ? null : args.get(i);
                if (types[i] == Callback.class) {
                    values[i] = callback;
                } else if (types[i] == com.facebook.react.bridge.Promise.class) {
                    values[i] = new PromiseImpl(callback, callback);
                } else if (arg instanceof JSONObject) {
                    values[i] = toMap((JSONObject) arg);
                } else if (types[i] == int.class) {
                    values[i] = ((Number) arg).intValue();
                } else if (types[i] == double.class) {
                    values[i] = ((Number) arg).doubleValue();
                } else {
                    values[i] = arg == JSONObject.NULL ? null : arg;
                }
            }
            method.invoke(module, values);
            return;
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * Runs the main looper until the call is answered; a screen started for a result runs under
     * Robolectric, and its result goes to ReactContext.onActivityResult as ReactActivity forwards it.
     */
    private static void waitForAnswer(ReactApplicationContext context, Activity activity, List<Object> answer) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (answer.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started.intent).setup();
                ShadowActivity shadow = shadowOf(controller.get());
                Intent data = shadow.getResultIntent();
                context.onActivityResult(activity, started.requestCode, shadow.getResultCode(), data);
            }
            Thread.sleep(20);
        }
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
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
