/*
 * Lets a user ask for a password-restore email. The inflated form is prefilled with the stored
 * user email. The retrieve button opens a wait dialog keyed to SEND_RESTORE_PASSWORD_EMAIL_STATUS
 * and then sends the "sendRestorePasswordEmail" notification with the typed address. When a
 * message with that same id reaches handleMessage, the view steps back in the tab navigation and
 * shows a toast. The header offers only a right-hand login button, and every left-side option
 * returns null.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class ForgottenPasswordView extends SoftKeyboardDetector implements StackItem, SoftKeyboardDetector.SoftKeyboardListener, PCHandler, HeaderOption {
    @Override
    public String getTitle() {
        return getContext().getResources().getString(R.string.forgotten_password_view_title);
    }

    /**
     * Held in a field so getRightButtonClickListener hands the header the same instance each time,
     * which sends the user to the login view.
     */
    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NavigationController.openLoginView(getContext());
        }
    };

    public ForgottenPasswordView(Context context) {
        super(context);
        init();
    }

    private void init() {
        addView(View.inflate(getContext(), R.layout.forgotten_password, null));
        GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));
        
        final EditText emailTextbox = (EditText) findViewById(R.id.forgotten_password_email);
        // The stored email is shown in advance, so a user who entered it before need not type it
        // again.
        emailTextbox.setText(ChatData.getUserEmail());

        final RelativeLayout retrieveButton = (RelativeLayout) findViewById(R.id.forgotten_password_retrieve_button);
        retrieveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {                
                // The wait dialog uses the same id that handleMessage checks, which pairs this
                // request with its status reply. It is opened before the notification is sent, so
                // it is already showing while the request runs.
                PCDialogs.wait(R.string.loading, MainScreenMediator.SEND_RESTORE_PASSWORD_EMAIL_STATUS);
                // The text is read at click time, so any edit made after the prefill is what gets
                // sent.
                ApplicationFacade.getInst().sendNotification("sendRestorePasswordEmail", emailTextbox.getText().toString(), null);
            }
        });
    }

    public void onSoftKeyboardShow() {
    }

    public void onSoftKeyboardHide() {
    }

    public void notifyRestored() {
    }

    public void notifyHide() {
    }

    public void handleMessage(Message msg) {
        // Message ids other than the restore status are ignored.
        if (msg.what == MainScreenMediator.SEND_RESTORE_PASSWORD_EMAIL_STATUS) {
            TabNavigator.back(true);
            PCDialogs.toastFromNonInterfaceThread(getContext(), "Email has been sent");
        }
    }

    public int getTopRipVisibility() {
        return View.VISIBLE;
    }

    public OnLongClickListener getLeftButtonLongClickListener() {
        return null;
    }

    public Drawable getRightButtonDrawable() {
        return getResources().getDrawable(R.drawable.login);
    }

    public Drawable getLeftButtonDrawable() {
        return null;
    }

    public OnClickListener getRightButtonClickListener() {
        return loginClickListener;
    }

    public OnClickListener getLeftButtonClickListener() {
        return null;
    }

    public View[] getRightCustomContent() {
        return null;
    }

    public View[] getLeftCustomContent() {
        return null;
    }
}
