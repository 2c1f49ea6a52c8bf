/*
 * Asks whether to leave the current one-to-one chat, with cancel and confirm buttons. The header
 * names the room when it can be found, and confirming leaves whichever dialog is open at click
 * time.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;

public class LeaveDialogNotification extends NotificationView implements View.OnClickListener {

    private final String text;
    private boolean home;
    /**
     * Room id of the dialog open when the notification was built, used only for the header; it
     * stays 0 when the current view is not a dialog ChatView.
     */
    long dialogId;

    public LeaveDialogNotification(Context context, String text, boolean home) {
        super(context, R.layout.notification_newinbox);

        this.text = text;
        this.home = home;
        fill();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_open).setOnClickListener(this);
    }

    private void fill() {

        if (TabNavigator.currentView() instanceof ChatView) {
            ChatView cv = (ChatView)TabNavigator.currentView();
            if (cv.isDialog()) {
                dialogId = cv.getRoomId();
            }
        }

        // An empty text selects the default question resource instead.
        if ("".equals(text))
            ((TextView)findViewById(R.id.text)).setText(R.string.leave_dialog_question);
        else
            ((TextView)findViewById(R.id.text)).setText(text);

        // If looking up the room or its name throws, the title is shown without the room name
        // argument.
        try {
            setHeaderText(getResources().getString(R.string.leave_dialog_title, ChatData.getInstance().getRoomById(dialogId).getName()));
        } catch (Exception e) {
            setHeaderText(getResources().getString(R.string.leave_dialog_title));
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            hide();
        } else if (v.getId() == R.id.btn_open) {
            hide();
            // The room id is read again from the current view rather than from dialogId, and
            // nothing is left if the current stack is no longer a dialog.
            if (MainActivity.currentStack().isDialog()) {
                ChatView view = (ChatView)TabNavigator.currentView();
                NavigationController.leaveDialog(view.getRoomId(), true, home, false);
            }
        }
    }
}
