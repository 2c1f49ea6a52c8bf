package com.fenritor.pca;

import android.content.Context;

/** Common constants class for GCM service */
public final class CommonUtilities {

	
	/**
	 * Base URL of service.
	 */
	public static final String SERVER_URL = "http://chat-server.example";


    /**
     * Package-private log tag. GCMIntentService logs under its own TAG, so tracing push handling
     * needs both tags.
     */
    static final String TAG = "PCAndroid";

	
	/** 
	 * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.fenritor.pca.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Hook for showing a message in the UI; currently does nothing.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
    }
}
