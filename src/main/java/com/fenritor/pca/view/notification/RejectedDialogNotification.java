/*
 * Tells the user that another account rejected their chat request. The constructor stores the
 * account id and calls fill, which looks the profile up in the shared ChatData and writes the nick
 * into the body text and the header. handleMessage runs fill again when a profile-loaded message
 * arrives, so a notification built before the profile was known fills itself in later. The OK
 * button only hides it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.PCHandler;

/**
 * Notification about rejected dialog request
 * 
 * 
 */
public class RejectedDialogNotification extends NotificationView implements View.OnClickListener, PCHandler {
	private final String accId;

	/**
	 * Constructor
	 * @param context context
	 */
	public RejectedDialogNotification(Context context, String accId) {
		super(context, R.layout.notification_simple);
		this.accId = accId;
		fill();
		findViewById(R.id.btn_ok).setOnClickListener(this);		
	}

	private void fill() {
		Profile p = ChatData.getInstance().getProfileById(accId);
		// While the profile is not loaded, the layout's own text and header are left as they are.
		if (p!=null) {
			TextView tv = (TextView) findViewById(R.id.text);
			String nick = "User";
			// A null or empty nick falls back to "User", giving "User has rejected your chat
			// request".
			if (p.getNick()!=null && !"".equals(p.getNick())) {
				nick = p.getNick();
			}
			tv.setText(new StringBuilder(nick).append(" has rejected your chat request").toString());
			setHeaderText(nick);
		}
	}

	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			fill();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			hide();
		}
	}
}
