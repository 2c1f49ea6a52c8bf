/*
 * Asks the user to confirm blacklisting the owner of a profile, naming them by nick in the
 * message. Either button first hides the dialog. Accept adds the profile id to the blacklist
 * through Relations.addToBlackList, unless the profile is null or is the logged-in account itself.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Relations;

public class DialogAskAddToBlacklistPhoto extends NotificationView implements View.OnClickListener {
	private Profile profile;

	public DialogAskAddToBlacklistPhoto(Context context, Profile profile) {
		super(context, R.layout.notification_ask_add_to_blacklist);
		this.profile = profile;
		fill();
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_accept).setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.text);
		// The nick is inserted into the R.string.ask_add_to_blacklist format. With no text view or
		// no profile, the layout's own text is left as is.
		if (text != null && profile != null)
			text.setText(getResources().getString(R.string.ask_add_to_blacklist, profile.getNick()));
	}

	private void fill() {
		setHeaderText(getResources().getString(R.string.ask_add_to_blacklist_title));
	}

	@Override
	public void onClick(View v) {
		// Hidden before the action for both buttons; cancel needs nothing further.
		hide();
		if (v.getId() == R.id.btn_cancel) {

		} else if (v.getId() == R.id.btn_accept) {
			// Comparing with ChatData's account id keeps the user from blacklisting their own
			// account.
			if (profile != null && !profile.getId().equals(ChatData.getInstance().getAccId()))
				Relations.addToBlackList(profile.getId());
		}
	}

}
