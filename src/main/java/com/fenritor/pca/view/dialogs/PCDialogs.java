/*
 * Provides app-wide helpers for yes/no and info alert dialogs, long toasts, and blocking progress
 * dialogs that stay up until an event id releases them. wait shows a non-cancelable WaitingDialog
 * and pushes it onto the static progressDialogs stack, paired with its event id. stopWaiting
 * dismisses and removes every entry with a matching id. hideAllDialogs and showHiddenDialogs hide
 * or re-show all tracked dialogs without removing them, each posting the work to the context's
 * main looper.
 */
package com.fenritor.pca.view.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Toast;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;

import java.util.Stack;

/**
 * This class contains functions for showing some kind of dialogs
 */
public class PCDialogs {
    /**
     * Shared by every caller; each entry pairs a progress dialog with the event id that releases
     * it. Several entries may share one id. Entries leave the stack only through stopWaiting.
     */
    private static final Stack<DialogWithEvent> progressDialogs = new Stack<DialogWithEvent>();

    /**
     * Both buttons get the same listener, so it tells yes from no by the which argument it
     * receives (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void yesno(Context context, String strMessages, DialogInterface.OnClickListener yesno, Drawable icon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(strMessages);
        alert.setPositiveButton(R.string.yes, yesno);
        alert.setNegativeButton(R.string.no, yesno);

        alert.setIcon(icon);
        alert.show();
    }

    /**
     * Uses the localized R.string.ok text as the button label and drops the returned dialog, so a
     * caller that must dismiss it later needs the five-argument form.
     */
    public static void info(Context context, String strMessage, Drawable icon, DialogInterface.OnClickListener onOk) {
        String strOk = context.getResources().getString(R.string.ok);
        info(context, strOk, strMessage, icon, onOk);
    }

    /**
     * Returns the shown AlertDialog so the caller can dismiss it itself.
     */
    public static AlertDialog info(Context context, String strOk, String strMessage, Drawable icon, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(strMessage);
        alert.setPositiveButton(strOk, onOk);
        alert.setIcon(icon);
        return alert.show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the toast to MainActivity's handler so that work runs on that handler's thread. A
     * NullPointerException, such as from an absent instance or handler, is swallowed and the toast
     * is dropped. A null context or message is checked when the runnable runs and skips the toast.
     */
    public static void toastFromNonInterfaceThread(final Context context, final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (context != null && message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        try {
            MainActivity.getInstance().getHandler().post(runnable);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Resource-id form of the posted toast; unlike the String form, it neither checks for null nor
     * catches a failure to reach MainActivity's handler.
     */
    public static void toastFromNonInterfaceThread(final Context context, final int resourceId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
            }
        };
        MainActivity.getInstance().getHandler().post(runnable);
    }

    /**
     * Stop progress dialogs waiting on some events.
     *
     * @param eventForUnlock an event id, that will stop blocking
     */
    public static void stopWaiting(int eventForUnlock) {
        // Removing shifts later entries down one slot, so i-- makes the next pass re-read the same
        // index. Example: stack [A(1), B(2), C(1)] with event 1: A is removed and i goes back to
        // 0, B is checked and kept, then C is removed, leaving [B].
        for (int i = 0; i < progressDialogs.size(); i++) {
            DialogWithEvent currentDialogFromStackOfAllDialogsInOurSystem = progressDialogs.elementAt(i);
            if (currentDialogFromStackOfAllDialogsInOurSystem.eventId == eventForUnlock) {
                // The dialog is dismissed before it is dropped from the stack, so a released
                // dialog never stays on screen untracked.
                currentDialogFromStackOfAllDialogsInOurSystem.dialog.dismiss();
                progressDialogs.remove(currentDialogFromStackOfAllDialogsInOurSystem);
                i--;
            }
        }
    }

    public static void hideAllDialogs(Context context) {
        for (int i = 0; i < progressDialogs.size(); i++) {
            final DialogWithEvent currentDialogFromStackOfAllDialogsInOurSystem = progressDialogs.elementAt(i);
            // Each hide is posted to a Handler on the context's main looper, so this may be called
            // from any thread. The dialogs stay on the stack so showHiddenDialogs can bring them
            // back.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentDialogFromStackOfAllDialogsInOurSystem.dialog.hide();
                }
            });
        }

    }

    /**
     * Mirrors hideAllDialogs. Only dialogs not yet released by stopWaiting are still on the stack
     * and reappear.
     */
    public static void showHiddenDialogs(Context context) {
        for (int i = 0; i < progressDialogs.size(); i++) {
            final DialogWithEvent currentDialogFromStackOfAllDialogsInOurSystem = progressDialogs.elementAt(i);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentDialogFromStackOfAllDialogsInOurSystem.dialog.show();
                }
            });
        }
    }

    /**
     * Resolves the message through MainActivity's resources. A failure here, such as no instance,
     * is not caught, unlike in the String form.
     */
    public static void wait(int resId, int eventForUnlock) {
        MainActivity activity = MainActivity.getInstance();
        String waitMsg = activity.getResources().getString(resId);
        wait(waitMsg, eventForUnlock);
    }

    /**
     * The entry is pushed only after show() returns, so a dialog that failed to appear is never
     * tracked. Any Throwable is swallowed, in which case no dialog exists and a later stopWaiting
     * for this id finds nothing to dismiss.
     */
    public static void wait(String waitMessage, int eventForUnlock) {
        try {
            MainActivity activity = MainActivity.getInstance();
            ProgressDialog progressDialog = new WaitingDialog(activity);
            progressDialog.setMessage(waitMessage);
            progressDialog.show();
            progressDialogs.push(new DialogWithEvent(progressDialog, eventForUnlock));
        } catch (Throwable ex) {
        }
    }


    /**
     * Pairs a progress dialog with the event id that stopWaiting compares against.
     */
    private static class DialogWithEvent {
        public ProgressDialog dialog;
        public int eventId;

        public DialogWithEvent(ProgressDialog dialog, int eventId) {
            this.dialog = dialog;
            this.eventId = eventId;
        }
    }

    /**
     * Progress dialog titled from R.string.wait that cannot be cancelled; it goes away through
     * stopWaiting or through whatever MainActivity.onCloseDialog does.
     */
    private static class WaitingDialog extends ProgressDialog {

        public WaitingDialog(Context context) {
            super(context);
            CharSequence dHeader = context.getResources().getText(R.string.wait);
            this.setTitle(dHeader);
            this.setCancelable(false);
        }

        /**
         * Replaces the default back handling, so back never dismisses the dialog directly; it is
         * forwarded to MainActivity.onCloseDialog.
         */
        @Override
        public void onBackPressed() {
            MainActivity.getInstance().onCloseDialog();
        }
    }
}
