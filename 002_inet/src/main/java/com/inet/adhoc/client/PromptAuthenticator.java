/*
 * Authenticator that answers credential requests through a PasswordPromptPanel attached to a given
 * component. It also clears the default authenticator once that component's window is closed.
 */
package com.inet.adhoc.client;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.SwingUtilities;

class PromptAuthenticator extends Authenticator {

	private PasswordPromptPanel authPanel;

	final Component parentComponent;

	PromptAuthenticator(Component parentComponent) {
		authPanel = null;
		this.parentComponent = parentComponent;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// The first request only creates the panel and registers the close listener. It returns
		// the panel's initial empty credentials without showing a dialog; later requests show the
		// modal prompt with the requesting prompt text.
		if (authPanel == null) {
			Window window = SwingUtilities.getWindowAncestor(parentComponent);
			if (window != null) {
				window.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						setDefault(null);
					}
				});
			}

			authPanel = new PasswordPromptPanel(parentComponent);
			return authPanel.getPasswordAuthentication();
		} else {
			authPanel.promptForCredentials(getRequestingPrompt());
			return authPanel.getPasswordAuthentication();
		}
	}
}
