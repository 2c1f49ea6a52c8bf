package com.fenritor.pca.billing.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.fenritor.pca.billing.inapp.billingrequest.RequestPurchase;
import com.fenritor.pca.utils.PCAUtils;

import java.lang.reflect.Method;

/**
 * An interface for the observer that gets callbacks when Android Market sends
 * messages to this application so that the UI can update accordingly.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    /**
     * Matches Activity.startIntentSender(IntentSender, Intent, flagsMask, flagsValues,
     * extraFlags).
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private final Activity mActivity;
    private final Handler mHandler;
    private Method mStartIntentSender;
    private Object[] mStartIntentSenderArgs = new Object[5];

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }

    /**
     * This is called when Android Market sends information about
     * in-app billing supported.
     * @param supported true if in-app billing is supported
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * This is called when Android Market sends information about a
     * purchase state change.
     * @param verifiedPurchase the purchase whose state changed
     */
    public abstract void onPurchaseStateChange(Security.VerifiedPurchase verifiedPurchase);

    /**
     * This is called when Android Market responds to a request purchase
     * @param responseCode the Android Market response for request purchase 
     */
    public abstract void onRequestPurchaseResponse(RequestPurchase request, Consts.ResponseCode responseCode);

    public Activity getActivity() {
        return mActivity;
    }
    
    /**
     * Looks up startIntentSender by reflection. If it is missing or access is refused, it stays
     * null and the pending intent is sent directly.
     */
    private void initCompatibilityLayer() {
        try {
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (mStartIntentSender != null) {
            // startIntentSender is available, so call it through reflection.
            try {
                // The argument array is shared by all calls, so concurrent calls would overwrite
                // each other's arguments.
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // Flags mask, flags values and extra flags are all zero.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                // Failures are only logged, and the buy page simply does not open.
                PCAUtils.log(TAG, e);
            }
        } else {
            // Otherwise send the pending intent directly.
            try {
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                PCAUtils.log(TAG, e);
            }
        }
    }

    void postPurchaseStateChange(final Security.VerifiedPurchase verifiedPurchase) {
        // Runs the callback on the handler's thread, so subclasses may touch the UI from it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(verifiedPurchase);
            }
        });
    }
}
