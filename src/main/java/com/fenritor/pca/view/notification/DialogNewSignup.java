/*
 * Shows a welcome notice whose body is the R.string.signup_powerplay_free HTML, with a single
 * accept button that hides it. Inline images in that HTML are looked up as drawable resources by
 * name and scaled to 1.2 times the text size measured from R.id.txt_msg.
 */
package com.fenritor.pca.view.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.utils.PCAUtils;

public class DialogNewSignup extends NotificationView {

	/**
	 * Holds the text size of R.id.txt_msg in pixels, as read in the constructor; imageGetter reads
	 * it.
	 */
	private float font_size = 1f;
	private float alfa = 1.2f;
	int errorCode;

	public DialogNewSignup(Context context, int error) {
		super(context, R.layout.dialog_webview_accept);
		errorCode = error;
		findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		setHeaderText("Welcome to Powerchat");

		TextView tv = (TextView) findViewById(R.id.txt_msg);
		// Must be read before the HTML is parsed, because imageGetter scales each image from this
		// value while fromHtml runs.
		font_size = tv.getTextSize();

		tv.setText(Html.fromHtml("<html><body>"
				+ getResources().getString(R.string.signup_powerplay_free)
				+ "</body></html>", imageGetter, null));

	}

	/**
	 * Instance field initializers run before the constructor body, so this getter already exists
	 * when the constructor passes it to fromHtml.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawableFromSource = null;
			PCAUtils.log("HTML 2Text", "" + source);
			try {
				// The img source is read as a drawable resource name. An unknown name gives id 0,
				// for which getDrawable throws NotFoundException; that is caught and null is
				// returned.
				Drawable d = getResources().getDrawable(getResources().getIdentifier("drawable/" + source, null, MainActivity.getInstance().getPackageName()));

				// Scales so the image height is 1.2 times the text size. Example: 30 px text and a
				// 50 px-tall drawable give alfa 0.72, so a 40×50 drawable gets bounds 28×36.
				alfa = (float) (font_size * 1.2 / d.getIntrinsicHeight());
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * alfa), (int) (d.getIntrinsicHeight() * alfa));
				drawableFromSource = d;
			}
			catch (Resources.NotFoundException ex) {
				PCAUtils.log(ex);
			}
			return drawableFromSource;
		}
	};

}
