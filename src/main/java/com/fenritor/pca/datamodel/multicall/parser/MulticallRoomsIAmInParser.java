/*
 * Reads the ids of the rooms and dialogs the user is in from data.room and data.dialog and stores
 * both in ChatData. It returns two events in a Vector, so room listeners and dialog listeners are
 * both notified with the same error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

import org.json.JSONObject;

public class MulticallRoomsIAmInParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        long myActiveRooms[] = new long[0];
        long myDialogs[] = new long[0];
        if (error == 0) {
            try {
                JSONObject myRooms = jsonData.getJSONObject("data");
                myActiveRooms = DataParser.getLongArray(myRooms.getJSONArray("room"));
                // If this line throws, the room ids read on the line above are still kept, while
                // dialogs stay an empty array.
                myDialogs = DataParser.getLongArray(myRooms.getJSONArray("dialog"));
            } catch (Exception e) {
                PCAUtils.log(e);
            }
        }
        // Both lists are stored even on error, which resets them to empty arrays.
        ChatData.getInstance().setMyActiveRooms(myActiveRooms);
        ChatData.getInstance().setMyActiveDialogs(myDialogs);
        Vector<Object[]> result = new Vector<Object[]>();
        result.addElement(new Object[]{"myRoomsActiveRoomsLoaded", null, error});
        result.addElement(new Object[]{"activeDialogsLoaded", null, error});
        return result;
    }
}
