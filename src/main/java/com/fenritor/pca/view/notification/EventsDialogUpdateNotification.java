/*
 * Shows a cancelable notification with an EventsDialogData title and message, whose accept button
 * opens the data's URL and stops the app. A static shown flag shared by all instances gates
 * showIfNotShown the same way as in the other events notifications.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.util.EventsDialogData;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class EventsDialogUpdateNotification extends NotificationView implements View.OnClickListener {

    private static boolean shown = false;
    private EventsDialogData dialogData = null;

    public EventsDialogUpdateNotification(Context context, EventsDialogData dialogData) {
        super(context, R.layout.notification_wrong_session);
        this.dialogData = dialogData;
        fill();
        ((TextView) findViewById(R.id.text)).setText(this.dialogData.getMsg());
        findViewById(R.id.btn_accept).setOnClickListener(this);
    }

    protected boolean cancelable() {
        return true;
    }

    private void fill() {
        setHeaderText(dialogData != null ? dialogData.getTitle() : "");
    }

    public void onClick(View v) {
        // A null dialogData or a null or empty URL skips the view intent and just hides the
        // notification, and the app keeps running.
        if (dialogData != null && dialogData.getUrl() != null && !"".equals(dialogData.getUrl())) {
            try {
                Uri marketUri = Uri.parse(dialogData.getUrl());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(marketUri);
                // The intent is started first, and the app is stopped only after the start
                // returned without throwing.
                ActivityUtils.getActivity().startActivity(i);
                hide();
                ActivityUtils.stopApp();
            } catch (Throwable t) {
                PCAUtils.log(t);
                hide();
            }
        } else {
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

    /**
     * shown is set before the posted show runs, so calls made before the slide-in starts are
     * ignored too.
     */
    public void showIfNotShown(Context context) {
        if (!isVisible()) {
            shown = true;
            PCDialogs.hideAllDialogs(context);
            show();
        }
    }

}
