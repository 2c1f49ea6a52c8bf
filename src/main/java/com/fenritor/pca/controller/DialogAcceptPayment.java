/*
 * Dialog that asks the user to confirm paying for a credits feature and shows its description and
 * the current powerplay balance. Its accept button runs one of two listeners. The buy listener
 * either forwards a pending outgoing dialog request or starts the purchase behind a wait dialog.
 * The shop listener is used while the balance is below the price. Purchase results and balance
 * changes arrive through handleMessage as messages keyed by MainScreenMediator constants, and
 * cancelling removes the credits mediator and may leave the photo view.
 */
package com.fenritor.pca.controller;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.DialogPowerplayShop;
import com.fenritor.pca.view.MediaView;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.NotificationView;
import com.fenritor.pca.view.notification.OutgoingDialogNotification;

/**
 * Define the custom dialog for accept payment and
 * resource creating.
 */
public class DialogAcceptPayment extends NotificationView implements PCHandler {

	private boolean accept = false;
	private String elementId = "";
	
	/**
	 * The feature must be non-null, since its id, element id and description are read before
	 * showBalance.
	 */
	public DialogAcceptPayment(Context context,View postActionView, CreditsFeature feature) {
		super(context, R.layout.dialog_payment);
		this.postActionView=postActionView;
		this.featureId = feature.getId();
		this.elementId = feature.getElementId();
		TextView txt = (TextView) findViewById(R.id.txt_msg);
		txt.setText(feature.getBuyDescription());
		// The feature id travels on the button's tag, and the buy listener reads it back from
		// there.
		findViewById(R.id.btn_accept).setTag(featureId);
		findViewById(R.id.notification_header).setVisibility(View.GONE);
		// Listener fields are set by their initializers before this body runs, so
		// onClickBuyFeature is already non-null here; showBalance may replace it right after.
		findViewById(R.id.btn_accept).setOnClickListener(onClickBuyFeature);
		showBalance(feature);
	}
		
	protected View postActionView = null;
	
	public boolean getResult() {
		return accept;
	}
	
	private View.OnClickListener onClickBuyFeature = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// This special id buys nothing: it closes the dialog and, when the view behind it is
    		// an outgoing dialog notification, sends that request and shows it.
    		if(featureId.equals("accept_dialog_request")){    			
    			hide();
    			if (postActionView instanceof OutgoingDialogNotification) {
    				((OutgoingDialogNotification) postActionView).sendRequest();
    				((OutgoingDialogNotification) postActionView).show();
				}
    		} else {
	            // The wait dialog is keyed to the same message id that handleMessage reacts to
	            // when the purchase result arrives.
	            PCDialogs.wait(R.string.loading,
	            		MainScreenMediator.CREDITS_FEATURE_BUY_LOADED);
	            ChatData.getInstance().getCredits().buyFeature((String) v.getTag());
	            hide();
    		}

    	}
    };
    
    private void showBalance(CreditsFeature feature) {
    	TextView txt;
    	txt = (TextView) findViewById(R.id.txt_powerplays);
    	
    	txt.setText(getResources().getString(
    			R.string.dialog_powerplays_balance, 
    			ChatData.getInstance().getCredits().getBalancePowerplays()));
    	
    	// With no feature, as after a balance change, the price counts as 0, so the pay label
    	// returns unless the balance is negative. For example, a balance of 3 against a price of 5
    	// gives the shop button.
    	int price = 0;  	
    	if(feature != null) {
    		price = feature.getBuyPrice();
    	}

    	if (ChatData.getInstance().getCredits().getBalancePowerplays() < price) {
    		((TextView)findViewById(R.id.btn_label_text)).setText(R.string.btn_accept_buy_powerplay);
	    	findViewById(R.id.btn_accept).setOnClickListener(onClickPowerPlayShop);
		} else {
			((TextView)findViewById(R.id.btn_label_text)).setText(R.string.btn_accept_pay);
			findViewById(R.id.btn_accept).setOnClickListener(onClickBuyFeature);
		}
	}
    
    private View.OnClickListener onClickPowerPlayShop = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialogPowerplayShop dialog=new DialogPowerplayShop(TabNavigator.currentView().getContext());
            TabNavigator.openView(dialog);
            hide();
            
		}
	};
	
	private String featureId;
	
    @Override
    public void handleMessage (Message msg) {    	
    	// Results 0 and 508 both count as success here and only produce log output. Every other
    	// code is mapped to a message and shown as a toast, and unlisted codes fall back to
    	// unknown_error.
    	if (msg.what == MainScreenMediator.CREDITS_FEATURE_BUY_LOADED) {
    		if (msg.arg1 == 0
    				|| msg.arg1 == 508) {
    			PCAUtils.log("FEATURECONTROLLER","Have buy notogocation" +featureId+ "send request");
    			GUIFactory.postAction(getContext(), new Runnable() {					
					@Override
					public void run() {
						PCAUtils.log("FEATURECONTROLLER","Wait get ACL notification");						
					}
				});			
    		}
    		else {
	        	int errorCode = R.string.unknown_error;
				switch (msg.arg1) {
				case 505:
					// not enough powerplays: open the shop instead
					DialogPowerplayShop dialog=new DialogPowerplayShop(TabNavigator.currentView().getContext());
					TabNavigator.openView(dialog);
					return;
				case 506:
					errorCode = R.string.empty_featureId;
	        		break;
	        	case 507:
	        		errorCode = R.string.unknown_featureId;
	        		break;
	        	case 98:
	        		errorCode = R.string.not_logged_in;
	        		break;
	        	case 508:
	        		errorCode = R.string.already_purchased;
	        		break;
		        case 100:
		            errorCode = R.string.unknown_error;
		            break;
		        case 500:
		        	errorCode = R.string.network_error;
		        	break;
				}

				PCDialogs.toast(getContext(), errorCode);
    		}	

        } else if (msg.what == MainScreenMediator.CREDITS_BALANCE_POWERPLAYS_CHANGED) {
        	PCAUtils.log("FEATURECONTROLLER","Update balance dialogaccept featureId = " + featureId+ "send request");
        	showBalance(null);
        	return;
        }
	}
    
    @Override
    protected boolean onCancel() {
    	PCAUtils.log("DIALOGACCEPTPAYMENT","Cancel activated");
    	// явная остановка "охотника" за кредитсами
    	ApplicationFacade.getInst().removeMediator("CreditsMediator");
        
        // Cancelling steps back out of the view only when the dialog was for the "view_photo"
        // feature and a media view is on top. A NullPointerException from goBack is logged, and a
        // plain navigation back is done instead.
        View currentView = TabNavigator.currentView();
        if (currentView != null && currentView instanceof MediaView && "view_photo".equals(featureId)) {
            try {
                MediaView v = (MediaView)currentView;
                v.goBack();
            }
            catch (NullPointerException ex) {
            	PCAUtils.log(ex);
                TabNavigator.back(true);
            }
        }
        
        return true;
        
    }
}
