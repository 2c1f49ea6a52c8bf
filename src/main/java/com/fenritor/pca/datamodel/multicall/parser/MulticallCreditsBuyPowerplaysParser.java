/*
 * Writes the balances from a power-play purchase reply to the shared credits. It returns a
 * one-element Vector holding the creditsBuyPowerplaysLoaded event, the purchase id as a Long, and
 * the error code. Balances are written only when error is 0 and a data object is present.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

import org.json.JSONObject;

public class MulticallCreditsBuyPowerplaysParser extends BaseImplementation {

  private long buyId;

  public MulticallCreditsBuyPowerplaysParser(long buyId) {
    this.buyId = buyId;
  }

  public Object parse(JSONObject jsonObject) {
    super.parse(jsonObject);
    Vector<Object[]> result = new Vector<Object[]>();

    if (error == 0) {
      JSONObject data = null;
      try {
        data = jsonObject.getJSONObject("data");
      } catch (Exception e) {
      }
      if (data != null) {

        // A missing balanceCoins key still writes 0 to the credits, not the old balance.
        long balanceCoins = 0;
        try {
          balanceCoins = DataParser.getLong(data, "balanceCoins");
        } catch (Exception e) {
        }

        // One try covers both writes, so if setting the coin balance throws, the power-play
        // balance is not updated.
        try {
          ChatData.getInstance().getCredits().setBalanceCoins(balanceCoins);

          long balancePowerplays = 0;
          try {
            balancePowerplays = DataParser.getLong(data, "balancePowerplays");
          } catch (Exception e) {
          }
          ChatData.getInstance().getCredits().setBalancePowerplays(balancePowerplays);

        } catch (Exception e) {
          PCAUtils.log(e);
        }
      }
    }
    // Added whatever the outcome, so each returned Vector holds exactly one event.
    result.addElement(new Object[] { "creditsBuyPowerplaysLoaded", new Long(buyId), new Integer(error) });

    return result;
  }
}
