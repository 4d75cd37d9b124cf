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
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.config.HotdogContextImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * React Native's part, done here as its bridge does it: a React context whose current activity is
 * a plain one, the modules that MainApplication's packages create, callbacks that record their
 * answer, and activity results handed on as ReactActivity does.
 */
public class ReactHarness {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final ActivityController<Activity> screen;
    public final Activity activity;
    public final List<String> events = new ArrayList<>();
    public final ReactApplicationContext context = new ReactApplicationContext(app) {
        // JS modules (device events) are recorded, as the JS side would receive them.
        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            events.add(method.getName() + " " + java.util.Arrays.toString(args));
                            return null;
                        }
                    }));
        }
    };
    public final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHarness() throws Exception {
        // Robolectric keeps static state from test to test where Android starts a new process:
        // ReactBundleManager is made anew for this test's application, as its onCreate does, and
        // no activity is counted yet.
        Field instance = ReactBundleManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ReactBundleManager.create(app.getReactNativeHost());
        Field activityCount = HotdogContextImpl.class.getDeclaredField("mActivityCount");
        activityCount.setAccessible(true);
        activityCount.set(null, 0);
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        context.onHostResume(activity);
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            if (!(reactPackage instanceof TurboReactPackage)) { // React Native's own modules
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
    }

    public <T> T module(String name) {
        return (T) modules.get(name);
    }

    /** A callback that keeps what it is answered with. */
    public static class Answer implements Callback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public synchronized void invoke(Object... args) {
            values.add(args.length == 1 ? args[0] : JavaOnlyArray.of(args));
        }

        public synchronized boolean answered() {
            return !values.isEmpty();
        }

        public synchronized Object get() {
            return values.isEmpty() ? null : values.get(0);
        }
    }

    /**
     * Runs the main looper until the answer comes or the time is up; a screen started for a
     * result runs under Robolectric and its result goes to ReactContext.onActivityResult.
     */
    public boolean await(Answer answer, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!answer.answered() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedScreen();
            Thread.sleep(10);
        }
        return answer.answered();
    }

    /** Runs the screen a module started for a result, if any, and hands its result back. */
    public Activity runStartedScreen() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started.intent).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent data = shadow.getResultIntent();
        context.onActivityResult(activity, started.requestCode, shadow.getResultCode(), data);
        return controller.get();
    }
}
