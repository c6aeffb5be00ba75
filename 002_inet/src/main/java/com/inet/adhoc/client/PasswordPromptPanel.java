/*
 * Swing panel that asks for a username and password in a modal dialog. promptForCredentials builds
 * a dialog owned by the parent component's window and blocks until the user submits or cancels.
 * getPasswordAuthentication then returns what was entered. installAuthenticator registers a
 * PromptAuthenticator as the JVM-wide default, and that authenticator drives this panel.
 */
package com.inet.adhoc.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.inet.adhoc.base.i18n.Messages;

public class PasswordPromptPanel extends JPanel {

	private JLabel usernameLabel;

	private JTextField usernameField;

	private JLabel passwordLabel;

	private JPasswordField passwordField;

	private JButton okButton;

	private JButton cancelButton;

	/**
	 * Result of the last prompt; null after cancel or close, and empty strings right after
	 * construction.
	 */
	private PasswordAuthentication credentials;

	private String requestingPrompt;

	private final Component parentComponent;

	private JLabel subtitleLabel;

	/**
	 * requestingPrompt is still null while buildLayout runs, so the subtitle is only meaningful
	 * once promptForCredentials sets it again.
	 */
	public PasswordPromptPanel(Component parentComponent) {
		super(new BorderLayout(5, 5));
		this.usernameLabel = new JLabel(Messages.getMessage("HttpAuth.username"));
		this.usernameField = new JTextField();
		this.passwordLabel = new JLabel(Messages.getMessage("HttpAuth.password"));
		this.passwordField = new JPasswordField();
		this.okButton = new JButton(Messages.getMessage("OK"));
		this.cancelButton = new JButton(Messages.getMessage("Cancel"));
		
		this.parentComponent = parentComponent;
		buildLayout();
		captureCredentials();
	}

	public void promptForCredentials(String prompt) {
		requestingPrompt = prompt;
		subtitleLabel.setText(Messages.getFormattedMessage("HttpAuth.subtitle", requestingPrompt));

		// Cleared first, so a dialog closed by Cancel or the window button leaves null rather than
		// the previous answer.
		this.credentials = null;
		final JDialog dialog;
		// JDialog accepts a Frame or a Dialog as owner, so the ancestor's type picks the
		// constructor; any other case falls back to an ownerless dialog.
		Window window = SwingUtilities.getWindowAncestor(parentComponent);
		if (window instanceof Frame) {
			dialog = new JDialog((Frame) window);
		} else if (window instanceof Dialog) {
			dialog = new JDialog((Dialog) window);
		} else {
			dialog = new JDialog();
		}
		// Modality makes setVisible(true) below block until dispose, so callers can read
		// credentials as soon as this method returns.
		dialog.setModal(true);
		dialog.setTitle(Messages.getMessage("HttpAuth.title"));
		dialog.setContentPane(this);
		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(window);

		ActionListener submitListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in either field or clicking OK captures both fields and closes
				// the dialog.
				credentials = new PasswordAuthentication(usernameField.getText(), passwordField.getPassword());
				dialog.dispose();
			}
		};
		usernameField.addActionListener(submitListener);
		passwordField.addActionListener(submitListener);
		okButton.addActionListener(submitListener);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		// A "login" system property pre-fills the username and moves focus to the password field.
		if (System.getProperty("login") != null) {
			usernameField.setText(System.getProperty("login"));
			passwordField.requestFocus();
		} else
			usernameField.requestFocus();
		
		dialog.setVisible(true);
	}

	/**
	 * Called from the constructor with the freshly created, empty fields, so before any prompt the
	 * result is an empty username and an empty password, not null.
	 */
	private void captureCredentials() {
		credentials = new PasswordAuthentication(usernameField.getText(), passwordField.getPassword());
	}

	/**
	 * Layout has three parts: subtitle plus icon on top, a two-column grid (labels with weight 0,
	 * fields stretching horizontally with weight 1), and right-aligned OK/Cancel buttons at the
	 * bottom.
	 */
	private void buildLayout() {
		JPanel northPanel = new JPanel(new BorderLayout(10, 10));
		subtitleLabel = new JLabel(Messages.getFormattedMessage("HttpAuth.subtitle", requestingPrompt));
		northPanel.add(subtitleLabel, BorderLayout.CENTER);
		northPanel.add(new JLabel(ClientIcons.loadIcon("permission_32.png")), BorderLayout.EAST);
		northPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.add(usernameLabel, new GridBagConstraints(0, 0,
																												1, 1, 0, 1, GridBagConstraints.WEST,
																												GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0,
																												0));
		centerPanel.add(passwordLabel, new GridBagConstraints(0, 1,
																												1, 1, 0, 1, GridBagConstraints.WEST,
																												GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0,
																												0));
		centerPanel.add(usernameField, new GridBagConstraints(1, 0,
																												 1, 1, 1, 1, GridBagConstraints.WEST,
																												 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10),
																												 0, 0));
		centerPanel.add(passwordField, new GridBagConstraints(1, 1,
																												 1, 1, 1, 1, GridBagConstraints.WEST,
																												 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10),
																												 0, 0));

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		southPanel.add(okButton);
		southPanel.add(cancelButton);

		add(northPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);

		// Fixes the field width at 300 pixels and keeps the look-and-feel height.
		usernameField.setPreferredSize(new Dimension(300, usernameField.getPreferredSize().height));
		passwordField.setPreferredSize(new Dimension(300, passwordField.getPreferredSize().height));

		// Selecting all text on focus lets typing replace a pre-filled value.
		usernameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				usernameField.selectAll();
			}
		});
		passwordField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				passwordField.selectAll();
			}
		});
		setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return credentials;
	}

	/**
	 * Replaces the process-wide default Authenticator inside a privileged block.
	 */
	public static void installAuthenticator(final Component component) {
		AccessController.doPrivileged((PrivilegedAction<Void>)()->{
			Authenticator.setDefault(new PromptAuthenticator(component));
			return null;
			}
		);
	}
}
