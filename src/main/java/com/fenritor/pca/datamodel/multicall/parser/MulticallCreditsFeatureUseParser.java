/*
 * Builds a CreditsFeature for the given feature and element ids from a feature-use reply. It
 * stores the feature on the shared credits and returns it in a creditsFeatureUseLoaded event with
 * the error code. The fields are filled only when error is 0 and data is present.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallCreditsFeatureUseParser extends BaseImplementation {
  private String featureId;
  private String elementId;

  public MulticallCreditsFeatureUseParser(String featureId, String elementId) {
    this.featureId = featureId;
    this.elementId = elementId;
  }

  public Object parse(JSONObject jsonObject) {
    super.parse(jsonObject);

    // Created before the error check, so a feature object is stored and returned even on failure,
    // just without any values from the reply.
    CreditsFeature creditsFeature = new CreditsFeature(featureId, elementId);
    if (error == 0) {
      JSONObject data = null;
      try {
        data = jsonObject.getJSONObject("data");
      } catch (Exception e) {
      }
      if (data != null) {

        // Each field keeps its default when its key is missing or unreadable: usesLeft 0, needBuy
        // true, buyDescription empty, buyPrice 0. Example: a reply with only usesLeft 3 gives a
        // feature with 3 uses that still needs buying, at price 0.
        long usesLeft = 0;
        try {
          usesLeft = DataParser.getLong(data, "usesLeft");
        } catch (Exception e) {
        }

        boolean needBuy = true;
        try {
          needBuy = DataParser.getBoolean(data, "needBuy");
        } catch (Exception e) {
        }

        try {

          String buyDescription = "";
          try {
            buyDescription = DataParser.getString(data, "buyDescription");
          } catch (Exception e) {
          }

          int buyPrice = 0;
          try {
            buyPrice = DataParser.getInt(data, "buyPrice");
          } catch (Exception e) {
          }

          // These setters run only after all the reads above, inside the try that logs failures.
          creditsFeature.setUsesLeft(usesLeft);
          creditsFeature.setNeedBuy(needBuy);
          creditsFeature.setBuyDescription(buyDescription);
          creditsFeature.setBuyPrice(buyPrice);

        } catch (Exception e) {
          PCAUtils.log(e);
        }
      }
    }

    // Replaces the stored feature on every call, including calls that handle error replies.
    ChatData.getInstance().getCredits().setCreditFeature(creditsFeature);

    return new Object[] { "creditsFeatureUseLoaded", creditsFeature, new Integer(error) };
  }
}
