/*
 * Shows the login screen. It inflates the login layout, fills the email field from ChatData, and
 * wires the login, sign-up, forgotten-password, update-account and help blocks to
 * NavigationController. Pressing login reads both fields and passes them to
 * NavigationController.login. The result comes back later as a LOGIN_STATUS message to
 * handleMessage, which either returns to the home tab or shows a toast chosen from the error code.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

/**
 * The keyboard and stack callbacks are empty and only satisfy the interfaces; the only behaviour
 * beyond setup is the LOGIN_STATUS handling in handleMessage.
 */
public class LoginView extends SoftKeyboardDetector
    implements 
    StackItem, 
    SoftKeyboardDetector.SoftKeyboardListener,
    PCHandler {

    private String email;
    private String password;

    private EditText emailTextbox;
    private EditText passwordTextbox;

    private HelpView helpView = null;

    public LoginView(Context context) {
        super(context);

        init();

    }

    public String getTitle() {
        return getContext().getResources().getString(R.string.login);

    }

    /**
     * Looks up img_help inside the given view, so that view must already hold the inflated layout;
     * init calls it only after addView.
     */
    protected void setHelp(View view) {
        View btnHelp = view.findViewById(R.id.img_help);
        btnHelp.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                NavigationController.openHelpContextView(getContext());
            }
        });
    }

    /**
     * The layout is inflated and attached first because every findViewById below, and setHelp,
     * would return null if this order changed.
     */
    private void init() {

        //  INIT LAYOUT //
        addView(View.inflate(getContext(), R.layout.login, null));

        GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));

        emailTextbox = (EditText) findViewById(R.id.login_email);
        // The email comes from ChatData, while the password field starts empty.
        emailTextbox.setText(ChatData.getUserEmail());
        passwordTextbox = (EditText) findViewById(R.id.login_password);

        RelativeLayout forgottenPasswordLink = (RelativeLayout) findViewById(R.id.forgotten_password_block);
        forgottenPasswordLink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openForgottenPasswordView(getContext());
            }
            
        });
        setHelp(this);

        RelativeLayout signUpLink = (RelativeLayout) findViewById(R.id.login_signup);
        signUpLink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openSignupView(getContext());
            }
        });

        RelativeLayout loginButton = (RelativeLayout) findViewById(R.id.login_block);
        loginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both fields are read when the click happens, so any edits made after init are
                // included in the login call.
                email = emailTextbox.getText().toString();
                password = passwordTextbox.getText().toString();

                NavigationController.login(email, password);
            }
        });

        RelativeLayout updateButton = (RelativeLayout) findViewById(R.id.update_block);
        updateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openUpdateAccountView(getContext());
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

    /**
     * Expects msg.obj to be an Object[] with a Boolean success flag at index 0 and an Integer
     * error code at index 1; all other message codes are ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.LOGIN_STATUS) {
            // The keyboard is hidden before either outcome, so it never stays open over the home
            // tab or the error toast.
            MainActivity.hideKeyboard();
            Object[] obj = (Object[]) msg.obj;
            boolean successfullLogin = (Boolean) obj[0];
            int error = (Integer) obj[1];
            if (successfullLogin) {
                TabNavigator.backToHome(true);
            } else {
                int errorCode = R.string.unknown_error;
                // The default label shares the case 100 branch, so any unlisted code, for example
                // 7, shows unknown_error. Codes 1 and 2 report an empty email or password, 3 a
                // wrong combination, 4 an existing session and 101 a connection timeout.
                switch (error) {
                    default:
                    case 100: errorCode = R.string.unknown_error; break;
                    case 101: errorCode = R.string.timeout_connection_to_csauth; break;
                    case 1: errorCode = R.string.empty_email; break;
                    case 2: errorCode = R.string.empty_password; break;
                    case 3: errorCode = R.string.unknown_email_password_combination; break;
                    case 4: errorCode = R.string.session_already_logged_in; break;
                }
                PCDialogs.toast(getContext(), errorCode);
            }
        }
    }
}
