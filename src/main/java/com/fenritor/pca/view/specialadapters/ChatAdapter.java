/*
 * Groups a flat array of room messages into ChatBlocks held in the inherited data vector. Each
 * block holds one run of consecutive messages from the same user with the same message type.
 */
package com.fenritor.pca.view.specialadapters;

import com.fenritor.pca.datamodel.PCListAdapter;
import com.fenritor.pca.datamodel.chat.RoomMessage;

public class ChatAdapter extends PCListAdapter<ChatBlock> {

	private ChatBlock lastMessageArray() {
		return data.size() > 0 ? (ChatBlock) data.lastElement() : null;
	}

	private RoomMessage lastMessage() {
		ChatBlock lastMessageArray = lastMessageArray();
		if (lastMessageArray == null || lastMessageArray.size() == 0)
			return null;
		else
			return lastMessageArray.lastElement();
	}

	/**
	 * Clears the old blocks, skips null entries and returns the highest message id. For ids 4, 9,
	 * 7 it returns 9; a null or empty array returns 0.
	 */
	public synchronized long fillAdapter(RoomMessage[] array) {
		long maxId = 0;
		data.clear();
		if (array == null)
			return maxId;
		for (RoomMessage m : array)
			if (m != null) {
				add(m);
				if (m.getMsgId() > maxId)
					maxId = m.getMsgId();
			}
		return maxId;
	}

	// consecutive messages of the same user and type are grouped into one block
	private synchronized void add(RoomMessage value) {
		ChatBlock messageArray = lastMessageArray();
		RoomMessage lastMessage = lastMessage();
		// A new block starts when there is no block yet, the last block is empty, or the sender or
		// type differs. For example, A text, A text, B text makes two blocks.
		if (messageArray == null || lastMessage == null || !lastMessage.sameUser(value) || lastMessage.getMsgType() != value.getMsgType()) {
			messageArray = new ChatBlock();
			add(messageArray);
		}
		messageArray.add(value);
	}
}
