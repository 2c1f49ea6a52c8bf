/*
 * Shows a cancelable notification whose header and body come from an EventsDialogData title and
 * message, and whose button hides it and then stops the app. A static shown flag, shared by every
 * instance, makes showIfNotShown skip repeat requests. The flag is set before show(), set again by
 * onShow when the slide-in runs, and cleared by onHide once the close animation ends.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.util.EventsDialogData;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class EventsDialogCloseNotification extends NotificationView implements View.OnClickListener {

    private static boolean shown = false;
    private EventsDialogData dialogData = null;

    public EventsDialogCloseNotification(Context context, EventsDialogData dialogData) {
        super(context, R.layout.notification_ban);
        this.dialogData = dialogData;
        fill();
        ((TextView) findViewById(R.id.text)).setText(this.dialogData.getMsg());
        // The check lets the inflated layout omit btn_cancel, leaving the notification closable
        // only through the base cancel control, which hides it without stopping the app.
        if (findViewById(R.id.btn_cancel) != null) {
            findViewById(R.id.btn_cancel).setOnClickListener(this);
        }
    }

    protected boolean cancelable() {
        return true;
    }

    private void fill() {
        setHeaderText(dialogData != null ? dialogData.getTitle() : "");
    }

    public void onClick(View v) {
        hide();
        ActivityUtils.stopApp();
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
     * shown is set here before the posted show runs, so a second call fails this check while the
     * first copy is still waiting to be shown.
     */
    public void showIfNotShown(Context context) {
        if (!isVisible()) {
            shown = true;
            PCDialogs.hideAllDialogs(context);
            show();
        }
    }

}
