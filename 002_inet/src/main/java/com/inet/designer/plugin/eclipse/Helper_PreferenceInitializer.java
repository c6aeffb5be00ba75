/*
 * Embeds the designer's options panel in an AWT frame given by the host and maps the preference
 * page's OK and Cancel onto the panel's dialog controller. createContents sets the panel up and
 * adds it to the frame.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.dialog.DialogUtils;
import com.inet.swing.DialogController;
import com.inet.swing.DialogFactory;

import java.awt.Frame;

public class Helper_PreferenceInitializer {

	private DialogUtils optionsPanel = new DialogUtils(false);
	private DialogController optionsController = DialogFactory.createController(optionsPanel);

	public void createContents(Frame parent) {
		DialogUtils.setUp(optionsPanel);
		parent.setBackground(optionsPanel.getPanel().getBackground());
		parent.add(optionsPanel.getPanel());
	}

	public void init() {

	}

	public boolean performOk() {
		// Changes are applied through the controller and true is returned; performCancel returns
		// false after cancelling.
		optionsController.ok();
		return true;
	}

	public boolean performCancel() {
		optionsController.cancel();
		return false;
	}

}
