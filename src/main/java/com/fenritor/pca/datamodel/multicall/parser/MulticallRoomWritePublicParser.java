/*
 * Checks whether a public room message was accepted by reading data.msgId from the response, and
 * reports it as a plainPublicMessageStatus event with a boolean and the error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;

import org.json.JSONObject;

public class MulticallRoomWritePublicParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        boolean status = false;
        if (error == 0) {
            try {
                // The id value is discarded; only a thrown exception here leaves status false.
                DataParser.getLong(jsonData.getJSONObject("data"), "msgId");
                status = true;
            } catch (Exception e) {
            }
        }
        return new Object[]{"plainPublicMessageStatus", new Boolean(status), error};
    }
}
