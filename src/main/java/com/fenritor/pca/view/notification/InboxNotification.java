/*
 * Shows a new-inbox notification with the given text under a fixed Inbox header, with cancel and
 * open buttons that both hide it. The base show drops this type when notifications are off in
 * Settings.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.NavigationController;

public class InboxNotification extends NotificationView implements View.OnClickListener {

    private String fromAccId = null;
    private final String text;

    public InboxNotification(Context context, String text, String fromAccId) {
        super(context, R.layout.notification_newinbox);

        this.text = text;
        this.fromAccId = fromAccId;
        fill();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_open).setOnClickListener(this);
    }

    private void fill() {
        ((TextView)findViewById(R.id.text)).setText(text);
        setHeaderText("Inbox");
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel)
            hide();
        else if (v.getId() == R.id.btn_open) {
            // A null sender id opens the inbox list; otherwise the mail thread with that account
            // is opened, and the notification is hidden afterwards.
            if (fromAccId == null)
                NavigationController.openInboxListView(getContext());
            else
                NavigationController.openMailThread(getContext(), fromAccId);

            hide();
        }
    }
}
