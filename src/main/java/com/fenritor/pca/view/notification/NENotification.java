/*
 * Shows an error notification that lets the user retry the connection or quit the app, with its
 * own message when no network connection is available. Cancel, like the base cancel control
 * through onCancel, hides it and stops the app; refresh hides it and starts an HTTP request on a
 * new thread. A static shown flag shared by all instances, set before show() and by onShow and
 * cleared by onHide, makes showIfNotShown ignore repeat calls. The base class shows this type even
 * over the splash screen.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class NENotification extends NotificationView implements View.OnClickListener, PCHandler {

    private static boolean shown = false;

    public NENotification(Context context) {
        super(context, R.layout.notification_ne);

        fill();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        if (!ConnectionClass.getInstance().isNetworkAvailable()) {
            TextView text = (TextView) findViewById(R.id.text);
            text.setText(context.getResources().getString(R.string.no_active_connections_found));
        }
    }

    private void fill() {
        setHeaderText(getResources().getString(R.string.error));
    }

    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.PROFILE_LOADED)
            fill();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            hide();
            ActivityUtils.stopApp();
        } else if (v.getId() == R.id.btn_refresh) {
            hide();
            // The request runs on its own thread, away from the UI thread that delivers the click.
            new Thread() {
                public void run() {
                    ApplicationFacade.getInst().getConnectionThread().httpRequest();
                }
            }.start();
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

    /**
     * Other dialogs are hidden first. shown is set before the show is posted, so later calls do
     * nothing until the notification is hidden.
     */
    public void showIfNotShown(Context context) {
        if (!isVisible()) {
            shown = true;
            PCDialogs.hideAllDialogs(context);
            show();
        }
    }

    /**
     * Returning true lets the base cancel() hide the notification after the app is told to stop.
     */
    protected boolean onCancel() {
        ActivityUtils.stopApp();
        return true;
    }

}
