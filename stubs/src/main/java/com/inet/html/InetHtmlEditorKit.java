/*
 * Stand-in for the HTML library's editor kit: Swing's HTML editor kit whose documents are InetHtmlDocuments.
 */
package com.inet.html;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor kit for HTML.
 */
public class InetHtmlEditorKit extends HTMLEditorKit
{
    /**
     * {@inheritDoc} The document is an {@link InetHtmlDocument} with a copy of the kit's style sheet.
     */
    @Override
    public Document createDefaultDocument()
    {
        StyleSheet styles = new StyleSheet();
        styles.addStyleSheet( getStyleSheet() );
        InetHtmlDocument doc = new InetHtmlDocument( styles );
        doc.setParser( getParser() );
        doc.setAsynchronousLoadPriority( 4 );
        doc.setTokenThreshold( 100 );
        return doc;
    }
}
