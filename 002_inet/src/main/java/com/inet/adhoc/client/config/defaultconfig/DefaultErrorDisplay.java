/*
 * Shows errors with Swing. Without a throwable it uses a plain JOptionPane message box; otherwise
 * it uses JErrorDialog, passing the title only when it is non-null.
 */
package com.inet.adhoc.client.config.defaultconfig;

import com.inet.adhoc.client.config.ErrorDisplay;
import com.inet.viewer.JErrorDialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DefaultErrorDisplay implements ErrorDisplay {

	@Override
	public void showError(Component parent, String title, String message, Throwable t, int msgType) {
		// Only this branch uses msgType and message; a null message is shown as empty. The
		// throwable branches ignore both, and the text overload below ignores msgType.
		if (t == null) {
			JOptionPane.showMessageDialog(parent, new JLabel(message != null ? message : ""), title, msgType);
		} else if (title != null) {
			JErrorDialog.showError(parent, title, t);
		} else {
			JErrorDialog.showError(parent, t);
		}
	}

	@Override
	public void showError(Component parent, String title, String message, String details, int msgType) {
		if (title != null) {
			JErrorDialog.showError(parent, title, message, details);
		} else {
			JErrorDialog.showError(parent, message, details);
		}
	}

}
