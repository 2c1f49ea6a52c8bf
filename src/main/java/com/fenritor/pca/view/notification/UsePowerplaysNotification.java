/*
 * Promotional notification urging use of powerplays, with the price text chosen from the currency
 * symbol of the coin price list. Every click that reaches onClick just hides it.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.utils.PCAUtils;

public class UsePowerplaysNotification extends NotificationView implements View.OnClickListener {
	public UsePowerplaysNotification(Context context) {
		super(context, R.layout.notification_use_powerplays);
		try {
			setHeaderText(context.getString(R.string.why_are_you_missing_out));
			findViewById(R.id.btn_open).setOnClickListener(this);
			
			String cc = ChatData.getInstance().getCredits().getCoinsPriceListCurrencySymbol();
			
			// A "$" or empty symbol selects the dollar price string; any other value, null
			// included, selects the pound one.
			if ("$".equals(cc)) {
				cc = getResources().getString(R.string.dollar_price);	
			} else if ("".equals(cc)) {
				cc = getResources().getString(R.string.dollar_price);
			} else {
				cc = getResources().getString(R.string.pound_price);
			}
			TextView tv = (TextView)findViewById(R.id.text);
			tv.setText(getResources().getString(R.string.use_powerplays_to_get_the_100_persent, cc));
		} catch (Throwable ex) {
			PCAUtils.log(ex);
		}
	}
	
	public void onClick(View v) {
		hide();
	}
}
