/*
 * Command whose execute does nothing, so dispatching any notification to it has no effect.
 */
package com.fenritor.pca.controller;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PrepModelCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
	}
}
