package com.inet.help.swing;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Used to locate a result in an html document so that an according highlighter can be drawn in this position.
 *
 * @see HelpContentPanel#loadHtml(String, HighlightLocator)
 */
public interface HighlightLocator
{
    /**
     * Locates an area where text given by a highlighter should be inserted
     *
     * @param htmlDoc The (swing-)document displaying the html
     * @param textPane The pane displaying the document
     * @param viewPort Viewport in which the highlight should later be displayed
     * @return the area that should be highlighted
     */
    Rectangle locate( HTMLDocument htmlDoc, JTextPane textPane, JComponent viewPort );
}
