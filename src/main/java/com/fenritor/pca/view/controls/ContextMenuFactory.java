/*
 * Builds a context menu step by step: a constructor sets the menu header, then each public method
 * appends one or more items whose click listeners pass an id to NavigationController. The caller's
 * Context is kept for listeners that open screens. Every item method adds to the same menu, so
 * items appear in call order. viewProfile records that a profile item exists, so a later
 * userOptions call does not add a second one; calling userOptions first adds the profile item
 * itself.
 */
package com.fenritor.pca.view.controls;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;

public class ContextMenuFactory {

	/**
	 * Taken from the calling view and used by the listeners that start new screens.
	 */
	private Context context;
	private Menu menu;
	/**
	 * Set once viewProfile has run, so userOptions can skip its own profile entry.
	 */
	private boolean hasViewProfile = false;

	public ContextMenuFactory(View caller, ContextMenu menu, Object header) {
		this.context = caller.getContext();
		this.menu = menu;
		// If the header is not a View, the title is the header's text.
		if (header instanceof View) {
			menu.setHeaderView((View) header);
		} else {
			menu.setHeaderTitle(String.valueOf(header));
		}
	}

	/**
	 * The title comes from a format string resource filled in with params; for example, a resource
	 * with one placeholder and one argument gives a header with that argument put in place.
	 */
	public ContextMenuFactory(final View caller, final ContextMenu menu, int resourceFormatTitle, Object... params) {
		this.context = caller.getContext();
		this.menu = menu;
		String title = context.getResources().getString(resourceFormatTitle, params);
		menu.setHeaderTitle(title);
	}

	public ContextMenuFactory(final View caller, final ContextMenu menu, final String title) {
		this.context = caller.getContext();
		this.menu = menu;
		menu.setHeaderTitle(title);
	}

	/**
	 * Each listener in this class returns true, which marks the click as consumed so Android does
	 * no further handling for it.
	 */
	public void enterDialog(final long dialogId) {
		menu.add(R.string.pca_dialog_item_open).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.enterDialog(context, dialogId);
				return true;
			}
		});
	}

	public void enterRoom(final long roomId) {
		menu.add(R.string.pca_room_item_enterroom).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.enterRoom(context, roomId);
				return true;
			}
		});
	}

	/**
	 * Ends the dialog through NavigationController, with both extra flags of leaveDialog set to
	 * false.
	 */
	public void leaveDialog(final long dialogId) {
		menu.add(R.string.pca_dialog_item_end).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.leaveDialog(dialogId, false, false);
				return true;
			}
		});
	}

	public void leaveRoom(final long roomId) {
		menu.add(R.string.pca_room_item_leave).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				NavigationController.leaveRoom(roomId, false);
				return true;
			}
		});
	}

	public void showChattersOfRoom(final long roomId) {
		menu.add(R.string.pca_room_item_chatters).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				NavigationController.openChattersView(context, roomId);
				return true;
			}
		});

	}

	public void cancelRequest(final long requestId) {
		menu.add(R.string.pca_dialog_item_cancel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				NavigationController.cancelRequest(requestId);
				return true;
			}
		});
	}

	public void viewProfile(final String accId) {
		menu.add(R.string.pca_user_profile).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.openProfile(context, accId);
				return true;
			}
		});

		// Must come after the add, so that a later userOptions call on the same menu sees the
		// profile item as already present.
		hasViewProfile = true;
	}

	/**
	 * Friend and blacklist states are read once, when the menu is built, and both the labels and
	 * the listener actions use that snapshot. Each item therefore shows the reverse of the current
	 * state; for example, a friend gets a remove-friend item that calls removeFriend.
	 */
	public void userOptions(final String accId) {
		if (!hasViewProfile) {
			viewProfile(accId);
		}

		// The profile for accId must already be held by ChatData, since it is used directly.
		Profile profile = ChatData.getInstance().getProfileById(accId);

		final boolean isFriend = profile.isIsFriend();
		final boolean isBlacklisted = profile.isIsBlacklisted();

		MenuItem menuItem;
		// add(int) takes the item title as a string resource id.
		menuItem = menu.add((isFriend ? R.string.pca_user_removefriend : R.string.pca_user_addfriend));
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (!isFriend) {
					NavigationController.addFriend(accId);
				} else {
					NavigationController.removeFriend(accId);
				}
				return true;
			}
		});

		menuItem = menu.add((isBlacklisted ? R.string.pca_user_removeblacklisted : R.string.pca_user_addblacklisted));
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (!isBlacklisted) {
					NavigationController.addBlacklisted(accId);
				} else {
					NavigationController.removeBlacklisted(accId);
				}
				return true;
			}
		});
	}

	/**
	 * Adds two items for the same image id, one calling setUpic and one calling deleteUpic.
	 */
	public void myUpicBlock(final String imgId) {

		menu.add(R.string.pca_image_set_as_upic).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				NavigationController.setUpic(imgId);
				return true;
			}
		});
		menu.add(R.string.pca_image_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				NavigationController.deleteUpic(imgId);
				return true;
			}
		});
	}

	public void openMailThread(final String userId) {
		menu.add(R.string.pca_email_openthread).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.openMailThread(context, userId);
				return true;
			}
		});
	}

	/**
	 * deleteMailThread receives false as its second argument.
	 */
	public void deleteMailThread(final String userId) {
		menu.add(R.string.pca_email_deletethread).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NavigationController.deleteMailThread(userId, false);
				return true;
			}
		});
	}

}
