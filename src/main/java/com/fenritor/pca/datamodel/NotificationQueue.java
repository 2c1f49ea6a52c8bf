/*
 * Process-wide FIFO of notification views. push appends at the tail and popFirst takes from the
 * head. showNotifications drains the queue and shows the views in push order, but only once the
 * main activity exists, its splash view is hidden and it reports being visible on screen.
 * Otherwise the views stay queued for a later call.
 */
package com.fenritor.pca.datamodel;

import android.view.View;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.view.notification.NotificationView;

import java.util.ArrayList;
import java.util.List;

public class NotificationQueue {

	private static NotificationQueue instance = null;
	private List<NotificationView> list = new ArrayList<NotificationView>();

	private NotificationQueue() {
	}

	public static synchronized NotificationQueue getInstance() {
		if (instance == null) {
			instance = new NotificationQueue();
		}
		return instance;
	}

	public synchronized void push(NotificationView view) {
		list.add(view);
	}

	public synchronized NotificationView popFirst() {
		// An empty queue returns null, which the drain loop below treats as its stop signal.
		if (list.size() <= 0) {
			return null;
		} else {
			NotificationView view = list.get(0);
			list.remove(0);
			return view;
		}
	}

	/**
	 * This method is not synchronized, but each pop is, so views pushed during the drain are shown
	 * in the same loop.
	 */
	public void showNotifications() {
		if (MainActivity.getInstance() != null) {
		    if (MainActivity.getInstance().findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
		        return;
            }
            if (!MainActivity.getInstance().isVisibleOnScreen())
                return;
            NotificationView view;
            do {
                view = NotificationQueue.getInstance().popFirst();
                if (view != null)
                    view.show();
            } while (view != null);
        }
	}
}
