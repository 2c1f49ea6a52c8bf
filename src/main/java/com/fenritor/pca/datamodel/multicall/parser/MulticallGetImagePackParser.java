/*
 * Reads an image pack URL from the response's data object. When ResourceManager.packExists reports
 * it absent, a task posted through GUIFactory.postAction on the MainActivity instance loads it;
 * otherwise only a log line is written. The returned array carries the event name imagePackLoaded,
 * the URL and the error code. The URL is null when error is nonzero or the key is missing.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.ResourceManager;
import com.fenritor.pca.view.controls.GUIFactory;

import org.json.JSONObject;

public class MulticallGetImagePackParser extends BaseImplementation{
	
	@Override
	public Object parse(JSONObject section) {
		PCAUtils.log("ImagePack", "Response: " + section);
		super.parse(section);
		String url = null;
		if (error == 0) {
			try {
				url = section.getJSONObject("data").getString("pack");
			} catch (Exception e) {
				PCAUtils.log(e);
			}
		}
		// Both null and an empty URL skip the pack check entirely, but are still reported in the
		// returned array.
		if (url != null  &&  !"".equals(url)) {
			
			// A final copy is needed because the anonymous Runnable captures it; url itself is
			// reassigned above.
			final String u = url;
			if (!ResourceManager.packExists(url)){
				GUIFactory.postAction(MainActivity.getInstance(), new Runnable() {
					@Override
					public void run() {
						ResourceManager.loadImagePack(u);
					}
				});
			} else {
				PCAUtils.log("ImagePack", "Pack exists");
			}
		}
		return new Object[]{"imagePackLoaded", url, error};
	}
}
