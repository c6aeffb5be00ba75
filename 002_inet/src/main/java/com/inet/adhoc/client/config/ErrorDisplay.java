/*
 * Contract for showing an error to the user, either from a Throwable or from message and details
 * text.
 */
package com.inet.adhoc.client.config;

import java.awt.Component;

public interface ErrorDisplay {

	void showError(Component parent, String title, String message, Throwable t, int msgType);

	void showError(Component parent, String title, String message, String details, int msgType);

}
