package com.inet.designer.dialog.visualdb2;

import com.inet.swing.IconCache;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple display area at the bottom of the Visual Database Linking Wizard dialog with an icon next to a short message
 * text.
 */
public class StatusLine extends JPanel {

    private JLabel iconLabel;
    private JLabel messageLabel;

    /**
     * Creates a new status line.
     */
    public StatusLine() {
        super(new BorderLayout(5, 0));
        setupGUI();
    }

    private void setupGUI() {
        setName("StatusLine");
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        iconLabel = new JLabel();
        // The single space keeps the label at text height, so the status line does not collapse
        // when there is no message.
        messageLabel = new JLabel(" ") {
            @Override
            public void setText(String text) {
                // null or empty text is shown as a single space
                super.setText(text == null || text.length() == 0 ? " " : text);
            }
        };

        add(iconLabel, BorderLayout.WEST);
        add(messageLabel, BorderLayout.CENTER);
        messageLabel.setIcon(IconCache.getIcon(IconCache.ICON_EMPTY));
    }

    /**
     * Displays an information text.
     *
     * @param info the information to show.
     */
    public void showInfo(String info) {
        // The icon and the text are replaced together, so the last show call decides both.
        iconLabel.setIcon(IconCache.getIcon("info_14.png"));
        messageLabel.setText(info);
    }

    /**
     * Displays a warning.
     *
     * @param warning the warning to show.
     */
    public void showWarning(String warning) {
        iconLabel.setIcon(IconCache.getIcon("warning_14.png"));
        messageLabel.setText(warning);
    }

    /**
     * Empties the status line.
     */
    public void reset() {
        iconLabel.setIcon(IconCache.getIcon(IconCache.ICON_EMPTY));
        // This leaves the same single space that null or empty text produces.
        messageLabel.setText(" ");
    }
}
