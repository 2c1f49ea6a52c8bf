/*
 * Shows the message list of one chat room or one-to-one dialog, picked by isDialog and roomId.
 * Only the (Context, boolean, long) constructor runs init(), which inflates the layout and wires
 * the send button, the smiley picker and, for rooms, the recent-rooms strip. fillView() copies the
 * room's or dialog's messages from the ChatData singleton into a ChatAdapter, and this view is
 * registered with that adapter as its ViewFiller, so fillView(View, ChatBlock, int) renders each
 * row, turning smiley parts into HTML images sized by imageGetter. handleMessage reacts to
 * MainScreenMediator codes by refilling or refreshing adapters. The header methods return
 * leave/back and participants/friend controls that depend on isDialog.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.ViewFiller;
import com.fenritor.pca.datamodel.chat.IMail;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Relations;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;
import com.fenritor.pca.view.controls.ContextMenuFactory;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.listeners.WhisperOnClickListner;
import com.fenritor.pca.view.notification.LeaveDialogNotification;
import com.fenritor.pca.view.specialadapters.ChatAdapter;
import com.fenritor.pca.view.specialadapters.ChatBlock;
import com.fenritor.pca.view.specialadapters.RecentRoomsAdapter;
import com.fenritor.pca.view.specialadapters.SmilesListAdapter;

/**
 * Serves as its own click and context-menu listener for message rows, its own row filler, header
 * content provider, message handler and navigation stack entry.
 */
public class ChatView extends FrameLayout implements View.OnClickListener, ViewFiller<ChatBlock>, HeaderOption, PCHandler, StackItem, View.OnCreateContextMenuListener {
	
	/**
	 * Holds either a room id or a dialog id, depending on isDialog; notifyCurrentRoom uses 0 to
	 * mean that no room is active.
	 */
	private int roomId;
	private EditText textBox = null;
	/**
	 * font_size is overwritten with a TextView's default text size while each row is built; alfa
	 * keeps the last smiley scale that imageGetter computed.
	 */
	private float font_size = 1, alfa = 1.2f;
	
	private HorizontalListView roomList;
	private RecentRoomsAdapter roomsAdapter;
	
	/**
	 * Sends only when logged in and the trimmed text is non-empty. The untrimmed text is sent, and
	 * the box is cleared before dispatch; a user who is not logged in is sent to the login view
	 * instead.
	 */
	private OnClickListener sender = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ChatData.getInstance().isLoggedIn()) {
				MainActivity.hideKeyboard();
				if(textBox != null && !"".equals(textBox.getText().toString().trim())) {
					String text = textBox.getText().toString();
					textBox.setText("");
					if(isDialog) {
						NavigationController.sendMessageToDialog(text, roomId);
					} else {
						NavigationController.sendMessageToRoom(text, roomId);
					}
	
				}
			} else {
				NavigationController.openLoginView(getContext());
			}	
		}
	};
	
	/**
	 * Re-checks on every edit whether the send button should be enabled.
	 */
	private TextWatcher editor = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkText();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private boolean isDialog;
	final private ChatAdapter adapter = new ChatAdapter();
	
	OnClickListener participantsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NavigationController.openChattersView(getContext(), roomId);
		}
	};
	
	/**
	 * A room leaves at once through leave(false); a dialog is not left, the navigator only goes
	 * back.
	 */
	OnClickListener leaveClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isDialog){
				leave(false);
			} else {
				TabNavigator.back(true);
			}
		}
	};
	
	/**
	 * Scales a smiley to about 1.2 times the font size, capped at 2x. Example: font_size 30 and
	 * intrinsic height 20 give 30*1.2/20 = 1.8, so a 20x20 image gets 36x36 bounds; font_size 60
	 * gives 3.6, capped to 2. A missing resource is logged and null is returned.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			Drawable dr;
			try {
				dr = ResourceManager.getSmileDrawableFromPack(source);
			
				alfa = (float) (font_size * 1.2 / dr.getIntrinsicHeight());
			 
				if(alfa > 2)
					alfa = 2.0f;
 
				dr.setBounds(0, 0, (int)(dr.getIntrinsicWidth() * alfa), (int)(dr.getIntrinsicHeight() * alfa));
			} catch (Resources.NotFoundException ex) {
				dr = null;
				PCAUtils.log(ex);
			} 
			
			return dr;
		}
	};
	
	/**
	 * These three inflation-style constructors skip init(), so they build no layout and leave
	 * roomId at 0.
	 */
	public ChatView(Context context, AttributeSet set) {
		super(context, set);
	}
	
	public ChatView(Context context, AttributeSet set, int i) {
		super(context, set, i);
	}
	
	public ChatView(Context context) {
		super(context);
	}
	
	/**
	 * The long id is cast to int, so values outside int range are truncated.
	 */
	public ChatView(Context cont, boolean isDialog, long rid) {
		super(cont);
		this.isDialog = isDialog;
		this.roomId = (int) rid;
		init();
	}
	
	public int getRoomId(){
		return roomId;
	}
	
	public boolean isDialogView(){
		return isDialog;
	}
	
	/**
	 * init stores the send button as the text box's tag; the button is enabled only while the
	 * trimmed text is non-empty.
	 */
	private void checkText(){
		if(textBox.getTag() != null ){
			((View)textBox.getTag()).setEnabled(textBox != null && !"".equals(textBox.getText().toString().trim()));
		}
	}

	@Override
	public String getTitle() {
		String title = "";
		if(isDialog){
			MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
			if(dialog != null){
				String nick = dialog.getCompanionNick();
				if(nick != null){
					title = nick;	
				}
			}
		} else {
			Room mr = ChatData.getInstance().getRoomById(roomId);
			if(mr != null){
				title = mr.getName();	
			}	
		}
		return title;
	}

	/**
	 * The row's tag is its ChatBlock. No menu is built for the user's own messages, and the nick
	 * is empty when the profile is not loaded. A NullPointerException, for example from a row
	 * without a tag, is logged and the menu stays empty.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try{
			ChatBlock data = (ChatBlock) v.getTag();
			String userToShowInMenu = data.getAccId();
					
			if(!userToShowInMenu.equals(ChatData.getInstance().getAccId())){
				Profile profile = ChatData.getInstance().getProfileById(userToShowInMenu);
				String nick = "";
				if(profile != null){
					nick = profile.getNick();
				}
				ContextMenuFactory c = new ContextMenuFactory(v, menu, nick);
				c.userOptions(userToShowInMenu);
			}
		} catch(NullPointerException t){
			PCAUtils.log(t);
			return;
		}
	}
	
	/**
	 * For rooms this records the last visited room and fills the adapter early if the room is
	 * among the active rooms. The list is registered later, and fillView runs again after that.
	 */
	private void init(){
		if(!isDialog){ 
			ChatData.getInstance().setLastVisitedRoom(roomId);
			//predefine active rooms. If we have messages they will be populated by adapter.
			Room[] arooms = ChatData.getInstance().getActiveRooms();
			if(arooms != null){
				boolean flag = false;
				for(Room r: arooms){
					if(r.getRoomId() == roomId){
						flag = true;
					}
				}
				if(flag){
					fillView();
				}
			}
		}
		
		// The wait dialog appears only when getRoomById finds this id with no messages yet; the
		// mediator code it waits for tells dialog loads apart from room loads.
		Room r = ChatData.getInstance().getRoomById(roomId); 
		if(r != null ){
			if(r.getRoomMsgs() == null || r.getRoomMsgs().length == 0){
				if(isDialog){
					String text = getResources().getString(R.string.wait_loading_messages);
					PCDialogs.wait(text, MainScreenMediator.MY_DIALOG_MESSAGES_LOADED);
				} else {
					String text = getResources().getString(R.string.wait_loading_messages);
					PCDialogs.wait(text, MainScreenMediator.MY_ROOM_MESSAGES_LOADED);
				}
			}
		}
		
		FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		
		View w = View.inflate(getContext(), R.layout.messagelist,null);
		addView(w);
		
		// Rooms get the recent-rooms strip. Dialogs hide anim_box (INVISIBLE keeps its space) and
		// get a help button in the footer instead.
		if(!isDialog()){
			findViewById(R.id.anim_box).setVisibility(View.VISIBLE);
			roomsAdapter = new RecentRoomsAdapter(getContext());
			roomsAdapter.update();
			
			roomList = (HorizontalListView) findViewById(R.id.profile_gallery);
		    roomList.setAdapter(roomsAdapter);
		    roomList.setOnItemClickListener(roomsAdapter);
		} else {
			findViewById(R.id.anim_box).setVisibility(View.INVISIBLE);
			View footer = findViewById(R.id.footer);
			if(footer != null){
				NavigationController.initHelpContextButton(footer, R.id.img_help, R.array.chat1to1_help_msg);
			}
		}
		
		initSmilesView();
		
		// The text box must be assigned before the send button is attached as its tag, because
		// checkText reads that tag.
		textBox = (EditText) findViewById(R.id.chat_text);
		
		findViewById(R.id.chat_sendbutton).setOnClickListener(sender);
		textBox.setTag(findViewById(R.id.chat_sendbutton));
		
		textBox.addTextChangedListener(editor);
		ListView lv = (ListView) findViewById(R.id.listMessages);
		lv.setEmptyView(w.findViewById(R.id.empty));
		
		// Passes this view as the adapter's row filler for li_roommessage rows.
		adapter.registerContext(lv, R.layout.li_roommessage, R.id.title, this);
		
		lv.setDividerHeight(0);
		
		fillView();
		
		// Runs once at startup so the send button starts disabled while the box is empty.
		checkText();
		
		// Returning true consumes every key event that reaches this view.
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * A tapped smiley replaces the current selection with its text form. Example: with characters
	 * 3..5 selected, they become the smiley text. With no selection (end < 0) it is appended at
	 * the end. The strip hides after any tap, including one on the close item.
	 */
	private void initSmilesView() {
		final HorizontalListView smilesList = (HorizontalListView)findViewById(R.id.chat_smiles);
		final SmilesListAdapter smilesAdapter = new SmilesListAdapter(getContext(), ResourceManager.getSmilesArray());
		smilesList.setAdapter(smilesAdapter);
		smilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!smilesAdapter.isCloseButton(position)){
					String insertText = (smilesAdapter.getSmile(position).getAsText());
					Editable eText = textBox.getText(); 
			        int start = textBox.getSelectionStart(); 
			        int end = textBox.getSelectionEnd(); 
			        
			        if (end < 0) {
			          end = eText.length();
			          start = end;
			        }
			        eText.replace(start, end, insertText, 0, insertText.length()); 
				}
				smilesList.setVisibility(View.INVISIBLE);
			}
		});
		
		// The smiley icon only reveals the picker strip; hiding is done by the item click handler.
		findViewById(R.id.image_smile).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				smilesList.setVisibility(View.VISIBLE);
				return;
			}
		});
	}

	/**
	 * Each row is tagged with its ChatBlock; a tap opens that sender's profile when the account id
	 * is non-empty.
	 */
	public void onClick(View v){
		ChatBlock item = (ChatBlock)v.getTag();
		
		String accId = item.getAccId();
		if(accId != null && !"".equals(accId)){
			NavigationController.openProfile(getContext(), accId);
		}
		
	}

	/**
	 * Even positions get no background and odd ones the bluetext background, and a warning block
	 * overrides both. Private messages get the scene_title colour. Only real users' rows get click
	 * and context-menu listeners. The avatar shows progress until the bitmap arrives. Any
	 * Throwable is logged and leaves the row partly filled.
	 */
	public void fillView(View v, ChatBlock item, int position) {
		try{
			v.setTag(item);
			
			if(position % 2 == 0){
				v.setBackgroundDrawable(null);
				((TextView) v.findViewById(R.id.li_roommessage_time)).setTextColor(getResources().getColor(R.color.oddmessagecolor));
			} else {
				v.setBackgroundResource(R.drawable.bluetext);
				((TextView) v.findViewById(R.id.li_roommessage_time)).setTextColor(getResources().getColor(R.color.evenmessagecolor));
			}
			
			((TextView) v.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black_text));
			
			if(item.isPrivateMessage()){
				((TextView) v.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.scene_title));
			}
			
			if(item.isFromRealUser()){
				v.setOnClickListener(this);
				v.setOnCreateContextMenuListener(this);
			}
			
			ImageView iv = (ImageView) v.findViewById(R.id.ava);
			iv.setVisibility(View.VISIBLE);
			
			Bitmap pic = item.getUpic();
			if(pic != null){
				GUIFactory.fillImageWithBitmap(iv, pic);
			} else {
				GUIFactory.showProgress(iv);
			}
			
			if(item.isWarning()){
				v.setBackgroundResource(R.drawable.warning);
			}
			
			ImageView whisper = (ImageView) v.findViewById(R.id.buttonWhisper);
			MyProfile profile = ChatData.getInstance().getMyProfile();
			// The whisper button depends on the block's first message: it shows when whispering is
			// allowed and the sender is not the user's own profile, or when no profile is loaded
			// yet.
			if(item.get(0).isCanWhisper() && (profile == null || !item.get(0).getFromAccId().equals(profile.getId()))){
				WhisperOnClickListner whisperListener = new WhisperOnClickListner(item.get(0), roomId, getContext());
				whisper.setVisibility(View.VISIBLE);		
				whisper.setOnClickListener(whisperListener);
			} else {
				whisper.setVisibility(View.INVISIBLE);					
			}
			
			String mt = "";
			LinearLayout table = (LinearLayout)v.findViewById(R.id.liRoomMessagePart);
			// Old parts are removed first, so a reused row view does not keep the previous block's
			// messages.
			table.removeAllViews();
			// Each message in the block becomes its own inflated part holding one TextView; mt
			// ends up holding the time of the last message.
			for(RoomMessage m : item){
				ViewGroup messageItem = (ViewGroup) View.inflate(getContext(), R.layout.li_roommessagepart,null);
				ViewGroup message = messageItem;
				message.removeAllViews();
				
				
				IMail[] txt = m.getMsgText();

				TextView tv = new TextView(getContext());
				
				// Set before Html.fromHtml runs, because imageGetter reads font_size during that
				// call to scale smileys.
				font_size = tv.getTextSize();
				
	            String msg_text;
	            
	            // With several parts, smileys become img tags and text parts are HTML-escaped
	            // before parsing. A single plain part is set as literal text, so it is not parsed
	            // as HTML.
	            if (txt.length > 1) {
	            	msg_text = "<html><body>";
	            	for (IMail i : txt) {
	            		if ("smiley".equals(i.getTag())) {
	            			msg_text += makeHtmlImg(i);
	            		} else {
	            			//also, do html escaping for this text element
	            			msg_text += PCAUtils.escapeHtml(i.getAlt());
	            		}
	            	}
	            	
	            	msg_text += "</body></html>";
	                
	                tv.setText(Html.fromHtml(msg_text, imageGetter, null));
	            } else {
	            	if ("smiley".equals(txt[0].getTag())) {
	            		msg_text = "<html><body>";
	            		msg_text += makeHtmlImg(txt[0]);
	            		msg_text += "</body></html>";
	            		
	            		tv.setText(Html.fromHtml(msg_text, imageGetter, null));
		            	
		            } else {
		            	tv.setText(txt[0].getAlt());
		            }
	            	
	            }

				tv.setTextColor(getResources().getColor(R.color.black_text));
				
				message.addView(tv);
				
				mt = ViewUtils.formatMessageTime(m.getMsgTime());
				table.addView(messageItem);
			}
			
			TextView time = (TextView) v.findViewById(R.id.li_roommessage_time);
			time.setText(mt);
			
			
		}catch(Throwable t){
			PCAUtils.log(t);
		}
		
	}
	
	/**
	 * src and alt are inserted as they are, inside single quotes; src is the string imageGetter
	 * later receives.
	 */
	private String makeHtmlImg(IMail source) {
		return "<img src='" + source.getSrc() + "' alt='" + source.getAlt() + "'/>";
	}

	/**
	 * The value fillAdapter returned on the last fill, used to mark the dialog as read.
	 */
	private long lastId = 0l;
	/**
	 * A null message array leaves the adapter as it was. A dialog is marked read up to lastId only
	 * while it is the current active room, the value set by notifyCurrentRoom.
	 */
	private void fillView(){
		RoomMessage[] items; 
		
		if(isDialog){
			items = ChatData.getInstance().getDialogMsgForDialog(roomId);
		} else {
			items = ChatData.getInstance().getRoomMsgForRoom(roomId);
		}
		
		if(items != null){
			lastId = adapter.fillAdapter(items);
			if(isDialog){
				if(roomId == ChatData.getInstance().getCurrentActiveRoom()){
					MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
					if(dialog != null){
						dialog.setLastMessageRomaRead(lastId);					
					}
				}
			} 
		}
	}
	

	/**
	 * A dialog asks for confirmation first, and isHome is passed to that notification; a room
	 * leaves immediately.
	 */
	public void leave(boolean isHome) {
		if(isDialog){
			LeaveDialogNotification alertDialog = new LeaveDialogNotification(getContext(), getResources().getString(R.string.leave_dialog_question), isHome);
			alertDialog.show();	
		} else {
			NavigationController.leaveRoom(roomId, true);
		}
	}
	
	/**
	 * Visible sets this id as the active room and hidden resets it to 0; a visible dialog is also
	 * marked read up to lastId.
	 */
	public void notifyCurrentRoom(boolean isVisible){
		ChatData.getInstance().setCurrentActiveRoom((isVisible) ? roomId : 0);
		if(isDialog && isVisible){
			MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
			if(dialog != null){
				dialog.setLastMessageRomaRead(lastId);
			}
		}
	}
	
	public void notifyHide(){
	}
	
	/**
	 * When the dialog no longer exists the navigator goes back, but the view is still refilled
	 * afterwards.
	 */
	public void notifyRestored(){
		if(isDialog){
			MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
			if(dialog == null){
				TabNavigator.back(true,false);
			}
		}
		fillView();
	}

	public boolean isDialog() {
		return isDialog;
	}
	
	/**
	 * For dialogs the icon reflects the companion's friend flag and is null when the dialog or
	 * profile is unknown; rooms always show the users icon.
	 */
	public Drawable getRightButtonDrawable(){
		Drawable dr = null;
		if(isDialog){
			try{
			MyDialog myDialog = ChatData.getInstance().getDialogById(roomId);
 
			if(myDialog != null){
				String companionId = myDialog.getCompanion();
				Profile profile = ChatData.getInstance().getProfileById(companionId);
				if(profile != null){
					if(profile.isIsFriend()){
						dr = getResources().getDrawable(R.drawable.remove_friend_header);	
					}
					else{
						dr = getResources().getDrawable(R.drawable.add_friend_header);
					}
				}
			}
			}catch(NullPointerException t){
				PCAUtils.log(t);
				return dr;
			}
		} else {
			dr = getResources().getDrawable(R.drawable.users_in_room);
		}
		return dr;	
	}
	
	/**
	 * Shows a wait dialog keyed to the matching status code, then sends the add or remove request;
	 * handleMessage refreshes the header when that status arrives.
	 */
	public OnClickListener onClickFriendListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MyDialog dialog = ChatData.getInstance().getDialogById(roomId);
			if(dialog != null){
				String companionId = dialog.getCompanion();
				Profile profile = ChatData.getInstance().getProfileById(companionId);
				if(profile != null){
					if(ChatData.getInstance().isLoggedIn()){
						if(!profile.isIsFriend()){							
							String text = getResources().getString(R.string.wait_add_friend);
							PCDialogs.wait(text, MainScreenMediator.ADD_TO_FRIENDLIST_STATUS);
							Relations.addToFriendList(profile.getId());
						}
						else{
							String text = getResources().getString(R.string.wait_remove_friend);
							PCDialogs.wait(text, MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS);
							Relations.removeFromFriendList(profile.getId());
						}
					}
					else{
						NavigationController.openLoginView(getContext());
					}
				}
			}
		}
	};

	
	/**
	 * Matches getRightButtonDrawable: friend toggle for dialogs, participants list for rooms.
	 */
	public OnClickListener getRightButtonClickListener(){
		return (isDialog)?onClickFriendListener:participantsClickListener;
	}
	
	public OnClickListener getLeftButtonClickListener(){
		return leaveClickListener;
	}

	@Override
	public View[] getRightCustomContent() {
		return null;
	}
	@Override
	public Drawable getLeftButtonDrawable() {
		Drawable dr = null;
		if(isDialog()){
			dr = getResources().getDrawable(R.drawable.back);
		}
		return dr;
	}
	@Override
	public View[] getLeftCustomContent() {
		return null;
	}
	@Override
	public int getTopRipVisibility() {
		return View.VISIBLE;
	}

	@Override
	public android.view.View.OnLongClickListener getLeftButtonLongClickListener() {
		return new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MainActivity.hideKeyboard();
				leave(true);
				return true;
			}
		};
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == MainScreenMediator.THERE_ARE_NEW_MESSAGES){
			fillView();
			
		} else if (msg.what == MainScreenMediator.DIALOG_USERS_LOADED){
			fillView();
			if(isDialog) TabNavigator.updateRootView();
		} else if(msg.what == MainScreenMediator.MY_ROOM_MESSAGES_LOADED) {
			fillView();
		} else if(msg.what == MainScreenMediator.MY_DIALOG_MESSAGES_LOADED){
			fillView();	
			if(isDialog) TabNavigator.updateRootView();
		} else if (msg.what == MainScreenMediator.ROOM_INFO_LOADED){
			adapter.update();
		} else if(msg.what == MainScreenMediator.PLAIN_PUBLIC_MESSAGE_STATUS || msg.what == MainScreenMediator.PLAIN_PRIVATE_MESSAGE_STATUS || msg.what == MainScreenMediator.PLAIN_DIALOG_MESSAGE_STATUS){
			// msg.obj must be a Boolean. On failure, arg1 picks the toast text, and unmapped codes
			// keep unknown_error. Example: arg1 3 shows failed_to_post_due_badwords.
			if((Boolean) msg.obj){
				fillView();
			} else {

				int message = R.string.unknown_error;	
				switch (msg.arg1){
					case 1: {
						message = R.string.empty_roomid;
						break;
					}
					case 2: {
						message = R.string.unknown_roomid;
						break;
					}
					case 3: {
						message = R.string.failed_to_post_due_badwords;
						break;
					}
					case 4: {
						message = R.string.empty_message;
						break;
					}
					case 5: {
						message = R.string.incorrect_text;
						break;
					}
					case 6: {
						message = R.string.writing_private_to_this_target_is_not_allowed;
						break;
					}
					case 98: {
						message = R.string.not_logged_in;
						break;
					}
					case 100: {
						message = R.string.unknown_error;
						break;
					}
					default:;
				}
				PCDialogs.toast(getContext(), message);
			}
		} else if (msg.what == MainScreenMediator.ENTER_ROOM_STATUS){
			// arg1 0 means success, with msg.obj holding the room id as a Long, and a new room
			// view is opened for it; other codes toast through the non-UI-thread helper.
			if(msg.arg1 == 0){

				ChatView room = new ChatView(getContext(),false,(Long)msg.obj);
				TabNavigator.openView(room);	
			} else {
				int message = R.string.unknown_error;	
				switch (msg.arg1){
					case 1: {
						message = R.string.empty_roomid;
						break;
					}
					case 2: {
						message = R.string.unknown_roomid;
						break;
					}
					case 3: {
						message = R.string.can_not_enter_room;
						break;
					}
				}
				PCDialogs.toastFromNonInterfaceThread(getContext(), message);
			}
		} else if(msg.what == MainScreenMediator.PROFILE_LOADED) {
			adapter.update();
			TabNavigator.updateRootView();
		} else if(msg.what == MainScreenMediator.MY_PROFILE_LOADED){
			adapter.update();
		} else if(msg.what == MainScreenMediator.PICTURE_LOADED){
			adapter.update();
		} else if(msg.what == MainScreenMediator.ADD_TO_FRIENDLIST_STATUS){
			TabNavigator.updateRootView();
		} else if(msg.what == MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS){
			TabNavigator.updateRootView();
		}
		
		
		
		// roomsAdapter exists only for rooms, since init creates it only when isDialog is false.
		if(roomsAdapter != null){
			if (msg.what == MainScreenMediator.ROOMLIST_LOADED){
				roomsAdapter.update();
			} else if (msg.what == MainScreenMediator.PICTURE_LOADED){
				roomsAdapter.update();
			} else if (msg.what == MainScreenMediator.MY_ROOM_INFO){
				roomsAdapter.update();
			} 
		}
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
       
		int flatMsg;
		if (!this.isDialog) {
			flatMsg = R.array.flat_help_msg;
		} else {
			flatMsg = R.array.chat1to1_help_msg;
		}
		if (!ChatData.isHelpUsed("" + flatMsg)) {
			HelpView helpView = getHelpMsg(flatMsg);
			helpView.show();
		}
		
    }
	
	private HelpView getHelpMsg(int flatMsg){
		return new HelpView(getContext(), flatMsg);
	}
}
