/*
 * Reports the restore-password email request as sendRestorePasswordEmailStatus; the payload is
 * always the string ok, so callers must check the error code to learn the outcome.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallSendRestorePasswordEmailParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
        super.parse(jsonData);
        return new Object[]{"sendRestorePasswordEmailStatus", "ok", error};
    }
}
