/*
 * Specialises UserListView to show the IDs from ChatData's blacklist. It listens for mediator
 * messages: a finished blacklist load or a removal status refills the list, while profile or
 * picture loads only refresh the rows already shown. Each row hides the message and IM icons.
 * Blacklisted profiles get an action icon, tagged with their ID, that opens a wait dialog tied to
 * REMOVE_FROM_BLACKLIST_STATUS and asks Relations to remove the entry. The status event that
 * follows then rebuilds the list.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Relations;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class BlackListView extends UserListView  {

	public BlackListView(Context context) {
		super(context);
	}	

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.MY_BLACK_LIST_LOADED) {
			fillVIew();
		} else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			update();
		} else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			update();
		} else if (msg.what == MainScreenMediator.REMOVE_FROM_BLACKLIST_STATUS){
			fillVIew();
			update();
		}
	}

	@Override
	protected void init() {
		super.init();
		// The empty-list label is optional in the layout, so it is only customised when present.
		TextView tv = (TextView) this.findViewById(R.id.empty_list_message);
		if (tv != null) {
			tv.setText(getContext().getResources().getString(R.string.empty_list_blacklist));
		}
	}

	@Override
	protected void buttonBoxPrepare(View pv, Profile p) {
		pv.findViewById(R.id.img_msg_status).setVisibility(View.GONE);
		pv.findViewById(R.id.img_msg).setVisibility(View.GONE);
		pv.findViewById(R.id.img_im).setVisibility(View.GONE);
		if (p.isIsBlacklisted()) {
			((ImageView) pv.findViewById(R.id.img_action))
					.setImageResource(R.drawable.me_blacklist);
			pv.findViewById(R.id.img_action).setVisibility(View.VISIBLE);			
			// The profile ID is stored on the view and read back in onClick, so the listener works
			// on whichever profile this row currently shows.
			pv.findViewById(R.id.img_action).setTag(p.getId());
			pv.findViewById(R.id.img_action).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {		
					String text = getResources().getString(R.string.wait_remove_black);
					// The wait dialog is keyed to the same event that handleMessage later uses to
					// refill the list.
					PCDialogs.wait(text, MainScreenMediator.REMOVE_FROM_BLACKLIST_STATUS);
					String userId = (String)v.getTag();
					PCAUtils.log("FRIENDLIST", "Remove from blacklist userId=" + userId);
					
					// An empty ID sends no removal request, though the wait dialog has already
					// been opened.
					if (!"".equals(userId)) {
						Relations.removeFromBlackList(userId);
					}
				}
			});
		} else {
			((ImageView) pv.findViewById(R.id.img_action))
					.setVisibility(View.INVISIBLE);
			// This drops any listener left from an earlier use of this row view for a blacklisted
			// profile.
			pv.findViewById(R.id.img_action).setOnClickListener(null);
		}
	}

	@Override
	protected String[] getUserList() {
		return ChatData.getInstance().getBlacklist();
	}

	@Override
	protected String getTextForWaiting() {
		return getResources().getString(R.string.wait_friend_list);
	}

	@Override
	protected int getIdOfLoadedEvent() {
		// Tells the base class which mediator event marks the end of loading for this list.
		return MainScreenMediator.MY_BLACK_LIST_LOADED;
	}

	@Override
	public String getTitle() {
		return (String) getResources().getString(R.string.blacklist);
	}

	@Override
	public View[] getLeftCustomContent() {
		return null;
	}
	/**
	 * Set proper listener for clicking help icon
	 */
	@Override
	protected void setHelp(View v) {
		NavigationController.initHelpContextButton(
				v, R.id.img_help, R.array.blacklist_help_msg);
	}

}
