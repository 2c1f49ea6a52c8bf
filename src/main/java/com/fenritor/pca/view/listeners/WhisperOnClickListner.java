/*
 * Drives the inline whisper panel R.id.wisper in MainActivity for one room message. A click on
 * anything other than the panel's own controls opens the panel with a slide-in from the left,
 * addressed to that message's sender nick. Post sends the trimmed text through
 * NavigationController.sendPrivateMessageToRoom to the sender's account in roomId. Cancel slides
 * the panel out. When not logged in, any such click opens the login view instead. The same
 * instance is registered on the panel's buttons, so onClick dispatches on view id. Animations are
 * built lazily once per instance, from the screen width measured at that time.
 */
package com.fenritor.pca.view.listeners;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;

public class WhisperOnClickListner implements View.OnClickListener {
    private Context context;
    private RoomMessage roomMessage;
    private int roomId;
    /**
     * Assigned in showDialog; the post branch reads it, so a post click must follow an open of the
     * panel by this instance.
     */
    private EditText whisperEdit;
	private Animation animSlideOpen = null;
    private Animation animSlideClose = null;
	/**
	 * Looked up from MainActivity on every open and close; the close animation's end callback
	 * reads it to hide the panel.
	 */
	private View dialog;

    public WhisperOnClickListner(RoomMessage roomMessage, int roomId, Context context) {
        this.roomMessage = roomMessage;
        this.roomId = roomId;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Taps on the panel backdrop (R.id.whisper_toast_layout) are kept out of the login and
        // open logic, so they cannot reopen the panel.
        if (v.getId() != R.id.whisper_toast_layout) {

            if (ChatData.getInstance().isLoggedIn()) {

                // Post and cancel ids come from the panel; any other id opens the panel for
                // roomMessage.
                if (v.getId() == R.id.whisper_post_button) {
                    // The panel is closed before the length check, so an empty or all-blank
                    // message just closes it and sends nothing.
                    String msg = whisperEdit.getText().toString().trim();
                    closeDialog();
                    if (msg != null && !"".equals(msg)) {
                        whisperEdit.setText("");
                        MainActivity.hideKeyboard();
                        // Recipient is the account that wrote roomMessage, within the room this
                        // listener was created for.
                        NavigationController.sendPrivateMessageToRoom(msg, roomId, roomMessage.getFromAccId());
                    }
                } else if (v.getId() == R.id.whisper_cancel_button) {
                	closeDialog();
                } else
                    showDialog(roomMessage);
            } else
                NavigationController.openLoginView(context);
        } else {
            if (v.getId() == R.id.whisper_cancel_button)
            	closeDialog();
        }
    }

	/**
	 * Each step is stamped with a timestamp in the "WISPER" log. The panel remains VISIBLE while
	 * the close animation runs; it is set to GONE only when the animation ends, through
	 * GUIFactory.postAction.
	 */
	private void closeDialog() {
		PCAUtils.log("WISPER", "WISPER 1: "+System.currentTimeMillis());
		initAnimationClose();
		PCAUtils.log("WISPER", "WISPER 2: "+System.currentTimeMillis());
		dialog = MainActivity.getInstance().findViewById(R.id.wisper);
		PCAUtils.log("WISPER", "WISPER 3: "+System.currentTimeMillis());
		dialog.findViewById(R.id.body).setAnimation(animSlideClose);
		PCAUtils.log("WISPER", "WISPER 4: "+System.currentTimeMillis());
		// The cached animation gets a fresh listener on every close, each capturing the dialog
		// view just looked up.
		animSlideClose.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				PCAUtils.log("WISPER", "WISPER 7: "+System.currentTimeMillis());
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				PCAUtils.log("WISPER", "WISPER 8: "+System.currentTimeMillis());
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PCAUtils.log("WISPER", "WISPER 9: "+System.currentTimeMillis());
				GUIFactory.postAction(dialog.getContext(), new Runnable() {
					
					@Override
					public void run() {
						PCAUtils.log("WISPER", "WISPER A: "+System.currentTimeMillis());
						dialog.setVisibility(View.GONE);
						PCAUtils.log("WISPER", "WISPER B: "+System.currentTimeMillis());

					}
				});
				
			}
		});
		PCAUtils.log("WISPER", "WISPER 5: "+System.currentTimeMillis());
		TabNavigator.updateRootView();
		// startNow begins the slide-out at once instead of waiting for the next draw.
		animSlideClose.startNow();
		PCAUtils.log("WISPER", "WISPER 6: "+System.currentTimeMillis());
	}

    /**
     * Wires this listener to the post and cancel buttons and to the backdrop, then makes the panel
     * visible before starting the slide-in so the motion is seen.
     */
    protected void showDialog(RoomMessage roomMessage) {
		initAnimationOpen();
		dialog = MainActivity.getInstance().findViewById(R.id.wisper);
		dialog.findViewById(R.id.body).setAnimation(animSlideOpen);
        TextView whisperToLabel = (TextView) dialog.findViewById(R.id.whisper_to_label);
        // The label text is hard-coded, not read from a string resource.
        whisperToLabel.setText("Whisper to " + roomMessage.getFromNick());
        whisperEdit = (EditText) dialog.findViewById(R.id.whisper_edittext);
        View postButton = dialog.findViewById(R.id.whisper_post_button);
        View cancelButton = dialog.findViewById(R.id.whisper_cancel_button);
        postButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.setVisibility(View.VISIBLE);
        animSlideOpen.start();
        // Backdrop taps come back to onClick through its first-level else branch instead of the
        // open path.
        dialog.findViewById(R.id.whisper_toast_layout).setOnClickListener(this);
        dialog.findViewById(R.id.whisper_cancel_button).setOnClickListener(this);
    }

	private void initAnimationOpen() {
		// Duration in milliseconds shared by the open animation; the close animation uses the same
		// 500.
		int timeout = 500;
		if (animSlideOpen == null) {
			DisplayMetrics metrics = new DisplayMetrics();
			// screen size
			MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float width = metrics.widthPixels;					
			// Moves on X only, from one full screen width left to its laid-out place. On a
			// 1080-pixel-wide display it starts at -1080, fully off-screen.
			animSlideOpen = new TranslateAnimation
					(
					-width,0,  
					0,0
					);
			animSlideOpen.setDuration(timeout);
		}
	}
		
	private void initAnimationClose() {
		int timeout = 500;
		if (animSlideClose == null) {
			DisplayMetrics metrics = new DisplayMetrics();
			// screen size
			MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float width = metrics.widthPixels;			
			// Reverse of the open slide: from its place to one screen width left, after which
			// onAnimationEnd hides the panel.
			animSlideClose = new TranslateAnimation
					(
					0, -width,
					0, 0
					);			
			animSlideClose.setDuration(timeout);
		}
	}	
}
