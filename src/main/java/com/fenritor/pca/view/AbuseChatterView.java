/*
 * Builds a list-based form for reporting the user whose profile ID is passed in. The ListView gets
 * a header with explanatory text, adapter rows for the user's nick, a category choice and an
 * email, and footers for a multiline comment and the submit button. The constructor calls init,
 * and init calls createFields last, so lv exists before the adapter is attached. On submit, the
 * four values go to NavigationController.abuseUser together with accId, and every field is then
 * reset to null so the form can be reused.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.specialadapters.DefaultParamAdapter;
import com.fenritor.pca.view.specialadapters.PCMultilineTextPreference;
import com.fenritor.pca.view.specialadapters.PCPreference;
import com.fenritor.pca.view.specialadapters.PCStaticPreference;
import com.fenritor.pca.view.tmpgui.PCDecorator;

public class AbuseChatterView extends FrameLayout implements StackItem {

	private PCPreference nick = null, from = null;
	
	private PCMultilineTextPreference comment = null;
	private PCPreference category = null;
	
	private String accId = null;

	private OnClickListener sender = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// nick is only assigned inside createFields, so this check ignores any click that
			// arrives before the rows exist.
			if (nick != null) {
				NavigationController.abuseUser((String)nick.getValue(), accId, 
						(String) from.getValue(), (String) category.getValue(), (String) comment.getValue());
				// The nick row is cleared too, so a second submit without reopening the view sends
				// a null nick.
				nick.setValue(null);
				category.setValue(null);
				from.setValue(null);
				comment.setValue(null);
			}
		}
	};

	public AbuseChatterView(Context context, String accId) {
		super(context);
		this.accId = accId;
		init();
	}

	/**
	 * Created in init and used again by createFields to attach the adapter.
	 */
	private ListView lv = null;

	@Override
	public String getTitle() {
		return this.getClass().getSimpleName();
	}

	@Override
	public int getTopRipVisibility() {
		return View.VISIBLE;
	}

	private void init() {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(p);


		Context context = getContext();
				
		lv = new ListView(context);
		addView(lv);
		
		comment = new PCMultilineTextPreference(context, getResources().getString(R.string.pca_abuse_comments), "");
		// Header and footer views are added before setAdapter in createFields, which older
		// ListView versions require.
		lv.addFooterView(PCDecorator.surroundByListItem(comment));
		
		Button b = new Button(context);
		b.setText(R.string.pca_abuse_submit);
		b.setOnClickListener(sender);
		lv.addFooterView(PCDecorator.surroundByListItem(b));
		
		TextView tv = new TextView(context);		
		tv.setText(R.string.pca_abuse_text);
		lv.addHeaderView(PCDecorator.paddings(tv));
		
		createFields();
	}
	
	private void createFields() {
		Context context = getContext();
		DefaultParamAdapter adapter = new DefaultParamAdapter(context) ;
		
		String[] categories = getResources().getStringArray(R.array.pca_abuse_categories);
		
		nick = adapter.addParameter(
				new PCStaticPreference(getContext(), R.string.pca_abuse_user));
		// The nick row is read-only and filled from the profile looked up by accId.
		nick.setValue(ChatData.getInstance().getProfileById(accId).getNick());
		
		// The category row offers the entries of the abuse categories string array and starts with
		// no selection.
		category = adapter.addParameter(R.string.pca_abuse_category, categories, null);
		
		from = adapter.addParameter(R.string.pca_abuse_email, getMyEmail());
			
		lv.setAdapter(adapter);
	}

	private String getMyEmail() {
		return "";
	}

	@Override
	public void notifyRestored() {
	}

	@Override
	public void notifyHide() {
	}

}
