/*
 * Compares the server's view of the user's outgoing dialog requests with the one held in ChatData.
 * It keeps the newest request by timeAdded, collects accounts whose status is STATUS_REJECTED, and
 * may emit dialogRequestFinished before the closing dialogRequestOutLoaded event, which is always
 * added.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.DialogRequestOut;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class MulticallGetDialogRequestsStatusParser extends BaseImplementation {

	public Object parse(JSONObject section) {
		super.parse(section);
		Vector<Object[]> v = new Vector<>();
		DialogRequestOut req = ChatData.getInstance().getDialogRequestsOut();
		DialogRequestOut dialogsOut = new DialogRequestOut();
		List<String> rejectedRequestAccs = new ArrayList<>();
		if(error==0){
			JSONObject jo_data = null;
			try{
				jo_data = (JSONObject)section.getJSONObject("data");
			}catch(Exception e){}
			try{
				if(jo_data!=null){
					for(Iterator<String> it=jo_data.keys(); it.hasNext(); ){
						String s_accId = it.next();
						JSONObject jo_request = jo_data.getJSONObject(s_accId);
						long l_timeAdded = DataParser.getLong(jo_request, "timeAdded");
						String s_status = DataParser.getString(jo_request, "status");
						// Strictly greater wins, so ties keep the first entry seen: times 100,
						// 250, 250 in key order leave the first 250 entry, given the fresh holder
						// starts lower.
						if(dialogsOut.getTimeAdded()<l_timeAdded){
							dialogsOut = new DialogRequestOut();
							dialogsOut.setToAccId(s_accId);
							dialogsOut.setStatus(s_status);
							dialogsOut.setTimeAdded(l_timeAdded);
						}
						if(DialogRequestOut.STATUS_REJECTED.equals(s_status)){
							rejectedRequestAccs.add(s_accId);
						}
					}
					// The event is raised only if the newest request is not older than the stored
					// one, its status differs from the stored status, and it equals 2.
					if(req.getTimeAdded()<=dialogsOut.getTimeAdded()){
						if(req.getStatus()!=dialogsOut.getStatus()){
							if(dialogsOut.getStatus()==2){
								v.addElement(new Object[]{ "dialogRequestFinished", new MyDialog.Status(false, dialogsOut.getToAccId()), exceptionObj });
							}
						}
					}
				}
				// The stored request is replaced under the same age test; with no data the fresh
				// holder is what gets compared.
				if(req.getTimeAdded()<=dialogsOut.getTimeAdded()){
					ChatData.getInstance().setDialogRequestsOut(dialogsOut);
				}
				// Runs after every successful read, passing an empty list when no entry was
				// rejected.
				ChatData.getInstance().setAccsThatRejectedMyRequest(rejectedRequestAccs);
			}catch(Exception e){
				PCAUtils.log(e);
			}
		}
		v.addElement(new Object[]{ "dialogRequestOutLoaded", null, exceptionObj });
		return v;
	}
}
