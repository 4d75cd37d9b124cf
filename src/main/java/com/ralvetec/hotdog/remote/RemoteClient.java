package com.ralvetec.hotdog.remote;

import android.content.Context;

import java.util.HashMap;

public class RemoteClient {
    public RemoteClient(Context context) {

    }

    /**
     * A new empty map is returned on every call, so callers can fill it freely.
     */
    public HashMap<String, String> getDefaultHttpHeader() {
        return new HashMap<>();
    }

    public void downloadBundle(String version) {


    }
}
