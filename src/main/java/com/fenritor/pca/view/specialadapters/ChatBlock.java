/*
 * A Vector of consecutive RoomMessages in which the first message decides the block's sender, its
 * type checks and its picture. Every accessor returns null, false or an empty string for an empty
 * block.
 */
package com.fenritor.pca.view.specialadapters;

import android.graphics.Bitmap;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.utils.SafeBitmapFactory;

import java.util.Vector;

public class ChatBlock extends Vector<RoomMessage> {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds only a user picture; the application icon is decoded again on each call.
	 */
	private Bitmap upic = null;

	public ChatBlock() {
		super();
	}

	public String toString() {
		return size() > 0 ? get(0).toString() : "";
	}

	public Bitmap getUpic() {
		Bitmap bitmap = null;

		// Any Throwable, for example from a missing profile, is logged and null is returned, so
		// callers must handle a null picture.
		if (upic != null)
			bitmap = upic;
		else {
			try {
				if (size() > 0) {
					int msgType = get(0).getMsgType();
					// system message types show the application icon instead of a user picture
					if (msgType == 3 || msgType == 4 || msgType == 6 || msgType == 7) {
						bitmap = SafeBitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.icon);
					} else {
						String uid = getAccId();
						upic = ChatData.getInstance().getProfileById(uid).getUpicImage(0);
						bitmap = upic;
					}
				}
			} catch (Throwable t) {
				PCAUtils.log(t);
			}
		}
		return bitmap;
	}

	public boolean isPrivateMessage() {
		// Type 8 marks a private block and type 3 marks a warning.
		return size() > 0 ? get(0).getMsgType() == 8 : false;
	}

	public String getAccId() {
		return size() > 0 ? get(0).getFromAccId() : null;
	}

	public boolean isFromRealUser() {
		return size() > 0 ? get(0).isFromRealUser() : false;
	}

	public boolean isWarning() {
		return size() > 0 ? get(0).getMsgType() == 3 : false;
	}
}
