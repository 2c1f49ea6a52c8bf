/*
 * Reads the user ids of one room, stores them under that room in ChatData, and adds a minimal
 * profile for each id not yet known. Returns a roomUsersLoaded event with the room id and the
 * error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallRoomUsersParser extends BaseImplementation {

    private long roomId = 0;

    public MulticallRoomUsersParser(long roomId) {
        this.roomId = roomId;
    }

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        String[] users = new String[0];
        if (error == 0) {
            try {
                JSONArray jsonUsersArray = jsonData.getJSONArray("data");
                // The array is sized before the loop, so if a later getString throws, the
                // remaining slots stay null and that partly filled array is still stored below.
                users = new String[jsonUsersArray.length()];
                for (int i = 0; i < users.length; i++) {
                    users[i] = jsonUsersArray.getString(i);
                    //add room user profile id to the list of public profiles
                    if (!ChatData.getInstance().isProfileInMyProfileList(users[i])) {
                        Profile userProfie = new Profile();
                        userProfie.setId(users[i]);
                        userProfie.setIsOnline(true);
                        ChatData.getInstance().addProfile(userProfie);
                    }

                }
            } catch (Exception e) {
                PCAUtils.log(e);
            }
        }
        // Runs on success and failure alike; on error the room's user list becomes an empty array.
        ChatData.getInstance().setUsersByRoomId(roomId, users);
        return new Object[]{"roomUsersLoaded", new Long(roomId), error};
    }
}
