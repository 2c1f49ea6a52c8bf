/*
 * Callback contract matching the handleMessage signature for android.os.Message delivery.
 */
package com.fenritor.pca.view.controls;

import android.os.Message;

public interface PCHandler {
    void handleMessage(Message msg);
}
