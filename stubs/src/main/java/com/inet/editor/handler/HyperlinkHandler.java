/*
 * Stand-in for the HTML editor's hyperlink handler: gets the hyperlink events of an editor before the editor's own
 * handling.
 */
package com.inet.editor.handler;

import javax.swing.event.HyperlinkEvent;

/**
 * Handles the hyperlink events of a {@link com.inet.editor.BaseEditor}. A method that returns true has handled the
 * event; else the editor handles it.
 */
public interface HyperlinkHandler
{
    /**
     * A link was clicked.
     * @param event the event
     * @return true if handled
     */
    public boolean processActivated( HyperlinkEvent event );

    /**
     * The mouse entered a link.
     * @param event the event
     * @return true if handled
     */
    public boolean processEntered( HyperlinkEvent event );

    /**
     * The mouse left a link.
     * @param event the event
     * @return true if handled
     */
    public boolean processExited( HyperlinkEvent event );
}
