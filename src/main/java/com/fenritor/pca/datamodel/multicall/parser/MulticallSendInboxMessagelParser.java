/*
 * Reports the result of sending an inbox message as an imailMessageStatus event carrying the
 * recipient account id from the constructor and the error code; the response body is not read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallSendInboxMessagelParser extends BaseImplementation {

    private String toAccId = null;

    public MulticallSendInboxMessagelParser(String toAccId) {
        this.toAccId = toAccId;
    }

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        return new Object[]{"imailMessageStatus", toAccId, error};
    }
}
