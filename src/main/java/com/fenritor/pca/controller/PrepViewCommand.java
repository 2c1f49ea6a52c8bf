/*
 * Rebuilds the view side of the PureMVC facade. For each mediator name it removes the old entry
 * before registering a mediator, so a repeated startup does not stack duplicates. It then clears
 * the picture cache of the shared image downloader.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.billing.inapp.util.VerifiedPurchaseManager;
import com.fenritor.pca.http.ConnectionClass;
import com.fenritor.pca.mediator.AppInitDataMediator;
import com.fenritor.pca.mediator.GeneralMessageProcessorMediator;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.mediator.RoomlistMediator;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PrepViewCommand extends SimpleCommand implements ICommand {

	@Override
	public void execute(INotification notification) {
		facade.removeMediator("mainScreenMediator");
		facade.registerMediator(new MainScreenMediator());
		
		facade.removeMediator("generalMessageProcessorMediator");
		facade.registerMediator(new GeneralMessageProcessorMediator());
		
		facade.removeMediator("appInitDataMediator");
		facade.registerMediator(new AppInitDataMediator());
		
		facade.removeMediator("roomListMediator");
		// The room list mediator comes from getInstance rather than being constructed here like
		// the others.
		facade.registerMediator(RoomlistMediator.getInstance());
		
		facade.removeMediator("verifiedPurchaseManager");
		facade.registerMediator(new VerifiedPurchaseManager());
		
		ConnectionClass.getInstance().getImageDownloader().clearPictureCache();
	}

}
