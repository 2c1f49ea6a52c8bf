/*
 * Static helpers that send navigation requests to the current tab's stack, fetched again from
 * MainActivity on each call, so every call acts on whichever tab is current at that moment. back
 * either leaves a dialog chat or pops one view. The notification variants navigate first and then
 * broadcast the given notification through ApplicationFacade.
 */
package com.fenritor.pca.view.controls;

import android.view.View;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.ChatView;
import com.fenritor.pca.view.scenefinder.SceneFinderView;

import org.puremvc.java.interfaces.INotification;

public class TabNavigator {
	private static StackLayout currentLayout(){
		return MainActivity.currentStack();
	}
		
	public static void openView(View view){
		currentLayout().addView(view);
	}

	/**
	 * Calls back(false) until it returns false, which happens once pop finds a single view left.
	 */
	public static void cleanTab(){
		while (back(false));
	}

	public static boolean back(boolean animate){
		return back(animate, true);
	}
	
	
	/**
	 * Returns true when a dialog was left or a view was popped, and false only when pop refused
	 * because one view remained.
	 */
	public static boolean back(boolean animate, boolean leaveDialogIfNeed){
		boolean result = true;
		if(currentLayout().isDialog() && leaveDialogIfNeed){
			ChatView cw = (ChatView)currentView();
			cw.leave(false);
		}else if (currentLayout().pop(animate) == null){
			result = false;
		}		
		return result;
	}
			
	public static void backToHome(boolean animate){
		// Pops views until the scene finder is reached; stops at a dialog and leaves it
		try {
			// The scene finder check runs before any pop, so calling this while the scene finder
			// is on top changes nothing. If a dialog chat becomes the top, the loop stops and
			// leaves it.
			do {
				if(currentView() instanceof SceneFinderView) {
					return;
				}
				currentLayout().pop(animate);
			} while(!currentLayout().isDialog());
			((ChatView)currentView()).leave(true);
		} catch (Throwable t) {
			PCAUtils.log(t);
		}
	}
	
	public static void backToHome(INotification notification){
		backToHome(true);
		ApplicationFacade.getInst().notifyObservers(notification);
	}
	
	public static View currentView(){
		return currentLayout().top();
	}
	
	public static boolean back(INotification notification){
		return back(notification, true);
	}
	
	/**
	 * The notification is sent even when nothing was popped.
	 */
	public static boolean back(INotification notification, boolean leaveDialogIfNeed){
		boolean result = back(true, leaveDialogIfNeed);
		ApplicationFacade.getInst().notifyObservers(notification);
		return result;
	}
	
	public static void updateRootView() {
		currentLayout().updateRootView();		
	}		
}
