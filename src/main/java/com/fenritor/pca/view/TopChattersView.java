/*
 * Shows the ranked list of top chatters using the generic user list from UserListView. The base
 * class reads the ids through getUserList and, while ChatData has none yet, shows a wait dialog
 * tied to TOP_IPROFILE_LOADED. handleMessage rebuilds the whole list when that event arrives and
 * only redraws existing rows when a profile or picture finishes loading. The right header button
 * opens search.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;

/**
 * List of top chatters.
 *
 */
public class TopChattersView extends UserListView implements HeaderOption {

    /**
     * Creates new instance.
     *
     * @param context View context.
     */
    public TopChattersView(Context context) {
        // The base constructor inflates the list and calls init, so the list is ready once
        // construction finishes.
        super(context);
    }

    /**
     * Handle messages.
     */
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.TOP_IPROFILE_LOADED) {
            // A full refill is needed here, because this is when the id list first becomes
            // available.
            fillVIew();
        } else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
            // Profile and picture loads change only row contents, so the rows are redrawn without
            // re-reading the list.
            update();
        } else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
            update();
        }
    }

    @Override
    protected String[] getUserList() {
        // A null result means the ranking is not loaded yet, and fillVIew then shows the wait
        // dialog.
        return ChatData.getInstance().getTopChatters();
    }

    @Override
    protected String getTextForWaiting() {
        return getResources().getString(R.string.wait_top_chatters);
    }

    @Override
    protected int getIdOfLoadedEvent() {
        // This is the same event handleMessage listens for, which ends the wait and fills the
        // list.
        return MainScreenMediator.TOP_IPROFILE_LOADED;
    }

    public String getTitle() {
        return getResources().getString(R.string.header_users_top);
    }

    public Drawable getRightButtonDrawable() {
        return getResources().getDrawable(R.drawable.header_search);
    }

    public OnClickListener getRightButtonClickListener() {
        return searchClick;
    }
    private View.OnClickListener searchClick = new View.OnClickListener() {

        public void onClick(View v) {
            NavigationController.openSearch(getContext());
        }
    };

    public View[] getRightCustomContent() {
        return null;
    }

    public View[] getLeftCustomContent() {
        return null;
    }
}
