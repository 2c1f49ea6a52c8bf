/*
 * Base view for notifications that slide down over the main activity. The constructor wraps a
 * subclass layout in a shared frame with a header, body and cancel control. show() drops the
 * notification, defers it to NotificationQueue, or posts work that attaches it together with a
 * header-covering click blocker and plays the open slide. hide() posts the close slide and
 * detaches both views when it ends. Subclasses hook in through cancelable, onCancel, onShow and
 * onHide.
 */
package com.fenritor.pca.view.notification;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.NotificationQueue;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.view.controls.GUIFactory;

public abstract class NotificationView extends FrameLayout {

    /**
     * Click-swallowing view laid over the header; a new one is made on each show and removed by
     * the following hide.
     */
    private View hLocker = null;
    /**
     * The slide animations are built lazily on first use and reused for every later show or hide.
     */
    private Animation animOpen = null;
    private Animation animClose = null;

    public NotificationView(Context context, int layout) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        View v = View.inflate(context, R.layout.notification, null);
        addView(v);

        // The subclass layout goes inside notification_content, so subclasses find their own views
        // with findViewById on this frame.
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.notification_content);
        viewGroup.addView(View.inflate(getContext(), layout, null));

        // swallows clicks so they do not reach the views below
        findViewById(R.id.notification_bottom).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            }
        });

        // cancelable() is called from this constructor, before subclass fields are assigned, so
        // overrides must not depend on them.
        if (cancelable()){
            findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
        } else {
            findViewById(R.id.cancel).setVisibility(GONE);
        }


    }

    protected boolean cancelable() {
        return true;
    }

    /**
     * The cancel control ends here; a subclass can keep the notification open by returning false
     * from onCancel, or add side effects before returning true.
     */
    private final void cancel() {
        if (onCancel())
            hide();
    }

    protected boolean onCancel() {
        return true;
    }

    public View getRightView() {
        return null;
    }

    protected final void setHeaderText(String text) {
        ((TextView)findViewById(R.id.notification_header)).setText(text);
    }

    public final void hide() {
        GUIFactory.postAction(getContext(), new Runnable() {
            public void run() {
                initAnimClose();
                findViewById(R.id.body).setAnimation(animClose);
                // The listener is set on the shared animClose on each hide, replacing the one from
                // the previous hide.
                animClose.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        GUIFactory.postAction(getContext(), new Runnable() {
                            public void run() {
                                Activity activity = ActivityUtils.getActivity();
                                if (activity != null) {
                                    // The container is chosen by whether the splash is visible
                                    // now, matching the choice show makes when attaching.
                                    if (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
                                        ((ViewGroup)activity.findViewById(R.id.splash)).removeView(hLocker);
                                        ((ViewGroup)activity.findViewById(R.id.splash_notifications)).removeView(NotificationView.this);
                                    } else {
                                        ((ViewGroup)activity.findViewById(R.id.mrv)).removeView(hLocker);
                                        ((ViewGroup)activity.findViewById(R.id.content_container)).removeView(NotificationView.this);
                                    }
                                }
                                // onHide runs after removal, and also when no activity is
                                // available, so subclass flags are cleared in either case.
                                onHide();
                            }
                        });
                    }
                });
                animClose.startNow();

                invalidate();
            }
        });
    }

    protected void onHide() {
        
    }

    protected void onShow() {

    }

    private boolean isSystemNotification() {
        // These classes skip the splash check in show and can appear over the splash screen.
        return this instanceof NENotification ||
               this instanceof BanNotification ||
               this instanceof WrongSessionNotification ||
               this instanceof UnknownProtocolNotification;
    }

    public final void show() {
        // Inbox and dialog-request notifications are dropped, not queued, when notifications are
        // disabled in Settings, and onShow is not called for them.
        if ((!Settings.getSettings().isNotification()) &&
            (this instanceof InboxNotification || this instanceof RequestDialogNotification)) {
            return;
        }


        // For example, an InboxNotification arriving while the splash is visible is queued, while
        // an NENotification at that moment is shown over the splash. Any notification is queued
        // while the activity is not visible on screen.
        if ((!isSystemNotification() && MainActivity.getInstance().findViewById(R.id.splash).getVisibility() == View.VISIBLE) ||
            !MainActivity.getInstance().isVisibleOnScreen()) {
            NotificationQueue.getInstance().push(this);
        } else {
            GUIFactory.postAction(getContext(), new Runnable() {
                public void run() {
                    // covers the header so it cannot be clicked while the notification is shown
                    hLocker = new FrameLayout(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.header);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.header);
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.header);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.header);
                    hLocker.setLayoutParams(layoutParams);
                    hLocker.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
                    Activity activity = ActivityUtils.getActivity();
                    if (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
                        // The parent check stops an already attached notification from being added
                        // again, which ViewGroup.addView rejects with an exception.
                        if (getParent() == null) {
                            ((ViewGroup)activity.findViewById(R.id.splash_notifications)).addView(NotificationView.this);
                        }
                        ((ViewGroup)activity.findViewById(R.id.splash)).addView(hLocker);
                    } else {
                        if (getParent() == null) {
                            ((ViewGroup)activity.findViewById(R.id.content_container)).addView(NotificationView.this);
                        }
                        ((ViewGroup)activity.findViewById(R.id.mrv)).addView(hLocker);
                    }
                    initAnimOpen();
                    findViewById(R.id.body).setAnimation(animOpen);
                    animOpen.start();

                    // onShow is called right after the slide-in starts, not when it ends.
                    onShow();
                }
            });
        }
    }

    private void initAnimOpen() {
        // getDimension returns pixels; for a height of 100 px, the body moves from y -100 to 0
        // over 300 ms.
        if (animOpen == null) {
            final long timeout = 300;
            float y = getResources().getDimension(R.dimen.notification_height);
            animOpen  = new TranslateAnimation(0, 0, -y, 0);
            animOpen.setDuration(timeout);
        }
    }

    private void initAnimClose() {
        // The close slide is the reverse, from 0 to minus the notification height, also over 300
        // ms.
        if (animClose == null) {
            final long timeout = 300;
            float y = getResources().getDimension(R.dimen.notification_height);
            animClose  = new TranslateAnimation(0, 0, 0, -y);
            animClose.setDuration(timeout);
        }
    }

    
}
