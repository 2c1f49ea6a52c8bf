/*
 * Plays notification sounds and vibration patterns in response to chat notifications. The private
 * constructor loads six samples into one SoundPool and looks up the vibrator, so getInstance must
 * have run with a context before playLaunchSound or any handler is used. Each handler picks a
 * sample and a pattern. soundAndVibrate then checks the user's sound and vibration settings, with
 * a flag that forces vibration for the credits-feature buy. Errors in handlers and playback are
 * logged, not rethrown.
 */
package com.fenritor.pca.mediator;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.DialogRequestIn;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.utils.PCAUtils;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class SoundsMediator extends Mediator {
	public final static String SOUNDS_MEDIATOR="soundsMediator";
		
	private int newmail;
	private int launch;
	private int hotlist;
	private int whisper;
	private int notification;
	private int pp;
	
	/**
	 * Vibrator patterns alternate off and on times in milliseconds, starting with off. This one is
	 * an immediate 500 ms pulse, then two 50 ms pulses after 200 ms gaps; ppVibration is a single
	 * 2 s pulse.
	 */
	private long[] defVibration = {0, 500, 200,50,200, 50};
	private long[] ppVibration = {0, 2000};
	
	private static SoundsMediator instance;
	private SoundPool sounds = null;
	private Vibrator vibrator = null;

	public static synchronized SoundsMediator getInstance(Context c) {
		if(instance==null)
			instance=new SoundsMediator(c);
		return instance;
	}
	
	private SoundsMediator(Context c) {
		super(SOUNDS_MEDIATOR, null);
		// Up to six streams can play at once on the notification audio stream.
		sounds = new SoundPool(6, AudioManager.STREAM_NOTIFICATION, 0);
		// load returns a sample id right away while decoding continues in the background, so play
		// can fail until loading finishes.
		newmail = sounds.load(c, R.raw.notification, 1);
		launch = sounds.load(c, R.raw.launch, 1);  
		hotlist = sounds.load(c, R.raw.hotlist, 1);  
		whisper = sounds.load(c, R.raw.whisper, 1);
		pp = sounds.load(c, R.raw.pp, 1);
        notification = sounds.load(c, R.raw.notification, 1);
		
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public String[] listNotificationInterests() {
		return new String[]{"userAcceptDialog", 
			"dialogRequestFinished",
			"dialogRequestInLoaded",
			"thereAreNewIMails",
			"addToFriendListStatus",
			"plainPrivateMessageStatus",
			"cacheInited",
			"creditsFeatureBuyLoaded"
		};
	}
	@Override
	public void handleNotification(INotification notification) {
		// A missing or non-numeric notification type leaves errCode at 0, which
		// addToFriendListStatus treats as success.
		int errCode=0;
		try{
			errCode=Integer.parseInt(notification.getType());
		}
		catch(Exception e){
		}
		try{
			if( "thereAreNewIMails".equals(notification.getName())){
				// The body is an Object array whose second element says whether the mail is new.
				Object[] params=(Object[])notification.getBody();
				Boolean isNewImail=(Boolean)params[1];
				if(isNewImail){
					soundAndVibrate(newmail, defVibration);
				}
			}
			else if("dialogRequestInLoaded".equals(notification.getName())){
				DialogRequestIn[] dialogRequests=ChatData.getInstance().getDialogRequestsIn();
				if(dialogRequests.length > 0)
					soundAndVibrate(this.notification, this.defVibration);
			}
			else if("dialogRequestFinished".equals(notification.getName())){
				MyDialog.Status status = (MyDialog.Status)notification.getBody();
				// A sound plays only when the request was not accepted.
				if( ! status.isAccepted())
					soundAndVibrate(this.notification, this.defVibration);
			}
			else if("addToFriendListStatus".equals(notification.getName())){
				if( errCode == 0)
					soundAndVibrate(hotlist, this.defVibration);
			}
			else if("plainPrivateMessageStatus".equals(notification.getName())){
				if((Boolean)notification.getBody()){
					soundAndVibrate(whisper, this.defVibration);
				}
			}
			else if("creditsFeatureBuyLoaded".equals(notification.getName())) {
				// Passes true, so this pattern vibrates even when vibration is switched off in
				// settings.
				soundAndVibrate(pp, this.ppVibration, true);
			}
			else if("cacheInited".equals(notification.getName())){
				playLaunchSound();
			}
		}
		catch(Exception e){
			PCAUtils.log(e);
		}

	}
	
	public void soundAndVibrate(int soundID, long[] vibration, boolean forceVibrate) {
		try	{
			if(Settings.getSettings().isPlaySound())
				sounds.play(soundID, 1f, 1f, 1, 0, 1f);
			if(forceVibrate || Settings.getSettings().isVibrationOn())
				this.vibrator.vibrate(vibration, -1);
		}
		catch (Throwable t) {
			PCAUtils.log(t);
		}
	}

	public void soundAndVibrate(int soundID, long[] vibration) {
		this.soundAndVibrate(soundID, vibration, false);
	}
	
	public static void playLaunchSound()
	{
		try
		{
			// Retrying up to 50 times with 100 ms sleeps waits about five seconds at most and
			// blocks the calling thread. If the singleton was never created, the resulting
			// exception is caught and logged below.
			int count = 50;
			
			if (Settings.getSettings().isPlaySound())
			{
				// play() returns 0 while the sample is not loaded yet, so retry for a while
				while (instance.sounds.play(instance.launch, 1f, 1f, 1, 0, 1f) == 0 && count > 0)
				{
					Thread.sleep(100);
					count--;
				}
			}
		}
		catch (Throwable t)
		{
			PCAUtils.log(t);
		}
	}
}
