/*
 * Lists the user's friends by feeding ChatData's friend ids into the shared UserListView
 * machinery. getUserList supplies the ids, getIdOfLoadedEvent names MY_FRIENDS_LIST_LOADED as the
 * load signal, and getTextForWaiting gives the wait text. handleMessage rebuilds the list when
 * that event arrives. Profile, picture and friend-removal events only refresh the list.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;

public class FriendListView extends UserListView {

    public FriendListView(Context context) {
        super(context);
    }
    
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.MY_FRIENDS_LIST_LOADED) {
            fillVIew();
        } else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
            update();
        } else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
            update();
        } else if (msg.what == MainScreenMediator.REMOVE_FROM_FRIENDLIST_STATUS) {
            update();
        }
    }
    
    /**
     * super.init runs first so the empty-list TextView exists before its text is replaced with the
     * friends message. The null check covers layouts that lack that view.
     */
    protected void init() {
        super.init();
        
        TextView emptyListMessage = (TextView)findViewById(R.id.empty_list_message);
        if (emptyListMessage != null) {
            emptyListMessage.setText(getContext().getResources().getString(R.string.empty_list_hotlist));
        }
        
    }

    protected String[] getUserList() {
        return ChatData.getInstance().getFriends();
    }

    protected String getTextForWaiting() {
        return getResources().getString(R.string.wait_friend_list);
    }

    protected int getIdOfLoadedEvent() {
        return MainScreenMediator.MY_FRIENDS_LIST_LOADED;
    }

    public String getTitle() {
        return getResources().getString(R.string.header_users_friends);
    }

    public View[] getLeftCustomContent() {
        return null;
    }

}
