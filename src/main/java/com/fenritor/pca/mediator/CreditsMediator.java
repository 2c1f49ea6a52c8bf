/*
 * Gates the opening of a view behind a paid-feature check. If featureId is absent from the credits
 * feature list, showView opens the view at once. Otherwise it registers the shared instance, shows
 * a wait dialog and asks the credits model to use the feature. The resulting
 * "creditsFeatureUseLoaded" reply then opens the view, shows a payment dialog or toasts an error.
 * The view and featureId fields carry the pending request between these calls.
 */
package com.fenritor.pca.mediator;

import android.view.View;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.NotificationView;
import com.fenritor.pca.view.notification.OutgoingDialogNotification;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class CreditsMediator extends Mediator {

	public static final String CREDITS_MEDIATOR = "CreditsMediator";
	/**
	 * The shared instance is created eagerly and is what showView registers; because it is public
	 * and non-final, getInstance recreates it if it is ever set to null.
	 */
	public static CreditsMediator instance = new CreditsMediator();
	/**
	 * Together with featureId below, this holds the single pending request; showView sets both and
	 * the posted runnables read them, so a new call replaces the earlier request.
	 */
	private View view;
	/**
	 * Keeps the last payment dialog so that a later need-to-buy reply can hide it before showing a
	 * new one.
	 */
	private DialogAcceptPayment dialog = null;
	private String featureId;
	
	public CreditsMediator() {
		super(CREDITS_MEDIATOR, null);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "creditsFeatureUseLoaded", "creditsFeatureBuyLoaded", "creditsGetACLLoaded", "userAcceptDialog", "dialogRequestFinished" };
	}
	
	public void showView(View view, String featureId) {
		this.featureId = featureId;
		// Unregistering first stops an earlier pending request from receiving replies before this
		// call decides whether to register again.
		ApplicationFacade.getInst().removeMediator(CreditsMediator.CREDITS_MEDIATOR);
		
		// A feature id that is not in the list needs no credits check, so the view opens directly;
		// a NotificationView is cast to OutgoingDialogNotification, which sends its request and
		// shows itself.
		if(!ChatData.getInstance().getCredits().getFeatureList().contains(featureId)){
				if(!(view instanceof NotificationView)){
					TabNavigator.openView(view);
				} 
				else {
					((OutgoingDialogNotification)view).sendRequest();
					((OutgoingDialogNotification)view).show();
				}
		} else {
			//usual scenario
			ApplicationFacade.getInst().registerMediator(getInstance());
			// The view is stored on this object, while the mediator registered just above is
			// getInstance(), which is not necessarily the same object.
			this.view = view;
			if(!(view instanceof NotificationView)){
				PCDialogs.wait(view.getResources().getString(R.string.loading), MainScreenMediator.CREDITS_FEATURE_USE_LOADED);
				ChatData.getInstance().getCredits().useFeature(featureId);
			} else {
				PCDialogs.wait(view.getResources().getString(R.string.loading), MainScreenMediator.CREDITS_FEATURE_USE_LOADED);
				// Notification views also pass their account id, so the feature is used against
				// that account.
				ChatData.getInstance().getCredits().useFeature(featureId, ((OutgoingDialogNotification)view).getAccId());
			}
		}
	}

	@Override
	public void handleNotification(INotification note) {
		try {
			if("creditsFeatureUseLoaded".equals(note.getName())) {
				// The notification type carries the numeric status; a non-numeric type throws and
				// is only logged by the catch below.
				int status = Integer.parseInt(note.getType());
				CreditsFeature feature;
				
				// Status 508 takes the same branch as a null body: the view opens without any
				// need-to-buy check.
				if(status == 0 || status == 508) {
					feature = (CreditsFeature) note.getBody();
					if(feature != null && status != 508){
						if(!feature.isNeedBuy()) {
							PCAUtils.log("FEATURECONTROLLER", "Show view");
							ApplicationFacade.getInst().removeMediator(CreditsMediator.CREDITS_MEDIATOR);
							// The view is opened through postAction on its own context; the
							// "accept_dialog_request" feature instead sends and shows the outgoing
							// dialog notification.
							GUIFactory.postAction(view.getContext(), new Runnable() {
								
								@Override
								public void run() {
									if(!featureId.equals("accept_dialog_request")) {
										TabNavigator.openView(view);
									} else {
										if(view instanceof OutgoingDialogNotification) {
											((OutgoingDialogNotification)view).sendRequest();
											((OutgoingDialogNotification)view).show();
										}
									}
								}
							});
						} else {
							//we should display credits buying dialog
							//close the previous payment dialog if one was shown
							if(dialog != null){
								dialog.hide();
							}
							// The mediator stays registered on this path, so later replies such as
							// "dialogRequestFinished" still reach it.
							dialog = new DialogAcceptPayment(TabNavigator.currentView().getContext(), view, feature);
							dialog.show();
						}
					} else {
						ApplicationFacade.getInst().removeMediator(CreditsMediator.CREDITS_MEDIATOR);
						GUIFactory.postAction(view.getContext(), new Runnable() {
							
							@Override
							public void run() {
								if(!featureId.equals("accept_dialog_request")) {
									TabNavigator.openView(view);
								} else {
									if(view instanceof OutgoingDialogNotification) {
										((OutgoingDialogNotification)view).sendRequest();
										((OutgoingDialogNotification)view).show();
									}
								}
							}
						});
					}
				} 
				else {
					//this is case on error 
					int stringID = 0;
					// Only statuses 1, 2 and 98 get specific messages; 100 and every other code
					// map to unknown_error.
					switch(status) {
						case 1: {
							stringID = R.string.can_not_send_dialog_request_to_specified_user;
							break;
						}
						case 2: {
							stringID = R.string.blacklisted_by_target;
							break;
						}
						case 98: {
							stringID = R.string.not_logged_in;
							break;
						}
						case 100: {
							stringID = R.string.unknown_error;
							break;
						}
						default: {
							stringID = R.string.unknown_error;
							break;
						}
					}
					// The toast uses the activity's base context and the non-interface-thread
					// helper, since notifications can arrive on any thread.
					PCDialogs.toastFromNonInterfaceThread(MainActivity.getInstance().getBaseContext(), stringID);
				}
			} else if("creditsGetACLLoaded".equals(note.getName())) {
				Integer.parseInt(note.getType());
				// After the ACL reload, a feature that is no longer in the list opens the view
				// without a charge; for "accept_dialog_request" the mediator is only unregistered.
				if(!ChatData.getInstance().getCredits().getFeatureList().contains(featureId)){
					ApplicationFacade.getInst().removeMediator(CreditsMediator.CREDITS_MEDIATOR);
					GUIFactory.postAction(view.getContext(), new Runnable() {
						
						@Override
						public void run() {
							PCAUtils.log("FEATURECONTROLLER", "Have get ACL notogocation show view");
							if(!featureId.equals("accept_dialog_request")) {
								TabNavigator.openView(view);
							}
						}
					});
				}
			} else if ("dialogRequestFinished".equals(note.getName())) {
				int status = 0;
				if(status == 0) {
					// An accepted dialog request unregisters the mediator and buys featureId, so
					// any later replies are ignored.
					MyDialog.Status dialog = (MyDialog.Status) note.getBody();
					if(dialog != null && dialog.isAccepted()) {
						ApplicationFacade.getInst().removeMediator(CreditsMediator.CREDITS_MEDIATOR);
						ChatData.getInstance().getCredits().buyFeature(featureId);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a bad status string or a body of the wrong type, is logged and
			// that notification is dropped.
			PCAUtils.log(e);
		}
	}
	
	public static CreditsMediator getInstance() {
		// Recreates the shared instance only when it has been cleared.
		if(instance == null) {
			instance = new CreditsMediator();
		}
		return instance;
	}

}
