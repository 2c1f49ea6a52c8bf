/*
 * Shows a simple notification with a given message and an OK button that only hides it; the base
 * cancel control stays available because cancelable is not overridden.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;

public class GCMNotification extends NotificationView {

    public GCMNotification(Context context, String msg) {
        super(context, R.layout.notification_simple);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(msg);
    }
}
