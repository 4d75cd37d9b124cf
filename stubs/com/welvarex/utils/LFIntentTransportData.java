package com.welvarex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WelvaRex SDK's result hand-over (no registry serves the SDK): the singleton map
 * through which its screens hand results too large for an Intent to the app.
 */
public class LFIntentTransportData {
    private static final LFIntentTransportData INSTANCE = new LFIntentTransportData();
    private final Map<String, Object> mData = new HashMap<>();

    public static LFIntentTransportData getInstance() {
        return INSTANCE;
    }

    public synchronized void putData(String key, Object value) {
        mData.put(key, value);
    }

    public synchronized Object getData(String key) {
        return mData.get(key);
    }

    public synchronized void removeData(String key) {
        mData.remove(key);
    }
}
