/*
 * Caches one outgoing dialog request, not a list, starting with a blank DialogRequestOut so
 * getDialogRequestOut returns non-null until a caller sets null.
 */
package com.fenritor.pca.datamodel.chat;

public class DialogRequestOutList extends BaseClass {

	private DialogRequestOut dialogRequestOut;

	
	public DialogRequestOutList() {
		dialogRequestOut = new DialogRequestOut();
		lifeTime = 20000L;
		maxLifeTime = 20000L;
	}

	public void setDialogRequestOut(DialogRequestOut pDialogRequestOut) {
		refreshValidTill();
		dialogRequestOut = pDialogRequestOut;
	}

	public DialogRequestOut getDialogRequestOut() {
		checkDataIsActual();
		return dialogRequestOut;
	}

	@Override
	public void sendServerRequest() {
		
	}

	/**
	 * Marks the request as awaiting only when pResponse equals its target account id; a null or
	 * empty pResponse is ignored.
	 */
	public void setDialogRequestSend(String pResponse) {
		if (pResponse != null && !"".equals(pResponse)) {
			if (dialogRequestOut != null && pResponse.equals(dialogRequestOut.getToAccId())) {
				dialogRequestOut.setStatus(DialogRequestOut.STATUS_AWAITING);
			}
		}
	}

	/**
	 * Resets to a blank request, with target "" and status 0, instead of null; neither this method
	 * nor setDialogRequestSend calls refreshValidTill.
	 */
	public void removeDialogRequest(String pAccId) {
		if (pAccId != null && !"".equals(pAccId)) {
			if (pAccId.equals(dialogRequestOut.getToAccId())) {
				dialogRequestOut = new DialogRequestOut();
			}
		}
	}

	
}
