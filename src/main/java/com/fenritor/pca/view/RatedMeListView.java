/*
 * Lists the users who voted on the user's own profile, taken from ChatData's voter list. The base
 * list loads the rows, and this class rebuilds them when voters, profiles or pictures finish
 * loading. It puts each voter's vote and time where the motto would go.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.chat.Voter;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.ViewUtils;

import java.util.List;

public class RatedMeListView extends UserListView {

  public RatedMeListView(Context context) {
    super(context);
  }
  public void handleMessage(Message msg) {
    if(msg.what == MainScreenMediator.MY_PROFILE_VOTED_BY_LOADED){
      fillVIew();
    }else if(msg.what ==MainScreenMediator.PROFILE_LOADED){
      update();
    }else if(msg.what == MainScreenMediator.PICTURE_LOADED){
      update();
    }
  }
  /**
   * Kept so showDetails can fetch the vote for a row by position, which matches the order used for
   * the account ids built here.
   */
  private List<Voter> list = null;
  protected String[] getUserList() {
    list = ChatData.getInstance().getVoterlist();
    if(list!=null){
      final String[] array = new String[list.size()];
      int i=0;
      for(Voter item: list){
        array[i] = item.getAccId();
        i++;
      }
      // An empty voter list also sets the empty-list text specific to this screen; a null list
      // returns an empty array without setting it.
      if(array.length==0){
        final TextView emptyListMessage = (TextView) findViewById(R.id.empty_list_message);
        if(emptyListMessage != null){
          emptyListMessage.setText(getContext().getResources().getString(R.string.empty_list_how_rated_me));
        }
      }
      return array;
    }else{
      return new String[0];
    }
   
  }
  @Override 
  protected void showDetails(View view, Profile data, int position) {
    super.showDetails(view, data, position);
      final TextView txt = (TextView) view.findViewById(R.id.motto);
      if(txt!=null){
        // Replaces the motto text with the vote value and its formatted time.
        txt.setText("Vote: "+list.get(position).getVote() +" at "+ViewUtils.formatMessageTime(list.get(position).getTime()));
      }
  }
  protected String getTextForWaiting() {
    return getResources().getString(R.string.wait);
  }


  @Override
  protected int getIdOfLoadedEvent() {
    return MainScreenMediator.MY_PROFILE_VOTED_BY_LOADED;
  }
  
  @Override
  public String getTitle() {
    return getResources().getString(R.string.rated_me);
  }
  @Override
  public
  View[] getLeftCustomContent() {
    return null;
  }
}
