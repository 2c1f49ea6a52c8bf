/*
 * Handles a feature purchase reply. On success it writes balancePowerplays to the shared credits.
 * It then drops the feature from the credits list and returns a Vector with one
 * creditsFeatureBuyLoaded event carrying the feature id and error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Credits;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

import org.json.JSONObject;

public class MulticallCreditsFeatureBuyParser extends BaseImplementation {

  private String featureId;

  public MulticallCreditsFeatureBuyParser(String featureId) {
    this.featureId = featureId;
  }

  public Object parse(JSONObject jsonObject) {
    super.parse(jsonObject);

    Vector<Object[]> result = new Vector<Object[]>();
    // Stays 0 if the key is missing, and that 0 is then written as the balance.
    long balancePowerplays = 0;
    if (error == 0) {
      JSONObject data = null;
      try {
        data = jsonObject.getJSONObject("data");
      } catch (Exception e) {
      }
      if (data != null) {

        try {
          balancePowerplays = DataParser.getLong(data, "balancePowerplays");
        } catch (Exception e) {
        }

        try {
          ChatData.getInstance().getCredits().setBalancePowerplays(balancePowerplays);
        } catch (Exception e) {
          PCAUtils.log(e);
        }
      }
    }
    // Runs even when error is non-zero, so the feature is removed from the list after any reply.
    Credits credits = ChatData.getInstance().getCredits();
    if (credits != null) {
      credits.removeFeatureFromList(featureId);
    }
    result.addElement(new Object[] { "creditsFeatureBuyLoaded", featureId, new Integer(error) });

    return result;
  }
}
