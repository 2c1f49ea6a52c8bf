/*
 * Shows a waiting notification while the account named by accId is asked for a one-to-one chat,
 * with buttons to cancel the request or refresh dialog information. While visible, it is
 * registered with ChatData as the alert dialog. Its PCHandler messages refill the text when
 * profiles load and hide it when the send status reports a nonzero arg1.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.DialogRequestOut;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.dialogs.PCDialogs;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.observer.Notification;

public class OutgoingDialogNotification extends NotificationView implements View.OnClickListener, PCHandler {

    private long requestId = 0;
    private final String accId;

    public OutgoingDialogNotification(Context context, String accId) {
        super(context, R.layout.notification_outgoing_dialog);
        this.accId = accId;
        fill();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
    }

    public String getAccId() {
        return accId;
    }

    /**
     * Only posts the dialogRequestSend notification with the target account id; this view does not
     * wait here for any result.
     */
    public void sendRequest() {
        ApplicationFacade.getInst().sendNotification("dialogRequestSend", accId, null);
    }

    private void fill() {
        Profile profile = ChatData.getInstance().getProfileById(accId);
        // Without a loaded profile, the layout's default text and header stay until PROFILE_LOADED
        // calls fill again.
        if (profile != null) {
            ((TextView)findViewById(R.id.text)).
                setText("Please wait while user " + profile.getNick() + " responds to your chat request.");
            setHeaderText(profile.getNick());
        }
    }

    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.PROFILE_LOADED)
            fill();

        if (msg.what == MainScreenMediator.DIALOG_REQUEST_SEND_STATUS) {
            // msg.obj must hold a Long here; a nonzero arg1 hides the notification, while zero
            // keeps it waiting.
            requestId = (Long)msg.obj;
            if (msg.arg1 != 0) {
                hide();
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            DialogRequestOut dialogRequestOut = ChatData.getInstance().getDialogRequestOutByAccId(accId);
            // Without an outgoing request for this account nothing is sent, but the notification
            // is still hidden.
            if (dialogRequestOut != null) {
                NavigationController.leaveDialog(dialogRequestOut.getId(), false, false);
                // A wait dialog tied to DIALOG_CANCEL_STATUS is shown, then observers receive
                // dialogCancel with the account id.
                PCDialogs.wait(R.string.wait_cancel_dialog, MainScreenMediator.DIALOG_CANCEL_STATUS);
                INotification in = new Notification("dialogCancel", accId, null);
                ApplicationFacade.getInst().notifyObservers(in);
            }
            hide();
        } else if (v.getId() == R.id.btn_refresh) {
            // Refresh keeps the notification open and shows a wait dialog tied to
            // DIALOG_REQUEST_OUT_LOADED while dialog information is requested.
            PCDialogs.wait(R.string.loading, MainScreenMediator.DIALOG_REQUEST_OUT_LOADED);
            RequestMaker.getInstance().dialogsInformation();
        }
    }

    @Override
    protected void onShow() {
        ChatData.getInstance().setAlertDialog(this);
    }

    @Override
    protected void onHide() {
        ChatData.getInstance().setAlertDialog(null);
    }
}
