/*
 * Tells the user that a nick is alone in a one-to-one chat. Its OK button hides the notification
 * and navigates back, passing a leaveDialog notification that carries the dialog id.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.TabNavigator;

import org.puremvc.java.patterns.observer.Notification;

public class LeftDialogNotification extends NotificationView implements View.OnClickListener, PCHandler {

    private final String nick;
    private final long dialogId;

    public LeftDialogNotification(Context context, String nick, long dialogId) {
        super(context, R.layout.notification_simple);

        this.nick = nick;
        this.dialogId = dialogId;

        fill();
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void fill() {
        ((TextView)findViewById(R.id.text)).setText(getResources().getString(R.string.dialog_alone, nick));
        setHeaderText("1 to 1 chat");
    }

    /**
     * On PROFILE_LOADED, the text and header are rebuilt from the stored nick.
     */
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.PROFILE_LOADED)
            fill();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            hide();
            // The id is boxed as the body of the leaveDialog notification handed to back.
            TabNavigator.back(new Notification("leaveDialog", new Long(dialogId), null), false);
        }
    }
}
