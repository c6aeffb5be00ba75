/*
 * Stand-in for the HTML editor's text pane: a text pane for HTML.
 */
package com.inet.editor;

import javax.swing.JTextPane;
import javax.swing.text.StyledEditorKit;

import com.inet.html.InetHtmlEditorKit;

/**
 * A text pane with the HTML editor kit of the library.
 */
public class InetTextPane extends JTextPane
{
    /**
     * Creates the pane.
     */
    public InetTextPane()
    {
        setEditorKitForContentType( "text/html", new InetHtmlEditorKit() );
        setEditorKitForContentType( "text/plain", new StyledEditorKit() );
        setContentType( "text/html" );
    }
}
