/*
 * Shows a cancelable notification with an EventsDialogData title and message, and an accept button
 * that only hides it. A static shown flag shared by all instances keeps showIfNotShown from
 * showing a second copy. The flag is set before show(), set again by onShow and cleared by onHide
 * after the close animation, so it stays true while the notification slides out.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.util.EventsDialogData;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class EventsDialogInfoNotification extends NotificationView implements View.OnClickListener {

    private static boolean shown = false;
    private EventsDialogData dialogData = null;

    public EventsDialogInfoNotification(Context context, EventsDialogData dialogData) {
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
        hide();
    }

    @Override
    protected void onHide() {
        super.onHide();
        shown = false;
    }

    /**
     * Resets the static flag, which outlives instances, so the next showIfNotShown call shows the
     * notification again.
     */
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

}
