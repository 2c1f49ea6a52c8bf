package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mails are kept in arrival order in the list, with a copy in the array sorted newest first by
 * mailDate. maxId is the highest id seen.
 */
public class MyIMailList extends BaseClass implements Serializator {
    private static final String MY_IMAILS = "myIMails";
    private List<MyIMail> myIMail = new ArrayList<MyIMail>();
    private MyIMail[] myIMailArray = new MyIMail[0];
    private long maxId = 0;

    public MyIMailList() {
        super();
        // 60000 ms is one minute; 1000*60*60 = 3600000 is one hour.
        lifeTime = 60000; // 1 min
        maxLifeTime = 1000 * 60 * 60;
    }

    /**
     * Appends without clearing or removing duplicates, and does not rebuild the array, so
     * getMyIMails shows these only after the next set or delete. A failure partway keeps the mails
     * added so far.
     */
    public void deserialize(JSONObject json) {
        try {

            try {
                JSONArray jArr = json.getJSONArray(MY_IMAILS);
                for (int i = 0, len = jArr.length(); i < len; i++) {
                    MyIMail hmKeyValueObject = new MyIMail();
                    hmKeyValueObject.deserialize(jArr.getJSONObject(i));
                    myIMail.add(hmKeyValueObject);
                }
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }

        }
        catch (Exception e) {
            PCAUtils.log(e);
        }

    }

    /**
     * One entry per mail holding the other party's account, so duplicates are kept.
     */
    public Vector<String> getProfiles() {
        Vector<String> v = new Vector<String>();
        for(MyIMail imail : myIMail) {
            if(ChatData.getInstance().getAccId().equals(imail.getFrom())) {
                v.addElement(imail.getTo());
            }
            else {
                v.addElement(imail.getFrom());
            }
        }
        return v;
    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();

        JSONArray jArr = new JSONArray();
        try {
            for(MyIMail hmKeyValueObject : myIMail) {
                jArr.put(hmKeyValueObject.serialize());
            }
        }
        catch (Exception ex) {
        }

        try {
            json.put(MY_IMAILS, jArr);
        }
        catch (Exception e) {
        }

        return json;
    }

    /**
     * Merges by id: known mails are updated in place and new ones appended. Nothing is removed.
     */
    public void setMyIMails(List<MyIMail> myIMailList) {
        refreshValidTill();
        for(MyIMail imail : myIMailList) {
            if(thereIsIMail(imail)) {
                this.updateImail(imail);
            }
            else {
                this.myIMail.add(imail);
            }
        }
        fillMyImailArray();
        sortMyImailArray();
    }

    private void updateImail(MyIMail imail) {
        if(imail != null) {
            for(MyIMail im : this.myIMail) {
                if(im.getId() == imail.getId()) {
                   im.fill(imail);
                   return;
                }
            }
        }
    }

    /**
     * Null or empty input is ignored. The scan restarts after each removal to avoid
     * ConcurrentModificationException.
     */
    public void deleteMyImailThread(String acc) {
        if(acc == null || "".equals(acc)) {
            return;
        }
        boolean threadRemoved = false;
        while(!threadRemoved) {
            threadRemoved = true;
            for(MyIMail imail : myIMail) {
                if(imail.getFrom().equals(acc) || imail.getTo().equals(acc)) {
                    myIMail.remove(imail);
                    threadRemoved = false;
                    break;
                }
            }
        }
        fillMyImailArray();
        sortMyImailArray();
    }

    private boolean thereIsIMail(MyIMail imail) {
        boolean res = false;
        if(imail != null) {
            for(MyIMail im : myIMail) {
                if(im.getId() == imail.getId()) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * maxId only grows here; removing mails never lowers it.
     */
    private void fillMyImailArray() {
        this.myIMailArray = new MyIMail[myIMail.size()];
        int i = 0;
        for(MyIMail imail : myIMail) {
            myIMailArray[i++] = imail;
            if(maxId < imail.getId()) {
                maxId = imail.getId();
            }
        }
    }

    /**
     * Bubble sort, descending by mailDate. Dates 1, 3, 2 become 3, 2, 1. The comparison is strict,
     * so equal dates keep their order.
     */
    private void sortMyImailArray() {
        boolean sort = true;
        while(sort) {
            sort = false;
            for(int i = 0; i+1 < myIMailArray.length; i++) {
                if(myIMailArray[i].getMailDate() < myIMailArray[i+1].getMailDate()) {
                    sort = true;
                    MyIMail temp = myIMailArray[i];
                    myIMailArray[i] = myIMailArray[i+1];
                    myIMailArray[i+1] = temp;
                }
            }
        }
    }

    public int getUnreadImailCount() {
        int count = 0;
        // Counts unread mails addressed to the current account.
        for(MyIMail imail : myIMailArray) {
            if(ChatData.getInstance().getAccId().equals(imail.getTo()) && !imail.isRead()) {
                count++;
            }
        }
        return count;
    }

    public Set<String> getUnreadProfileAccs() {
        // Distinct senders of unread mail to the current account.
        Set<String> unicAccs = new HashSet<String>();
        for(MyIMail imail : myIMailArray) {
            if(ChatData.getInstance().getAccId().equals(imail.getTo()) && !imail.isRead()) {
                unicAccs.add(imail.getFrom());
            }
        }
        return unicAccs;
    }

    /**
     * Reload data if needed and return the mails, newest first.
     *
     * @return  MyIMail[] instance.
     */
    public MyIMail[] getMyIMails() {
        this.checkDataIsActual();

        // Each rebuild allocates a new array, so a returned array stays a snapshot.
        return myIMailArray;
    }

    public long getMyImailsMaxId() {
        return maxId;
    }

    /**
     * Overrides the tracked maximum and can lower it.
     */
    public void setMyImailsMaxId(long id) {
        maxId = id;
    }

    public void sendServerRequest() {
        RequestMaker.getInstance().myIMail();
    }
}
