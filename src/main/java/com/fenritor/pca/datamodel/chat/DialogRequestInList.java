/*
 * Caches the incoming dialog requests as an array that starts empty. The array is read through
 * checkDataIsActual, replaced through refreshValidTill, and pruned by sender account id.
 */
package com.fenritor.pca.datamodel.chat;

import java.util.ArrayList;
import java.util.List;

public class DialogRequestInList extends BaseClass {

	private DialogRequestIn[] dialogRequestIn;

	public DialogRequestInList() {
		dialogRequestIn = new DialogRequestIn[0];
		lifeTime = 20000L;
		maxLifeTime = 20000L;
	}

	public void setDialogRequestIn(DialogRequestIn[] pDialogRequestIn) {
		refreshValidTill();
		dialogRequestIn = pDialogRequestIn;
	}

	public DialogRequestIn[] getDialogRequestIn() {
		checkDataIsActual();
		return dialogRequestIn;
	}

	@Override
	public void sendServerRequest() {

	}

	/**
	 * Rebuilds the array without requests from pAccId and without null entries, and swaps it in
	 * only if something was dropped, e.g. [A, B, A] with A gives [B]; a null or empty pAccId does
	 * nothing, and refreshValidTill is not called.
	 */
	public void removeDialogRequestsInByAccId(String pAccId) {
		if (pAccId != null && !"".equals(pAccId)) {
			List<DialogRequestIn> dialogList = new ArrayList<DialogRequestIn>();
			for (DialogRequestIn dialog : dialogRequestIn) {
				if (dialog != null && !pAccId.equals(dialog.getFromAccId())) {
					dialogList.add(dialog);
				}
			}
			if (dialogList.size() < dialogRequestIn.length) {
				DialogRequestIn[] temp = new DialogRequestIn[dialogList.size()];
				int i = 0;
				for (DialogRequestIn dialog : dialogList) {
					temp[i++] = dialog;
				}
				dialogRequestIn = temp;
			}
		}
	}
}
