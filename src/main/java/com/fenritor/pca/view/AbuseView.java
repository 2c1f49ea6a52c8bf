/*
 * Inflates the abuse layout and binds its nickname, email and comment fields, its category spinner
 * and its send button. The constructor then prefills the nickname from the profile found by accId.
 * Pressing send passes the field texts, the spinner's current item and accId to
 * NavigationController.abuseUser, then empties the three text fields. The spinner keeps its
 * selection.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.specialadapters.PCSpinnerAdapter;

public class AbuseView extends FrameLayout implements StackItem {

	private EditText nick = null, from = null, comment = null;
	private Spinner category = null;
	private String accId = null;

	private OnClickListener sender = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (nick != null) {
				NavigationController.abuseUser(nick.getText().toString(), accId, 
						from.getText().toString(), category.getSelectedItem().toString(), comment.getText().toString());
				nick.setText("");
				from.setText("");
				comment.setText("");
			}
		}
	};

	public AbuseView(Context context, String accId) {
		super(context);
		this.accId = accId;
		init();
		
		// This must run after init, because nick is only bound there. A null anywhere in the
		// lookup chain is swallowed, and the field then stays as the layout defines it.
		try {
			nick.setText(ChatData.getInstance().getProfileById(accId).getNick());
		} catch (NullPointerException e){}
		
	}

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

		addView(View.inflate(getContext(), R.layout.abuse, null));

		nick = (EditText)findViewById(R.id.nickname);

		from = (EditText)findViewById(R.id.email);

		comment = (EditText)findViewById(R.id.comment);

		category = (Spinner) findViewById(R.id.category);
		String[] categories = getResources().getStringArray(R.array.abusive_cats);
		category.setAdapter(new PCSpinnerAdapter(this.getContext(),categories));

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(sender);
	}

	@Override
	public void notifyRestored() {
	}

	@Override
	public void notifyHide() {
	}

}
