/*
 * Reports whether the server accepted marking inbox mails as read. The iMailsSetRead flag is true
 * exactly when the error code is 0.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallMarkMyInboxMessagesRead extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		boolean isReaded = false;
		if (error == 0) {
			isReaded = true;
		}
		return new Object[]{"iMailsSetRead", new Boolean(isReaded), error};
	}

}
