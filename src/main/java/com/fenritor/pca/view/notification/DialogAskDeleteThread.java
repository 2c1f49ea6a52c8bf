/*
 * Confirms deleting the mail thread with one profile. It reuses the notification_newinbox layout:
 * R.id.btn_open serves as the confirm button and its text is replaced with the delete question.
 * Cancel only hides; confirm hides and then calls NavigationController.deleteMailThread with the
 * stored profileId.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.NavigationController;

public class DialogAskDeleteThread extends NotificationView implements View.OnClickListener {
    String profileId;

    public DialogAskDeleteThread(Context context, String profileId) {
        // The layout's R.id.text must exist, since fill sets it without a null check.
        super(context, R.layout.notification_newinbox);
        this.profileId = profileId;
        fill();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_open).setOnClickListener(this);
        setHeaderText(getResources().getString(R.string.cm_delete_thread));
    }

    private void fill() {
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(R.string.ask_delete_thread_msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            hide();
        } else if (v.getId() == R.id.btn_open) {
            hide();
            NavigationController.deleteMailThread(profileId, false);
        }
    }
}
