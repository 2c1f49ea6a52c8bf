/*
 * Shows a simple notification with a fixed success text; a tap on OK only hides it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;

/**
 * Tells the user a coins top-up went through. OK only hides it.
 */
public class TopupOkNotification extends NotificationView {

    public TopupOkNotification(Context context) {
        super(context, R.layout.notification_simple);
        // The listener is attached in the constructor, so the button works as soon as the view is
        // built.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
        ((TextView) findViewById(R.id.text)).setText(context.getString(R.string.notification_purchase_successfull));
    }
}
