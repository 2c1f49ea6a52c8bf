/*
 * On error code 0, calls InstallReferrerReceiver.removeReferrer, and any other code leaves the
 * referrer in place. It returns null either way.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.receivers.InstallReferrerReceiver;

import org.json.JSONObject;

public class MulticallInstallReferrerParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		if (error == 0){
			InstallReferrerReceiver.removeReferrer();
		}
		return null;
	}
}
