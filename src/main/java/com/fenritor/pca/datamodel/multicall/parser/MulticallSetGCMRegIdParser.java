/*
 * Handles the reply to sending the push registration id to the app server. It marks the device as
 * registered on the server through GCMRegistrar and logs that. It returns null, so no event is
 * produced.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import android.annotation.SuppressLint;

import com.google.android.gcm.GCMRegistrar;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallSetGCMRegIdParser extends BaseImplementation {

	@SuppressLint("UseValueOf")
	public Object parse(JSONObject jsonData) {
		super.parse(jsonData);
		GCMRegistrar.setRegisteredOnServer(MainActivity.getInstance(), true);
		PCAUtils.log("GCM pareser", "Registeration on app server is ok");
		return null;
	}
}
