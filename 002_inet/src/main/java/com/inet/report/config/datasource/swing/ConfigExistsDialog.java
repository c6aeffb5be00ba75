package com.inet.report.config.datasource.swing;

import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * This is a internal KISS implementation of a MessageBox.
 * This dialog will ask for overwrite, rename or ignore if a Table config already exists.
 * 
 *
 */
public class ConfigExistsDialog implements ActionListener {

	/**
	 * Construction builds and shows a modal box, so getResult and isRemembered are final once the
	 * constructor returns.
	 */
	private DialogTexts messages = DialogTexts.getInstance(Locale.getDefault());
	private Component parentComponent;
	private String configName;
	private JDialog dialog = null;
	private JButton ignoreButton;
	private JButton renameButton;
	private JButton overwriteButton;
	/**
	 * 0 is also the result when the window is closed through its frame, because only the buttons
	 * and Escape change it.
	 */
	private int result = 0; // ignore
	private boolean remembered = false;
	private JCheckBox rememberBox;
	private boolean showRememberOption;
	
	
	/**
	 * Constructor to build the dialog and show it.
	 * @param parentComponent the component whose window is the owner of the dialog
	 * @param configName the name of the already existing configuration
	 * @param showRememberOption whether the "remember decision" check box is shown
	 */
	public ConfigExistsDialog(Component parentComponent, String configName, boolean showRememberOption) {
		this.parentComponent = parentComponent;
		this.configName = configName;
		this.showRememberOption = showRememberOption;

		buildDialog();
	}
	
	/**
	 * Here we can see a realy ugly but usable way to build a message box.
	 */
	private void buildDialog() {
		// Only JDialog or JFrame ancestors get a dialog. Otherwise nothing is shown, and result
		// stays 0 with remembered false.
		Window window = SwingUtilities.getWindowAncestor(parentComponent);
		if (window instanceof JDialog) {
			dialog = new JDialog((JDialog) window);
		}
		if (window instanceof JFrame) {
			dialog = new JDialog((JFrame) window);
		}
		if (dialog == null) {
			return; // ERROR !!!
		}
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle(messages.getText("dsc.configAlreadyExistsTitle"));
		JPanel pane = (JPanel) dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		
		Border border=BorderFactory.createEmptyBorder(10,10,10,10);
		
		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBorder(border);

		JLabel label = new JLabel(messages.getText("dsc.configAlreadyExists", configName));
		messagePanel.add(label, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(LaF.getBorder(1, new Insets(10, 10, 10, 10)));
		// The box is always created so isSelected works when it is hidden. A hidden box stays
		// unselected.
		rememberBox = new JCheckBox(messages.getText("dsc.rememberDecision"));
		if (showRememberOption) {
			buttonPanel.add(rememberBox, BorderLayout.WEST);
		}
		
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		ignoreButton = new JButton(messages.getText("dsc.ignore"));
		ignoreButton.addActionListener(this);
		buttonPane.add(ignoreButton);
		renameButton = new JButton(messages.getText("dsc.rename"));
		renameButton.addActionListener(this);
		buttonPane.add(renameButton);
		overwriteButton = new JButton(messages.getText("dsc.overwrite"));
		overwriteButton.addActionListener(this);
		buttonPane.add(overwriteButton);
		buttonPanel.add(buttonPane, BorderLayout.EAST);
		
		pane.add(messagePanel, BorderLayout.CENTER);
		pane.add(buttonPanel, BorderLayout.SOUTH);

		InputMap inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = pane.getActionMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		// Escape counts as ignore but still records the remember choice.
		actionMap.put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				result = 0; // ignore
				remembered = rememberBox.isSelected();
				dialog.dispose();
			}
		});
		// Enter triggers rename.
		dialog.getRootPane().setDefaultButton(renameButton);
		dialog.pack();
		dialog.setLocationRelativeTo(parentComponent);
		// Blocks here until one of the buttons or Escape disposes the dialog.
		dialog.setVisible(true);
	}
	
	/**
	 * returns the result of this modal messagebox
	 * @return 0 for ignore, 1 for overwrite, 2 for rename
	 */
	public int getResult() {
		return result;
	}
	
	/**
	 * returns true if the remember feature was used
	 * @return whether the decision should be remembered
	 */
	public boolean isRemembered() {
		return remembered;
	}
	
	/**
	 * Result codes: 0 ignore, 1 overwrite, 2 rename.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(ignoreButton)) {
			result = 0; // ignore
		} else if (e.getSource().equals(overwriteButton)) {
			result = 1; // overwrite
		} else if (e.getSource().equals(renameButton)) {
			result = 2; // rename
		}
		remembered = rememberBox.isSelected();
		dialog.dispose();
	}

}
