/*
 * Turns an ACL reply into a CreditsACL built from the coin balance, the power-play balance and the
 * list of feature names. It stores the result on the shared credits and returns it in a
 * creditsGetACLLoaded event with the error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsACL;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallCreditsGetACLParser extends BaseImplementation {

  public MulticallCreditsGetACLParser() {

  }

  public Object parse(JSONObject jsonObject) {
    super.parse(jsonObject);
    // Stays null when error is non-zero, data is missing or construction fails, and that null is
    // still stored on the credits.
    CreditsACL acl = null;
    if (error == 0) {
      JSONObject data = null;
      try {
        data = jsonObject.getJSONObject("data");
      } catch (Exception e) {
      }
      if (data != null) {

        // Missing balances default to 0.
        long balanceCoins = 0;
        try {
          balanceCoins = DataParser.getLong(data, "balanceCoins");
        } catch (Exception e) {
        }

        long balancePowerplays = 0;
        try {
          balancePowerplays = DataParser.getLong(data, "balancePowerplays");
        } catch (Exception e) {
        }

        try {

          // A missing features array gives an empty list. If reading fails partway through, the
          // names read so far are kept.
          List<String> features = new ArrayList<String>();
          try {
            JSONArray fs = data.getJSONArray("features");
            if (fs != null) {
              for (int i = 0; i < fs.length(); i++) {
                features.add(fs.getString(i));
              }

            }
          } catch (Exception e) {
          }

          acl = new CreditsACL(balanceCoins, balancePowerplays, features);
        } catch (Exception e) {
          PCAUtils.log(e);
        }
      }
    }

    ChatData.getInstance().getCredits().setACL(acl);

    return new Object[] { "creditsGetACLLoaded", acl, new Integer(error) };
  }
}
