package com.ralvetec.hotdog.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Null is ignored. An IOException from close is logged through ErrorHandle and never rethrown.
     */
    public static void silentCloseCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                ErrorHandle.handle("Closeable", ex);
            }
        }
    }
}
