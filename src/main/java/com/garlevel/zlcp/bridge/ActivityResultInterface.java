/*
 * Lets a holder receive an activity result as request code, result code and intent.
 */
package com.garlevel.zlcp.bridge;

import android.content.Intent;

public interface ActivityResultInterface {
    void callback(int requestCode, int resultCode, Intent data);
}
