package com.fenritor.pca.billing.inapp.billingrequest;

import android.os.RemoteException;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.services.BillingService;
import com.fenritor.pca.utils.PCAUtils;

public abstract class BillingRequest {
	
	private static final String TAG = "BillingRequest";
    protected BillingService billingService;
   
	protected long mRequestId;
    private final int mStartId;

	/**
     * The constructor for a request.
     * @param startId the startId of this request.
     */
    public BillingRequest(int startId, BillingService billingService) {
        mStartId = startId;
        this.billingService = billingService;
    }
    
    
    /**
     * Returns the request id associated with this request.
     * @return the request id associated with this request.
     */
    public long getRequestId() {
        return mRequestId;
    }
    
    
    /**
     * Returns the startId associated with this request.
     * @return the startId associated with this request.
     */
    public int getStartId() {
        return mStartId;
    }

    
    /**
     * Run the request, starting the connection if necessary.
     * Sub-classes should override {@link #run} to provide the logic to run
     * the actual request.
     */
    public boolean runRequest() {
    	boolean result = true;
    	
        if (!runIfConnected()) {
            // Do not retry the request if bind fails.
            if (billingService.bindToMarketBillingService()) {	
                // Add the request to the pending queue to be run once
                // the service is connected.
                billingService.addPendingRequest(this);
            } else {
                result = false;	// Failed
            }
        }
        
        return result;
    }


    /**
     * Run the request if the service is connected. Returns true if the request
     * was run.
     */
    public boolean runIfConnected() {
        if (billingService.getService() != null) {
            try {
                mRequestId = run();

                
                if (mRequestId >= 0) {
                	billingService.addSentRequest(this);
                }
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            } catch (Throwable e) {
                onException(e);
            }
        }
        return false;
    }


    protected void onRemoteException(RemoteException e) {
        processException(e);
    }


    protected void onException(Throwable e) {
        processException(e);
    }


    protected void processException(Throwable e) {
    	e.printStackTrace();
    	// Billing service is likely in a bad state; drop the connection.
    	PCAUtils.log(TAG, "remote billing service crashed");
    	billingService.setService(null);
    	
    	// Notify update
		ApplicationFacade.getInst().sendNotification("marketServiceIsDisconnected", "", "");
	}
    
    /**
     * Run this request.
     * @return The request id associated with this request.
     * @throws RemoteException 
     */
    protected abstract long run() throws RemoteException;

    /**
     * Called when the response code has been received for the request. This
     * is the response associated with a request. Sub-classes should override
     * this if they need access to the response data.
     * @param responseCode the response code for the request
     */
    public void responseCodeReceived(Consts.ResponseCode responseCode) {}
}
