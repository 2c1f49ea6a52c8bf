/*
 * Runs PrepViewCommand and then PrepModelCommand as one startup macro, so the mediators exist
 * before model preparation begins.
 */
package com.fenritor.pca.controller;

import org.puremvc.java.patterns.command.MacroCommand;

public class StartupCommand extends MacroCommand {
	@Override
	protected void initializeMacroCommand() {
		addSubCommand(PrepViewCommand::new);
		addSubCommand(PrepModelCommand::new);
	}
}
