/*
 * Shows the account update screen with three actions: a button that opens an external web page, a
 * help button and a support email link. Both outside actions are launched as intents through the
 * MainActivity instance. The email address comes from string resources. The keyboard and
 * navigation-stack callbacks are empty because the screen keeps no state.
 */
package com.fenritor.pca.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.StackItem;

/**
 * Account update view.
 *
 */
public class UpdateAccountView extends SoftKeyboardDetector implements StackItem, SoftKeyboardDetector.SoftKeyboardListener {

    public String getTitle() {
        return getContext().getResources().getString(R.string.update_account);
    }

    public UpdateAccountView(Context context) {
        super(context);
        // Everything is wired once, here in the constructor, because no later callback rebuilds
        // the screen.
        init();
    }

    private void init() {
        addView(View.inflate(getContext(), R.layout.update_account, null));
        GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));

        // open external link in browser
        RelativeLayout h = (RelativeLayout) findViewById(R.id.mobile_powerchat_button);
        h.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The action string equals Intent.ACTION_VIEW, so the system chooses an app that
                // can show the web address.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://m.chatapp.example/androidpc/link.php?from=android_link"));
                MainActivity.getInstance().startActivity(intent);
            }
        });


        // The help button is wired by NavigationController with this screen's help messages.
        NavigationController.initHelpContextButton(this, R.id.img_help, R.array.update_profile_help_msg);
        // support email
        TextView e = (TextView) findViewById(R.id.update_account_email);
        e.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    // EXTRA_EMAIL expects an array of strings, so the single support address is
                    // wrapped in one.
                    String emails[] = {getResources().getString(R.string.support_email)};
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                    MainActivity.getInstance().startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    PCAUtils.log(ex);
                }
            }
        });
    }

    //  SoftKeyboardListener functions
    public void onSoftKeyboardShow() {
    }

    public void onSoftKeyboardHide() {
    }

    //  StackItem functions
    public void notifyRestored() {
    }

    public void notifyHide() {
    }
}
