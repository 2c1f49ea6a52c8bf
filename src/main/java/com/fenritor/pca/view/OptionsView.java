/*
 * Options screen with toggles for sound, notifications, whisper and nightly notifications, plus a
 * notification period spinner, each preset from Settings or from the cached own profile. Accept
 * stores sound and notification in Settings, sends the profile fields as a changeMyProfile
 * notification behind a wait dialog, and copies them into the cached profile. handleMessage goes
 * back once CHANGE_MY_PROFILE_STATUS arrives, and Cancel goes back without saving. In the header
 * only the right button is used, as a logout button while logged in.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.Toggle;
import com.fenritor.pca.view.dialogs.PCDialogs;

public class OptionsView extends SoftKeyboardDetector 
        implements StackItem, SoftKeyboardDetector.SoftKeyboardListener, HeaderOption, PCHandler {

    private Toggle soundsToggle;
    private Toggle notificationToggle;
    private Toggle whisperToggle;
    
    private Toggle notificationCheckBox;
    private Spinner notificationSpinner;
    
    private ImageButton cancelButton;
    private ImageButton acceptButton;
    
    
    public String getTitle() {
        return this.getContext().getResources().getString(R.string.options);
    }
    
    
    
    public OptionsView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.addView(View.inflate(getContext(), R.layout.options, null));
        
        GUIFactory.tiledBackgroundWorkaround(this.findViewById(R.id.rootview));
        
        soundsToggle = (Toggle) this.findViewById(R.id.options_sounds_button);
        soundsToggle.setLeftOptionSelected(Settings.getSettings().isPlaySound());

        notificationToggle = (Toggle) this.findViewById(R.id.options_notification_button);
        notificationToggle.setLeftOptionSelected(Settings.getSettings().isNotification());
        
        whisperToggle = (Toggle) this.findViewById(R.id.options_whisper_button);
        whisperToggle.setLeftOptionSelected(ChatData.getInstance().getMyProfile().isWhisper());
        
        notificationSpinner = (Spinner) this.findViewById(R.id.options_notification_period);
        // The spinner position is the notify period itself: a period of 2 selects the third item,
        // and accept stores the position back the same way.
        notificationSpinner.setSelection(ChatData.getInstance().getMyProfile().getNotifyPeriod());
        
        notificationCheckBox = (Toggle) this.findViewById(R.id.options_notification_nightly);
        notificationCheckBox.setLeftOptionSelected(ChatData.getInstance().getMyProfile().isNotifyNightly());
        
        cancelButton = (ImageButton) this.findViewById(R.id.oprions_button_cancel);
        acceptButton = (ImageButton) this.findViewById(R.id.oprions_button_accept);
        
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Nothing is written on cancel; the screen is simply left.
                TabNavigator.back(true);
            }
        });
        
        acceptButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Settings.getSettings().setPlaySound(soundsToggle.isLeftOptionSelected());
                Settings.getSettings().setNotification(notificationToggle.isLeftOptionSelected());
            	
                // A new MyProfile carrying only the three option fields is sent, not the cached
                // profile.
                MyProfile myProfile = new MyProfile();
                myProfile.setWhisper(whisperToggle.isLeftOptionSelected());
                myProfile.setNotifyNightly(notificationCheckBox.isLeftOptionSelected());
                myProfile.setNotifyPeriod(notificationSpinner.getSelectedItemPosition());
            	       
            	// The wait dialog is tied to CHANGE_MY_PROFILE_STATUS, the same message
            	// handleMessage uses to leave this screen.
            	PCDialogs.wait(R.string.wait_profile,MainScreenMediator.CHANGE_MY_PROFILE_STATUS);
                ApplicationFacade.getInst().sendNotification("changeMyProfile", myProfile, null);
                
                // The cached profile gets the same values, so the next time this view is built,
                // init presets the toggles and spinner from them.
                ChatData.getInstance().getMyProfile().setWhisper(whisperToggle.isLeftOptionSelected());
                ChatData.getInstance().getMyProfile().setNotifyNightly(notificationCheckBox.isLeftOptionSelected());
                ChatData.getInstance().getMyProfile().setNotifyPeriod(notificationSpinner.getSelectedItemPosition());
            }
        });
        
        GUIFactory.help(this);
    }
    
    
    /**
     * Keyboard callbacks and stack notifications need no action here.
     */
    public void onSoftKeyboardShow() {
    }

    public void onSoftKeyboardHide() {
    }

    public void notifyRestored() {
    }

    public void notifyHide() {
    }
    public View[] getLeftCustomContent() {
        return null;
    }
    public Drawable getLeftButtonDrawable() {
        return null;
    }
    public View[] getRightCustomContent() {
        return null;
    }
    public Drawable getRightButtonDrawable() {
        // Logout icon only while logged in; getRightButtonClickListener makes the same check, so
        // the icon and its listener always appear together.
        return ChatData.getInstance().isLoggedIn() ? getResources().getDrawable(R.drawable.logout) : null;
    }
    
    private final OnClickListener logoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logging out is handed to MainActivity's onCloseDialog.
			MainActivity.getInstance().onCloseDialog();
		}
    };
    
    public OnClickListener getLeftButtonClickListener() {
        return null;
    }
    public OnClickListener getRightButtonClickListener() {
    	return ChatData.getInstance().isLoggedIn() ? logoutListener : null;
    }
    public OnLongClickListener getLeftButtonLongClickListener() {
        return null;
    }



	public void handleMessage(Message msg) {
		// Goes back on the status message whatever its result, since arg1 is not checked.
		if(msg.what==MainScreenMediator.CHANGE_MY_PROFILE_STATUS)
			TabNavigator.back(true);
	}
}
