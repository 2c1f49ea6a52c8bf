/*
 * Full-screen coin top-up screen built from the price list in ChatData's credits. init makes one
 * button per CreditsCoinsPrice, and clicking a button opens a BILLING_FINISHED wait dialog and
 * runs a Billing for that price. handleMessage refreshes the coin balance label on credit messages
 * and leaves through TabNavigator.back after successful changes or a paid billing result. The
 * HeaderOption methods give the title and a power-play balance label on the right, with no header
 * buttons.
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
import com.fenritor.pca.billing.Billing;
import com.fenritor.pca.billing.BillingManager;
import com.fenritor.pca.billing.inapp.GooglePlayInappBilling;
import com.fenritor.pca.customfont.OutageTextView;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsCoinsPrice;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.List;

public class DialogCoinsShop extends FrameLayout implements PCHandler,
		StackItem, HeaderOption {
	/**
	 * The inflated screen root, which showBalance searches for its label. It has to be assigned
	 * before the first showBalance call, which init does.
	 */
	private View shop;

	public DialogCoinsShop(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(p);
		shop = View.inflate(getContext(), R.layout.dialog_coins_topup, null);
		GUIFactory.tiledBackgroundWorkaround(shop.findViewById(R.id.bg));

		List<CreditsCoinsPrice> prices = ChatData.getInstance().getCredits()
				.getCoinsPriceList();

		LinearLayout btn_box = (LinearLayout) shop.findViewById(R.id.btn_box);
		// One weight unit per price; for example, 4 prices give a weight sum of 4.
		btn_box.setWeightSum(prices.size());
		showBalance();

		TextView hintView = (TextView) shop.findViewById(R.id.txt_hint);
		String hint = ChatData.getInstance().getCredits().getCoinsPriceListHint();
		ChatData.getInstance().getCredits().getCoinsPriceListCurrencySymbol();

		// A null or empty hint hides the hint view entirely instead of showing a blank line.
		if (hint == null || "".equals(hint)) {
			hintView.setVisibility(View.GONE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(hint);
		}

		// One LayoutParams instance is shared by every button: full width, height from content.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for (CreditsCoinsPrice item : prices) {
			RelativeLayout btn = (RelativeLayout) View.inflate(
					shop.getContext(), R.layout.btn_coins_shop, null);

			btn.setLayoutParams(lp);

			((TextView) btn.findViewById(R.id.btn_label_left))
					.setText(getResources()
							.getString(R.string.coins_topup_btn_label_left,
									item.getCoinsCnt()));

			((TextView) btn.findViewById(R.id.btn_label_right))
					.setText(getResources().getString(
							R.string.coins_topup_btn_label_right,
							item.getCostAmountString()));

			String label = item.getDescription();
			((TextView) btn.findViewById(R.id.btn_comments)).setText(label);

			btn_box.addView(btn);
			// The price is stored on the button, so the listener reads it from the clicked view
			// rather than from the loop variable.
			btn.setTag(item);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CreditsCoinsPrice item = (CreditsCoinsPrice) v.getTag();
					// The wait dialog is keyed to BILLING_FINISHED, the message handleMessage
					// checks for a paid result.
					PCDialogs.wait(R.string.we_are_processing_your_payment,
							MainScreenMediator.BILLING_FINISHED);

					// billing stays null unless the billing type is GOOGLE_PLAY_INAPP. In that
					// case nothing is executed after the wait dialog opens.
					Billing billing = null;
					if (BillingManager.billingType == BillingManager.BillingType.GOOGLE_PLAY_INAPP) {
						billing = GooglePlayInappBilling.getInstance()
								.setCoinsPrice(item);
					}

					if (billing != null) {
						billing.execute();
					}
				}
			});
		}
		showBalance();
		addView(shop);
		GUIFactory.help(this);
	}

	private void update() {
		showBalance();
	}

	/**
	 * Formats the coin balance from ChatData into dialog_coins_balance; it reads the label from
	 * shop on each call.
	 */
	private void showBalance() {
		TextView txt = ((TextView) shop.findViewById(R.id.txt_coins));
		txt.setText(getResources().getString(
				R.string.dialog_coins_balance, ChatData
						.getInstance().getCredits()
						.getBalanceCoins()));
	}

	@Override
	public void handleMessage(Message msg) {
		// For each of these three credit messages, arg1 = 0 refreshes the balance and goes back; a
		// nonzero arg1 is ignored.
		if (msg.what == MainScreenMediator.CREDITS_BUY_POWERPLAYS_LOADED) {
			if (msg.arg1 == 0) {
				showBalance();
				TabNavigator.back(true);
			}
		} else if (msg.what == MainScreenMediator.CREDITS_BALANCE_POWERPLAYS_CHANGED) {
			if (msg.arg1 == 0) {
				showBalance();
				TabNavigator.back(true);
			}
		} else if (msg.what == MainScreenMediator.CREDITS_BALANCE_COINS_CHANGED) {
			if (msg.arg1 == 0) {
				showBalance();
				TabNavigator.back(true);
			}
		} else if (msg.what == MainScreenMediator.CREDITS_GET_ACL_LOADED) {
			// A loaded ACL only refreshes the balance, without leaving the screen.
			showBalance();
		} else if (msg.what == MainScreenMediator.BILLING_FINISHED) {
			// msg.obj must hold a non-null Boolean, or the cast or unboxing throws; false leaves
			// the screen open.
			boolean paid = (Boolean) msg.obj;
			if (paid) {
				TabNavigator.back(true);
			}
		}
	}

	// ============================================================================
	// custom header

	@Override
	public String getTitle() {
		return getResources().getString(R.string.coins_shop_title);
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
		// A NullPointerException while building the label leaves views null, so the header gets no
		// right content.
		View[] views = null;
		try {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		OutageTextView txt = new OutageTextView(getContext());
		txt.setLayoutParams(lp);

			// The power-play balance is shown as a plain number, next to the power icon set below.
			txt.setText(Long.toString(ChatData.getInstance().getCredits()
					.getBalancePowerplays()));

		txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_power, 0, 0, 0);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setTextColor(getResources().getColor(R.color.default_text));
		views = new View[]{ txt };

		} catch (NullPointerException e) {
		}
		return views;
	}

	@Override
	public View[] getLeftCustomContent() {
		return null;
	}

	@Override
	public void notifyRestored() {
		// Both restore and hide ask TabNavigator to update its root view.
		TabNavigator.updateRootView();
	}

	@Override
	public void notifyHide() {
		TabNavigator.updateRootView();
	}

	@Override
	public int getTopRipVisibility() {
		return VISIBLE;
	}
}
