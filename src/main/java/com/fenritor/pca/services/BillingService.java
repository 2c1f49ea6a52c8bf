package com.fenritor.pca.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.billing.inapp.billingrequest.BillingRequest;
import com.fenritor.pca.billing.inapp.billingrequest.CheckBillingSupported;
import com.fenritor.pca.billing.inapp.billingrequest.RequestPurchase;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Holds the connection to the store's in-app billing service (API 3). Requests made before the
 * service is bound wait in a queue and run once it connects. The instance given a context by
 * setContext is the one published as instance.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	public static BillingService instance = null;

	private Context mContext;
	private IInAppBillingService mService;
	private boolean mBound = false;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	public void setContext(Context context) {
		mContext = context;
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * CONFIRM_NOTIFICATION acknowledges purchase notifications the app has handled. API 3 keeps no
	 * notifications to confirm (only owned items, which are consumed), so the ids are logged and
	 * the start is finished.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.fenritor.pca.CONFIRM_NOTIFICATION".equals(intent.getAction())) {
			PCAUtils.log(TAG, "confirmed notifications " + Arrays.toString(intent.getStringArrayExtra("notification_id")));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public IInAppBillingService getService() {
		return mService;
	}

	public void setService(IInAppBillingService service) {
		mService = service;
	}

	public String getPackage() {
		return mContext.getPackageName();
	}

	/**
	 * Binds to the store's billing service. Returns true when the bind is under way or done.
	 */
	public boolean bindToMarketBillingService() {
		if (!mBound) {
			try {
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				PCAUtils.log(TAG, "Security exception: " + e);
			}
			if (!mBound) {
				PCAUtils.log(TAG, "Could not bind to service.");
			}
		}
		return mBound;
	}

	public void addPendingRequest(BillingRequest request) {
		mPendingRequests.add(request);
	}

	/**
	 * API 3 answers each call at once, so a sent request gets its response code here: id 1 means
	 * the buy page was started, any other id that it could not be.
	 */
	public void addSentRequest(BillingRequest request) {
		request.responseCodeReceived(request.getRequestId() == 1L ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_ERROR);
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported(this).runRequest();
	}

	public boolean requestPurchase(String sku, String developerPayload) {
		return new RequestPurchase(sku, developerPayload, this).runRequest();
	}

	public void unbind() {
		if (mBound) {
			mBound = false;
			mContext.unbindService(this);
		}
		mService = null;
		ApplicationFacade.getInst().sendNotification(ApplicationFacade.GOOGLE_PLAY_SERVICE_DISCONNECTED, "", "");
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		PCAUtils.log(TAG, "Billing service connected");
		mService = IInAppBillingService.Stub.asInterface(service);
		ApplicationFacade.getInst().sendNotification(ApplicationFacade.GOOGLE_PLAY_SERVICE_CONNECTED, "", "");
		// A request that fails drops the service, and the rest then wait for the next connection.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().runIfConnected();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		PCAUtils.log(TAG, "Billing service disconnected");
		mService = null;
		ApplicationFacade.getInst().sendNotification(ApplicationFacade.GOOGLE_PLAY_SERVICE_DISCONNECTED, "", "");
	}
}
