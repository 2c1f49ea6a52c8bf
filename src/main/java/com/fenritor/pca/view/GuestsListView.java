/*
 * Lists the accounts that visited the user's profile, built from ChatData's visitor log.
 * getUserList turns the Visitor entries into account ids for the UserListView base and keeps the
 * Visitor list in a field. showDetails later reads that field by row position to put each
 * visitor's last-visit time into the motto text. The list is refilled on
 * MY_PROFILE_VISITS_LOG_LOADED and only refreshed on profile or picture loads.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Visitor;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.ViewUtils;

import java.util.List;

public class GuestsListView extends UserListView {

    public GuestsListView(Context context) {
        super(context);
    }
    
    public void handleMessage(Message msg) {
        if (msg.what == MainScreenMediator.MY_PROFILE_VISITS_LOG_LOADED) {
            fillVIew();
        } else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
            update();
        } else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
            update();
        }
    }

    protected String[] getUserList() {
        // Kept in a field so showDetails can map a row position back to its Visitor. The id array
        // is filled in the same order, so index i in both refers to the same visit.
        list = ChatData.getInstance().getVisitorlist();
        String[] array;
        if (list != null) {
            array = new String[list.size()];
            int i = 0;
            for (Visitor item : list) {
                array[i] = item.getAccId();
                i++;
            }
            // The "who visited me" empty message appears only for a log that is loaded but empty.
            // A null log yields an empty array and leaves the message untouched.
            if (array.length == 0) {
                TextView emptyListMessage = (TextView)findViewById(R.id.empty_list_message);
                if (emptyListMessage != null) {
                    emptyListMessage.setText(getContext().getResources().getString(R.string.empty_list_how_visit_me));
                }
            } 
        } else {
            array = new String[0];
        }
        
        return array;
    }
    
    /**
     * Null until getUserList runs, and showDetails indexes into it by position.
     */
    private List<Visitor> list = null;
    
    @Override
    protected void showDetails(View view, Profile data, int position) {
        super.showDetails(view, data, position);
        TextView txt = (TextView)view.findViewById(R.id.motto);
        if (txt != null) {
            // Overwrites the motto filled in by super.showDetails with the visit time of the
            // Visitor at the same position.
            txt.setText("Last visit : " + ViewUtils.formatMessageTime(list.get(position).getTime()));
        }
    }

    protected String getTextForWaiting() {
        return getResources().getString(R.string.wait);
    }

    protected int getIdOfLoadedEvent() {
        return MainScreenMediator.MY_PROFILE_VISITS_LOG_LOADED;
    }

    public String getTitle() {
        return getResources().getString(R.string.myprofile_guests);
    }

    public View[] getLeftCustomContent() {
        return null;
    }

}
