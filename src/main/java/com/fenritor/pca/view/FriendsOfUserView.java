/*
 * Shows another user's friend list, keyed by the profile id given to the constructor and read from
 * that profile in ChatData. Like the other UserListView subclasses, it supplies the ids, the wait
 * text and PROFILE_FRIENDS_LIST_LOADED as its load event. That event triggers a full refill, while
 * profile and picture loads only refresh.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;

public class FriendsOfUserView extends UserListView {

    private String profileId;
    
    public FriendsOfUserView(Context context, String userId) {
        super(context);
        // Assigned only after super(context) returns, so any base-class code run during
        // construction sees profileId as null.
        profileId = userId;
    }
    
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.PROFILE_FRIENDS_LIST_LOADED) {
            fillVIew();
        } else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
            update();
        } else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
            update();
        }
    }

    /**
     * Besides returning the ids, this sets the empty-list message. It does so only when the friend
     * list is loaded and has zero entries. A null list leaves the message unchanged and is
     * returned as null.
     */
    protected String[] getUserList() {
        TextView emptyListMessage = (TextView)findViewById(R.id.empty_list_message);
        if (emptyListMessage != null) {
            if (ChatData.getInstance().getProfileById(profileId).getFriendList() != null && ChatData.getInstance().getProfileById(profileId).getFriendList().length == 0) {
                emptyListMessage.setText(getContext().getResources().getString(R.string.empty_list_user_hotlist));
            } 
        }
        return ChatData.getInstance().getProfileById(profileId).getFriendList();
    }

    protected String getTextForWaiting() {
        return getResources().getString(R.string.wait);
    }

    protected int getIdOfLoadedEvent() {
        return MainScreenMediator.PROFILE_FRIENDS_LIST_LOADED;
    }

    public String getTitle() {
        // The profile's nick is passed as a format argument into the header string.
        return getResources().getString(R.string.view_friends_header, ChatData.getInstance().getProfileById(profileId).getNick());
    }

    public View[] getLeftCustomContent() {
        return null;
    }

}
