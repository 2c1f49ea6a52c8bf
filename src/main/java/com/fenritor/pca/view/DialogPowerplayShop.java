/*
 * Power-play shop where power plays are bought with coins. init makes one button per
 * CreditsPowerplaysPrice, each calling buy() on its price, plus a button that opens
 * DialogCoinsShop to get more coins. handleMessage turns the CREDITS_BUY_POWERPLAYS_LOADED result
 * into a DialogPPShow, passing 0 on success or an error string id, and refreshes the coin and
 * power-play balances. The header shows the power-play balance on the right and no buttons.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.customfont.OutageTextView;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsPowerplaysPrice;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.notification.DialogPPShow;

import java.util.List;

public class DialogPowerplayShop extends FrameLayout implements PCHandler,
		StackItem, HeaderOption {
	/**
	 * The inflated screen root. showBalance and update search it, so it is set before the first
	 * showBalance call.
	 */
	private View shop;

	public DialogPowerplayShop(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(p);
		shop = View.inflate(getContext(), R.layout.dialog_sale_powerplays, null);
		GUIFactory.tiledBackgroundWorkaround(shop.findViewById(R.id.bg));

		List<CreditsPowerplaysPrice> prices = ChatData.getInstance()
				.getCredits().getPowerplaysPrice();
		// The balances are shown from the current ChatData values before any button is built.
		showBalance();

		LinearLayout btn_box = (LinearLayout) shop.findViewById(R.id.btn_box);
		// One weight unit per price, so 3 prices give a weight sum of 3.
		btn_box.setWeightSum(prices.size());

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btn_box.setScrollContainer(true);
		for (CreditsPowerplaysPrice item : prices) {
			RelativeLayout btn = (RelativeLayout) View.inflate(
					shop.getContext(), R.layout.btn_powerplay_shop, null);

			btn.setLayoutParams(lp);

			((TextView) btn.findViewById(R.id.btn_label_text))
					.setText(getResources().getString(
							R.string.powerplay_shop_btn_title,
							item.getPowerplaysAdded()));

			String label = getResources().getString(
					R.string.powerplay_shop_btn_label, item.getCoinsCost());
			((TextView) btn.findViewById(R.id.btn_comments)).setText(label);

			btn_box.addView(btn);
			// The price is kept on the button so the listener reads it from the clicked view.
			btn.setTag(item);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The wait dialog is keyed to CREDITS_BUY_POWERPLAYS_LOADED, the same message
					// handleMessage turns into a DialogPPShow.
					PCDialogs.wait(R.string.loading,
							MainScreenMediator.CREDITS_BUY_POWERPLAYS_LOADED);
					CreditsPowerplaysPrice item = (CreditsPowerplaysPrice) v
							.getTag();
					item.buy();
				}
			});
		}

		String symbol = ChatData.getInstance().getCredits()
				.getCoinsPriceListCurrencySymbol();

		// Only an exact "$" selects dollar_price; any other symbol, including null, selects
		// pound_price.
		if ("$".equals(symbol)) {
			symbol = getResources().getString(R.string.dollar_price);
		} else {
			symbol = getResources().getString(R.string.pound_price);
		}

		((TextView) shop.findViewById(R.id.txt_comments_coins))
				.setText(getResources().getString(R.string.pps_comments_coins,
						symbol));

		shop.findViewById(R.id.btn_coins_shop).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The coin shop is pushed on top of this view. notifyRestored later calls
						// update, which redraws both balances.
						DialogCoinsShop dialog = new DialogCoinsShop(
								v.getContext());
						TabNavigator.openView(dialog);
					}
				});
		addView(shop);
		GUIFactory.help(this);
	}

	private void update() {
		shop.invalidate();
		showBalance();
	}

	private void showBalance() {
		TextView txt = ((TextView) shop.findViewById(R.id.txt_coins));
		txt.setText(getResources().getString(R.string.dialog_coins_balance,
				ChatData.getInstance().getCredits().getBalanceCoins()));

		TextView txt1 = ((TextView) shop.findViewById(R.id.txt_powerplays));
		txt1.setText(getResources().getString(
				R.string.dialog_powerplays_balance, ChatData.getInstance()
						.getCredits().getBalancePowerplays()));
	}

	@Override
	public void handleMessage(Message msg) {
		// An errorCode of 0 tells DialogPPShow the purchase succeeded; the dialog is shown for
		// success and failure alike.
		int errorCode = 0;
		if (msg.what == MainScreenMediator.CREDITS_BUY_POWERPLAYS_LOADED) {
			if (msg.arg1 == 0) {
				showBalance();
				// On success the balances are refreshed and the view steps back before the result
				// dialog is shown.
				TabNavigator.back(true);
			} else {
				// Codes not listed stay unknown_error. For example, 505 gives insufficient_funds,
				// while 42 stays unknown_error.
				errorCode = R.string.unknown_error;
				switch (msg.arg1) {
				case 98:
					errorCode = R.string.not_logged_in;
					break;
				case 100:
					errorCode = R.string.unknown_error;
					break;
				case 500:
					errorCode = R.string.network_error;
					break;
				case 503:
					errorCode = R.string.empty_buyId;
					break;
				case 504:
					errorCode = R.string.unknown_buyId;
					break;
				case 505:
					errorCode = R.string.insufficient_funds;
					break;
				}
			}
			DialogPPShow dialog = new DialogPPShow(getContext(), errorCode);
			dialog.show();
		} else if (msg.what == MainScreenMediator.CREDITS_BALANCE_POWERPLAYS_CHANGED) {
			// A power-play balance change only refreshes the labels; it does not leave the screen.
			if (msg.arg1 == 0) {
				showBalance();
			}
		}

	}

	// ============================================================================
	@Override
	public void notifyRestored() {
		TabNavigator.updateRootView();
		// update redraws shop and rereads both balances, so values changed in the coin shop appear
		// after returning.
		update();
	}

	@Override
	public void notifyHide() {
		TabNavigator.updateRootView();
	}

	@Override
	public int getTopRipVisibility() {
		return VISIBLE;
	}

	// ============================================================================
	// custom header

	@Override
	public String getTitle() {
		return getResources().getString(R.string.powerplays_shop_title);
	}

	@Override
	public Drawable getRightButtonDrawable() {
		return null;
	}

	@Override
	public Drawable getLeftButtonDrawable() {
		return null;
	}

	@Override
	public OnClickListener getRightButtonClickListener() {
		return null;
	}

	@Override
	public OnClickListener getLeftButtonClickListener() {
		return null;
	}

	@Override
	public OnLongClickListener getLeftButtonLongClickListener() {
		return null;
	}

	@Override
	public View[] getRightCustomContent() {
		// Any exception while building the label leaves views null, so the header gets no right
		// content.
		View[] views = null;
		try {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			OutageTextView txt = new OutageTextView(getContext());
			txt.setLayoutParams(lp);

			txt.setText(Long.toString(ChatData.getInstance().getCredits()
					.getBalancePowerplays()));

			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_power,
					0, 0, 0);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setTextColor(getResources().getColor(R.color.default_text));
			views = new View[] { txt };

		} catch (Exception e) {
		}
		return views;
	}

	@Override
	public View[] getLeftCustomContent() {
		return null;
	}
}
