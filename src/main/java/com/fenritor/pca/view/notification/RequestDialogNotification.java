/*
 * Shows an incoming private chat request from another account and lets the user accept or decline
 * it. fill reads the sender's profile from ChatData and fills in age, nick header, portrait,
 * country flag, gender icon and description. handleMessage reruns fill on profile-loaded or
 * picture-loaded messages, so fields and the portrait appear once the data arrives. Decline sends
 * dialogRequestReject through ApplicationFacade. Accept first notifies MainActivity and opens a
 * wait dialog tied to ACCEPT_DIALOG_REQUEST_STATUS, then sends dialogRequestAccept. Both buttons
 * then hide the notification.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.dialogs.PCDialogs;

/**
 * Request for private chat
 * 
 * 
 */
public class RequestDialogNotification extends NotificationView implements View.OnClickListener, PCHandler {
	private final String accId;

	/**
	 * Constructor
	 * @param context context
	 */
	public RequestDialogNotification(Context context, String accId) {
		super(context, R.layout.notification_request_dialog);
		this.accId = accId;
		fill();
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_accept).setOnClickListener(this);		
	}

	private void fill() {
		Profile p = ChatData.getInstance().getProfileById(accId);		
		// With no profile loaded yet nothing is touched; a later PROFILE_LOADED message fills the
		// view.
		if (p!=null) {
			((TextView)findViewById(R.id.age)).setText(
					getResources().getString(R.string.age, p.getAge()));
			setHeaderText(p.getNick());
			
			ImageView iv = (ImageView)findViewById(R.id.portrait);
			// When the first picture is not yet available a progress indicator is shown instead,
			// and the PICTURE_LOADED branch of handleMessage calls fill again to replace it.
			Bitmap bm = p.getUpicImage(0);
			if (bm!=null) {
				GUIFactory.fillImageWithBitmap(iv, bm);
			} else {
				GUIFactory.showProgress(iv);
			}
			
			iv = (ImageView)findViewById(R.id.gender);
			ImageView flag = (ImageView)findViewById(R.id.flag);
			
			flag.setImageDrawable(ChatData.getInstance().getCountries().getFlag(p.getCountry()));
			
			// Any sex value other than exactly "female", null included, gets the men icon.
			if ("female".equals(p.getSex())) {
			    iv.setImageResource(R.drawable.women);
			} else {
			    iv.setImageResource(R.drawable.men);				    
			}
			TextView tv = (TextView) findViewById(R.id.description);
			// The description view is null-checked, so a layout without it is simply skipped.
			if (tv!=null) {
				tv.setText(getResources().getString(R.string.user_wants_a_chat, p.getNick()));
			}
		}
	}

	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			fill();
		} else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			fill();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			ApplicationFacade.getInst().sendNotification("dialogRequestReject", accId, null);
			hide();
		} else if (v.getId() == R.id.btn_accept) {
			MainActivity.notifyWaitChat();
			// The wait dialog is opened before dialogRequestAccept is sent, so anything the send
			// triggers right away already finds it open.
			PCDialogs.wait(R.string.wait_open_chat, MainScreenMediator.ACCEPT_DIALOG_REQUEST_STATUS);
			ApplicationFacade.getInst().sendNotification("dialogRequestAccept", accId, null);
			hide();
		}
	}
}
