/*
 * Reads the banner section of a server reply and switches ads on or off through Ads. It then
 * returns the bannerStateChanged event with the error code. Ads is not touched when error is
 * non-zero or the data object is missing.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.ads.Ads;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallBannerParser extends BaseImplementation {

	public MulticallBannerParser() {

	}

	@Override
	public Object parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		PCAUtils.log("BANNER", "Parse respose from server");
		if (error == 0) {
			JSONObject data = null;
			try {
				data = jsonObject.getJSONObject("data");
			} catch (Exception e) {
			}

			if (data != null) {
				// A missing or unreadable showBanners value keeps 0, which hides banners.
				int showBanners = 0;
				try {
					showBanners = DataParser.getInt(data, "showBanners");
				} catch (Exception e) {
				}
				try {
					if (showBanners == 0) {
						Ads.setShowBanner(false, null);
					} else {
						String typeOfBanner = "";
						try {
							typeOfBanner = DataParser.getString(data, "type");
						} catch (Exception e) {
						}

						JSONObject params = null;
						try {
							params = data.getJSONObject("params");
						} catch (Exception e) {
						}
						// Maps the type name to an Ads banner code: millenial gives 3, inmobi
						// gives 2, juice gives 1. Any other name leaves the previous type in
						// place, but banners are still turned on.
						if (typeOfBanner.equals("millenial")) {
							Ads.setTypeOfBanner(3);
						} else {
							if (typeOfBanner.equals("inmobi")) {
								Ads.setTypeOfBanner(2);
							} else {
								if (typeOfBanner.equals("juice")) {
									Ads.setTypeOfBanner(1);
								}
							}
						}

						// params may be null when the reply has no params object.
						Ads.setShowBanner(true, params);
					}
				} catch (Exception e) {
					PCAUtils.log(e);
				}
			}
		}
		return new Object[] { "bannerStateChanged", null, new Integer(error) };
	}
}
