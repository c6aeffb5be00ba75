/*
 * Base for the check that runs when a name dialog is confirmed. The dialog stores its input and
 * itself here, then a subclass's compute returns an error text, or null when the input is
 * accepted. A non-null text appears as an error box over the dialog, and null closes the dialog if
 * it is showing.
 */
package com.inet.report.filechooser.manage;

import com.inet.guilib.AsyncCallback;
import com.inet.report.filechooser.i18n.Messages;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public abstract class InputValidator extends AsyncCallback<Object, Void> {

	private JDialog dialog;
	private Object value;

	public abstract String compute() throws Exception;

	public void showResult(String v) {
		if (v != null) {
			JOptionPane.showMessageDialog(dialog, v, Messages.get("gui.label.error"), JOptionPane.ERROR_MESSAGE);
		} else if (dialog != null && dialog.isShowing()) {
			dialog.dispose();
		}
	}

	@Override
	public void onFailure(Throwable t) {
		JOptionPane.showMessageDialog(dialog, t.getMessage(), Messages.get("gui.label.error"),
				JOptionPane.ERROR_MESSAGE);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	public JDialog getDialog() {
		return dialog;
	}

	@Override
	public void onSuccess(Object result) {
		// The cast holds because call returns the String from compute.
		showResult((String)result);
	}

	public Object call() throws Exception {
		return compute();
	}
}
