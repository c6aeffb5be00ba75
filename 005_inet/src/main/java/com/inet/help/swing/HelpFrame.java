package com.inet.help.swing;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * The outer frame of the help system.
 */
public class HelpFrame extends JFrame {

    /**
     * Creates a new help frame showing content with the given panels.
     * 
     * @param navPanel the navigation panel.
     * @param contPanel the content panel.
     * @param helpToolBar the tool bar.
     * @param locale the locale for the frame title.
     */
    public HelpFrame(HelpNavigationPanel navPanel, HelpContentPanel contPanel, HelpToolBar helpToolBar, Locale locale) {

        super(HelpView.MESSAGES.getMsg(locale, "HelpActions.Help"));
        layoutFrame(navPanel, contPanel, helpToolBar);
    }

    private void layoutFrame(HelpNavigationPanel navPanel, HelpContentPanel contPanel, HelpToolBar helpToolBar) {

        setIconImage(HelpView.getFrameIcon());
        Rectangle gcBounds = getGraphicsConfiguration().getBounds();
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        // The frame is at most 1200 by 800 pixels and is reduced to the usable screen area, taking
        // taskbars into account.
        setSize(Math.min(1200, gcBounds.width - screenInsets.left - screenInsets.right), Math.min(800, gcBounds.height - screenInsets.top - screenInsets.bottom));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(navPanel);
        splitPane.setRightComponent(contPanel);
        // Gives the navigation tree a starting width of 275 pixels.
        splitPane.setDividerLocation(275);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(helpToolBar, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);
    }
}
