/*
 * Receives Google Cloud Messaging callbacks and turns them into app actions. A new registration id
 * always goes to InstallLogService, and also to RequestMaker when ChatData reports a logged-in
 * user. An incoming push is read from its message and title extras and shown as a status-bar
 * notification that opens MainActivity. A deleted-messages callback shows a notification titled
 * with the count. Errors are only logged, and recoverable ones defer to the base class for the
 * retry decision.
 */
package com.fenritor.pca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.services.InstallLogService;
import com.fenritor.pca.utils.PCAUtils;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService
{
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Hands the sender id to the base class, which uses it when registering with GCM.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
    **/
    @Override
    protected void onRegistered( Context context, String registrationId ) {
		PCAUtils.log( TAG, "Device registered" );
        // The id reaches RequestMaker only with a logged-in session; otherwise it goes only to
        // InstallLogService below.
        if ( ChatData.getInstance().isLoggedIn() ) {
            RequestMaker.getInstance().setGCMRegId( registrationId );
        }
        InstallLogService.sendGCMRegId( context, registrationId );
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered( Context context, String registrationId ) {
		PCAUtils.log( TAG, "Device unregistered" );
        // Only logs in either case; nothing is cleared or unregistered here.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            PCAUtils.log( TAG, "Ignoring unregister callback" );
        }
    }

    /**
     * Method called on Receiving a new message
    * */
    @Override
    protected void onMessage( Context context, Intent intent ) {
		PCAUtils.log( TAG, "Received message" );
        String message = intent.getStringExtra( CommonUtilities.EXTRA_MESSAGE );
        String title = intent.getStringExtra( "title" );
        // displayMessage has an empty body, so only the notification below has a visible effect; a
        // missing extra appears as the text null.
        CommonUtilities.displayMessage( context, title + "\n" + message );
		GCMIntentService.generateNotification( context, title, message );
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages( Context context, int total ) {
		PCAUtils.log( TAG, "Received deleted messages notification" );
        // The title is the gcm_deleted string formatted with the count, and the body is left
        // empty.
        String title = getString( R.string.gcm_deleted, total );
		GCMIntentService.generateNotification( context, title, "" );
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError( Context context, String errorId ) {
		PCAUtils.log( TAG, "Received error: " + errorId );
    }

    @Override
    protected boolean onRecoverableError( Context context, String errorId ) {
		PCAUtils.log( TAG, "Received recoverable error: " + errorId );
        return super.onRecoverableError( context, errorId );
    }

    /**
     * Create a notification to be shown in the status bar.
     */
    private static void generateNotification(
		Context context, String title, String message )
	{
        int icon = R.drawable.pca_icon_notification;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        Notification notification = new Notification( icon, message, when );

        Intent notificationIntent = new Intent( context, MainActivity.class );
        // set intent so it does not start a new activity
        notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP );
        PendingIntent intent =
                PendingIntent.getActivity( context, 0, notificationIntent, 0 );
        notification.setLatestEventInfo( context, title, message, intent );
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play audio notification
		try {
			// Sound is added only when settings enable it; if the settings lookup throws
			// NullPointerException, the notification still goes out silently.
			if ( Settings.getSettings( context ).isPlaySound() ) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		} catch ( NullPointerException e ) {
			// Settings not available: notify without sound
		}

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify( 0, notification );
    }
}
