/*
 * Shows one mail thread and keeps its read state in step with the paid read_inbox feature. The
 * constructor inflates the shared chat layout and loads the thread into the adapter, which calls
 * fillView(View, MyIMail, int) for each row. Row text and the unread mark come from isBlocked,
 * which combines the mail's own flags with canRead. The thread is marked read only through
 * markRead, which needs both current and canRead. Server results arrive through handleMessage; a
 * feature-use reply for this thread sets unlocked and redraws the rows.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.PCListAdapter;
import com.fenritor.pca.datamodel.ViewFiller;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.List;

/**
 * Inbox conversation with one user: the mails of the thread, oldest first, and a reply box. While
 * it is the current view the thread is marked read. With the paid feature read_inbox in the ACL,
 * unread incoming mails show as blocked until the server allows reading this thread; a tap on a
 * blocked mail asks for it.
 */
public class MessageThreadView extends FrameLayout implements View.OnClickListener,
ViewFiller<MyIMail>, PCHandler, StackItem {

	/**
	 * The same id is looked up in the ACL feature list, sent to useFeature, and matched against
	 * feature-use replies.
	 */
	final String featureId = "read_inbox";

	private String userId;
	private EditText textBox = null;
	/** Set once the server lets this thread be read although read_inbox is listed. */
	private boolean unlocked = false;
	/**
	 * True between notifyCurrentThread(true) and notifyCurrentThread(false); while false markRead
	 * does nothing, so mails loaded in the background stay unread.
	 */
	private boolean current = false;
	private final PCListAdapter<MyIMail> adapter = new PCListAdapter<MyIMail>();

	private OnClickListener sender = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String text = textBox.getText().toString();
			// Only whitespace counts as empty: "  " is rejected with a toast and left in the box,
			// while " hi " is sent untrimmed.
			if ("".equals(text.trim())) {
				PCDialogs.toast(getContext(), R.string.enter_message);
				return;
			}
			MainActivity.hideKeyboard();
			// The box is cleared before sending, so the text is not kept if the send later fails;
			// IMAIL_MESSAGE_STATUS reports such errors.
			textBox.setText("");
			NavigationController.sendEmail(text, userId);
		}
	};

	public MessageThreadView(Context context, String accId) {
		super(context);
		this.userId = accId;
		// init must run after userId is set, because fillView reads the thread by userId.
		init();
	}

	public String getUserId() {
		return userId;
	}

	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		View w = View.inflate(getContext(), R.layout.messagelist, null);
		addView(w);

		// The chat layout is shared: the recent-rooms strip and the smileys belong to rooms.
		findViewById(R.id.anim_box).setVisibility(View.INVISIBLE);
		findViewById(R.id.image_smile).setVisibility(View.GONE);
		View footer = findViewById(R.id.footer);
		if (footer != null) {
			NavigationController.initHelpContextButton(footer, R.id.img_help, R.array.messageslist_help_msg);
		}

		textBox = (EditText) findViewById(R.id.chat_text);
		textBox.setHint(R.string.pca_send_message_hint);
		findViewById(R.id.chat_sendbutton).setOnClickListener(sender);

		TextView emptyText = (TextView) w.findViewById(R.id.empty_list_message);
		if (emptyText != null) {
			emptyText.setText(R.string.no_messages);
		}
		ListView lv = (ListView) findViewById(R.id.listMessages);
		lv.setEmptyView(w.findViewById(R.id.empty));
		// Rows use the inbox item layout, and this view fills each of them through fillView(View,
		// MyIMail, int).
		adapter.registerContext(lv, R.layout.li_inbox, R.id.title, this);

		fillView();
	}

	/**
	 * The thread comes newest first; fillAdapter reverses it so the newest mail is at the bottom.
	 */
	private void fillView() {
		adapter.fillAdapter(ChatData.getInstance().getThreadByUserId(userId));
	}

	@Override
	public void fillView(View view, MyIMail data, int position) {
		try {
			view.setTag(data);
			view.setOnClickListener(this);

			ImageView iv = (ImageView) view.findViewById(R.id.img);
			iv.setVisibility(View.VISIBLE);
			// With no picture yet the row shows a progress image; PICTURE_LOADED later calls
			// adapter.update to redraw it.
			Bitmap upic = ChatData.getInstance().getProfileById(data.getFrom()).getUpicImage(0);
			if (upic != null) {
				GUIFactory.fillImageWithBitmap(iv, upic);
			} else {
				GUIFactory.showProgress(iv);
			}

			// A mail row has no per-user buttons or details; its box keeps the unread mark.
			int[] hidden = { R.id.gender, R.id.txt_age, R.id.online, R.id.flag };
			// These ids must exist in li_inbox, or findViewById returns null and the catch below
			// ends the row early.
			for (int id : hidden) {
				view.findViewById(id).setVisibility(View.INVISIBLE);
			}

			((TextView) view.findViewById(R.id.title)).setTextColor(getResources().getColor(
					data.isOutgoing() ? R.color.scene_title : R.color.black_text));

			TextView time = (TextView) view.findViewById(R.id.li_roommessage_time);
			time.setTextColor(getResources().getColor(R.color.sf_gray));
			time.setText(ViewUtils.formatMessageTime(data.getMailDate()));

			TextView text = (TextView) view.findViewById(R.id.motto);
			text.setVisibility(View.VISIBLE);
			text.setSingleLine(false);
			text.setTextColor(getResources().getColor(R.color.black_text));
			// A blocked mail shows a placeholder instead of its subject, so its content stays
			// hidden until reading is allowed.
			text.setText(isBlocked(data) ? getResources().getString(R.string.message_blocked) : data.getSubject());

			view.findViewById(R.id.img_msg_status).setVisibility(isUnread(data) ? View.VISIBLE : View.INVISIBLE);
		} catch (Throwable e) {
			// Any failure is logged and leaves the row as far as it was filled, so one bad mail
			// does not stop the list from drawing.
			PCAUtils.log(e);
		}
	}

	/**
	 * A blocked mail asks the server to read this thread; any other opens the sender's profile.
	 */
	@Override
	public void onClick(View v) {
		MyIMail data = (MyIMail) v.getTag();
		if (isBlocked(data)) {
			PCDialogs.wait(R.string.loading, MainScreenMediator.CREDITS_FEATURE_USE_LOADED);
			ChatData.getInstance().getCredits().useFeature(featureId, userId);
		} else {
			NavigationController.openProfile(getContext(), data.getFrom());
		}
	}

	private boolean isUnread(MyIMail data) {
		// Outgoing mails are never unread, and so never blocked, whatever their read flag says.
		return !data.isOutgoing() && !data.isRead();
	}

	private boolean isBlocked(MyIMail data) {
		return isUnread(data) && !canRead();
	}

	boolean isNeedBuy() {
		List<String> lstFeature = ChatData.getInstance().getCredits().getFeatureList();
		// A null feature list means nothing needs buying, so mails stay readable until the ACL
		// arrives; CREDITS_GET_ACL_LOADED then recomputes the rows.
		return lstFeature == null ? false : lstFeature.contains(featureId);
	}

	private boolean canRead() {
		// Example: with read_inbox listed and unlocked false, an incoming unread mail is blocked;
		// after a reply with code 0 and no purchase needed, or code 508, unlocked is true and the
		// same mail shows its subject.
		return unlocked || !isNeedBuy();
	}

	/**
	 * Blocked mails stay unread, so nothing is marked while reading is not allowed.
	 */
	private void markRead() {
		if (current && canRead()) {
			NavigationController.markThreadAsRead(userId);
		}
	}

	public void notifyCurrentThread(boolean active) {
		current = active;
		// Registers this thread as the open one in ChatData, or clears it when the view stops
		// being current.
		ChatData.getInstance().setCurrentThread(active ? userId : null);
		markRead();
	}

	public void deleteCurrentThread() {
		NavigationController.deleteMailThread(userId, true);
	}

	@Override
	public String getTitle() {
		String nick = ChatData.getInstance().getProfileById(userId).getNick();
		// The title stays empty until the profile's nick is known; PROFILE_LOADED then refreshes
		// the root view.
		return nick == null ? "" : nick;
	}

	@Override
	public int getTopRipVisibility() {
		return View.VISIBLE;
	}

	public void notifyHide() {
	}

	public void notifyRestored() {
		fillView();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.IMAILS_LOADED) {
			fillView();
			// Mails that arrive while the thread is open are marked read right after the reload,
			// if reading is allowed.
			markRead();
		} else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			adapter.update();
			TabNavigator.updateRootView();
		} else if (msg.what == MainScreenMediator.MY_PROFILE_LOADED
				|| msg.what == MainScreenMediator.PICTURE_LOADED
				|| msg.what == MainScreenMediator.THERE_ARE_NEW_IMAILS) {
			adapter.update();
		} else if (msg.what == MainScreenMediator.IMAIL_MESSAGE_STATUS) {
			// obj is the recipient, arg1 the server error code.
			if (userId.equals(msg.obj) && msg.arg1 != 0) {
				// Only failures for this recipient are shown: code 4 means the target cannot
				// receive mail, 98 not logged in, and any other nonzero code an unknown error.
				int message = R.string.unknown_error;
				if (msg.arg1 == 4) {
					message = R.string.can_not_sent_to_this_target;
				} else if (msg.arg1 == 98) {
					message = R.string.not_logged_in;
				}
				PCDialogs.toast(getContext(), message);
			}
		} else if (msg.what == MainScreenMediator.CREDITS_FEATURE_USE_LOADED) {
			CreditsFeature feature = (CreditsFeature) msg.obj;
			// Replies for another feature or for another user's thread are ignored.
			if (feature == null || !featureId.equals(feature.getId()) || !userId.equals(feature.getElementId())) {
				return;
			}
			// Code 0 with isNeedBuy set means payment is still required, so the payment dialog
			// opens and unlocked stays false.
			if (msg.arg1 == 0 && feature.isNeedBuy()) {
				new DialogAcceptPayment(getContext(), null, feature).show();
			} else if (msg.arg1 == 0 || msg.arg1 == 508) {
				// 508: already purchased.
				unlocked = true;
				adapter.update();
				markRead();
			} else {
				// Any other code is shown as an error: 98 as not logged in, everything else as
				// unknown.
				PCDialogs.toast(getContext(), msg.arg1 == 98 ? R.string.not_logged_in : R.string.unknown_error);
			}
		} else if (msg.what == MainScreenMediator.CREDITS_GET_ACL_LOADED) {
			// A successful ACL reload may add or drop read_inbox, so the rows and the read state
			// are computed again.
			if (msg.arg1 == 0) {
				adapter.update();
				markRead();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The help opens on each layout pass until ChatData records the help as used, under the
		// resource id written as a string.
		if (!ChatData.isHelpUsed("" + R.array.messageslist_help_msg)) {
			new HelpView(getContext(), R.array.messageslist_help_msg).show();
		}
	}
}
