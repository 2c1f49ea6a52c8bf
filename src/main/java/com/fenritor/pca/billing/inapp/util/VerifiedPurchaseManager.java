/*
 * Drains stored verified purchases into application notifications and deletes each one once its
 * top-up finishes. run keeps asking VerifiedPurchaseStorage for the next purchase not yet in
 * process, picks a notification name from its purchase state and sends it through the application
 * facade with the purchase as body. When a creditsTopupTransactionFinish notification arrives, the
 * mediator shows a success popup for a purchased result and removes that purchase from storage.
 * init clears leftover in-process flags, so purchases stuck from an earlier pass can be handed out
 * by run again.
 */
package com.fenritor.pca.billing.inapp.util;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.billing.PurchaseDetails;
import com.fenritor.pca.billing.inapp.Consts;
import com.fenritor.pca.billing.inapp.Security;
import com.fenritor.pca.view.notification.TopupOkNotification;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class VerifiedPurchaseManager extends Mediator
{
	public static final String VERIFIED_PURCHASE_MANAGER = "verifiedPurchaseManager";

	public VerifiedPurchaseManager()
	{
		// Registered under this fixed name with no view component, so it reacts only to
		// notifications.
		super(VERIFIED_PURCHASE_MANAGER, null);
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[] {
				"creditsTopupTransactionStart",
				"creditsTopupTransactionFinish", };
	}

	@Override
	public void handleNotification( INotification notification )
	{
		if ( "creditsTopupTransactionFinish".equals( notification.getName() ) )
		{
			// The popup appears only for a PURCHASED result, but the purchase is removed from
			// storage on every finish, whatever its result.
			if ( ((PurchaseDetails)notification.getBody()).getPurchaseState() == PurchaseDetails.PurchaseResult.PURCHASED )
			{
				TopupOkNotification popUp = new TopupOkNotification(
						MainActivity.getInstance() );
				popUp.show();
			}
			String[] args = new String[1];
			args[0] = ( ( PurchaseDetails )notification.getBody() ).getVerifiedPurchase().notificationId;
			VerifiedPurchaseStorage
					.removeVerifiedPurchase( ( ( PurchaseDetails )notification.getBody() )
							.getVerifiedPurchase() );
		}
	}

	public static void run()
	{
		// Stops only when storage returns null; each returned purchase is marked in process first,
		// so no purchase is returned twice, and expired ones are deleted during the lookup.
		while ( true )
		{
			final Security.VerifiedPurchase verifiedPurchase = VerifiedPurchaseStorage
					.getVerifiedPurchaseForSubmit();
			if ( verifiedPurchase != null )
			{
				final String notificationName;
				if ( verifiedPurchase.purchaseState == Consts.PurchaseState.BILLING_NOT_SUPPORTED )
				{
					notificationName = "googlePlayTransactionBillingNotSupported";
				}
				else if ( verifiedPurchase.purchaseState == Consts.PurchaseState.CANCELED )
				{
					notificationName = "googlePlayTransactionCancelled";
				}
				else if ( verifiedPurchase.purchaseState == Consts.PurchaseState.PURCHASED )
				{
					notificationName = "googlePlayTransactionOk";
				}
				else if ( verifiedPurchase.purchaseState == Consts.PurchaseState.REFUNDED )
				{
					notificationName = "googlePlayTransactionRefunded";
				}
				else if ( verifiedPurchase.purchaseState == Consts.PurchaseState.USER_CANCELED )
				{
					notificationName = "googlePlayTransactionUserCancelled";
				}
				else
				{
					// Any state not matched above, including unknown values, is reported as
					// failed.
					notificationName = "googlePlayTransactionFailed";
				}
				ApplicationFacade.getInst().sendNotification( notificationName, verifiedPurchase,
						"0" );
			}
			else
			{
				break;
			}
		}
	}

	public static void init()
	{
		VerifiedPurchaseStorage.initVerifiedPurchaseList();
	}

}
