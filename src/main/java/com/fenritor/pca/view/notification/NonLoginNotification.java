/*
 * Shows a non-cancelable login notification whose only way out is the accept button, which returns
 * to the home tab and hides it. A static shown flag shared by all instances makes showIfNotShown
 * ignore repeat calls until onHide clears it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class NonLoginNotification extends NotificationView implements View.OnClickListener {

    private static boolean shown = false;

    public NonLoginNotification(Context context) {
        super(context, R.layout.notification_non_login);

        fill();
        findViewById(R.id.btn_accept).setOnClickListener(this);
    }

    /**
     * Returning false makes the base constructor hide its cancel control.
     */
    protected boolean cancelable() {
        return false;
    }

    private void fill() {
        setHeaderText("Login");
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_accept) {
            TabNavigator.backToHome(false);
            hide();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        shown = false;
    }

    public static void init() {
        shown = false;
    }

    public synchronized static boolean isVisible()  {
        return shown;
    }

    @Override
    protected void onShow() {
        shown = true;
    }

    public void showIfNotShown(Context context) {
        if (!isVisible()) {
            // Here other dialogs are hidden before the flag is set, but the flag is still set
            // before show() runs.
            PCDialogs.hideAllDialogs(context);
            shown = true;
            show();
        }
    }

}
