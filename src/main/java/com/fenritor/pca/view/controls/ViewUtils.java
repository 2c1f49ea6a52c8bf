/*
 * Formatting helpers for message times, plus a synchronized counter. formatMessageTime measures
 * the age of a message against the server time held by ChatData and picks a relative phrase,
 * falling back to formatDate once the message is a day old or more.
 */
package com.fenritor.pca.view.controls;

import android.content.res.Resources;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ViewUtils {			
	public static String formatMessageTime(long time) {
		long ct = ChatData.getInstance().getServerTime();
		// Times are in seconds. A 150 s gap gives msg_mins with 2, 7200 s gives msg_hours with 2,
		// and 86400 s gives a date. A time ahead of the server falls under "now".
		int dt = (int)(ct - time);
		Resources res = MainActivity.getInstance().getResources();
		if(dt < 60)
			return res.getString(R.string.msg_now);
		if(dt < 3600)
			return res.getString(R.string.msg_mins, dt / 60);
		if(dt < 24 * 3600)
			return res.getString(R.string.msg_hours, dt / 3600);
		return formatDate(time, TimeZone.getDefault());
	}
	
	public static String formatDate(long date, TimeZone tz){
		 DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		 Date d = new Date(1000 * date);
		 df.setTimeZone(tz);
		 return df.format(d);
	}
	
	private static int iterator = 0;
	/**
	 * Returns 1, 2, 3 and so on; being synchronized, concurrent callers get distinct values.
	 */
	public synchronized static int ITERATOR() {
		return ++iterator;
	}
}
