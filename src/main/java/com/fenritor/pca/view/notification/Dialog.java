/*
 * Base for full-screen overlay dialogs added to MainActivity's R.id.content_container. The
 * constructor inflates the given layout inside a FrameLayout filling its parent. show and hide
 * each post their work through GUIFactory.postAction. Showing also places an invisible
 * click-eating view, hLocker, over R.id.header inside R.id.mrv. Subclasses hook onShow and onHide,
 * which run inside those posted actions.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.PCHandler;

public abstract class Dialog extends FrameLayout implements PCHandler {

	public Dialog(Context context, int layout) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(View.inflate(getContext(), layout, null));
		// Registering an empty listener makes the background clickable, so taps on it are consumed
		// instead of reaching views behind the dialog. The layout must contain R.id.bg.
		findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Created fresh in each show and removed in hide; it covers the header so taps there do
	 * nothing while the dialog is up.
	 */
	private View hLocker = null;

	public final void hide() {
		GUIFactory.postAction(getContext(), new Runnable() {
			@Override
			public void run() {
				// onHide runs before the views are detached, so subclasses see the dialog still
				// attached.
				onHide();
				((ViewGroup) MainActivity.getInstance().findViewById(R.id.mrv)).removeView(hLocker);
				((ViewGroup) MainActivity.getInstance().findViewById(R.id.content_container)).removeView(Dialog.this);
			}
		});
	}

	protected void onHide() {
	}

	protected void onShow() {
	}

	public final void show() {
		GUIFactory.postAction(getContext(), new Runnable() {
			@Override
			public void run() {
				hLocker = new FrameLayout(getContext());
                // RelativeLayout params with all four edges aligned to R.id.header make hLocker
                // exactly cover the header, so R.id.mrv must be a RelativeLayout containing it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.header);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.header);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.header);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.header);
				hLocker.setLayoutParams(layoutParams);
				hLocker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				((ViewGroup) MainActivity.getInstance().findViewById(R.id.content_container)).addView(Dialog.this);
				((ViewGroup) MainActivity.getInstance().findViewById(R.id.mrv)).addView(hLocker);
				// onShow runs only after both views are added, so state set there reflects a
				// dialog already on screen.
				onShow();
			}
		});
	}

}
