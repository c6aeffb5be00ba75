/*
 * Stand-in for the HTML library's search highlighter: marks all occurrences of a search text in a text component.
 */
package com.inet.html.actions.search;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights the occurrences of a search text.
 */
public class DefaultSearchHighlighter
{
    private final JTextComponent component;

    private final Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter( new Color( 0xFFFF80 ) );

    private final List<Object> tags = new ArrayList<Object>();

    /**
     * Creates the highlighter.
     * @param component the text component
     */
    public DefaultSearchHighlighter( JTextComponent component )
    {
        this.component = component;
    }

    /**
     * Highlights all occurrences of a text, ignoring case.
     * @param text the search text
     */
    public void highlight( String text )
    {
        clearHighlights();
        Highlighter highlighter = component.getHighlighter();
        if( highlighter == null || text == null || text.isEmpty() )
        {
            return;
        }
        String content;
        try
        {
            content = component.getDocument().getText( 0, component.getDocument().getLength() ).toLowerCase();
        }
        catch( BadLocationException e )
        {
            return;
        }
        String needle = text.toLowerCase();
        for( int i = content.indexOf( needle ); i >= 0; i = content.indexOf( needle, i + needle.length() ) )
        {
            try
            {
                tags.add( highlighter.addHighlight( i, i + needle.length(), painter ) );
            }
            catch( BadLocationException e )
            {
                break;
            }
        }
    }

    /**
     * Removes the highlights of this highlighter.
     */
    public void clearHighlights()
    {
        Highlighter highlighter = component.getHighlighter();
        if( highlighter != null )
        {
            for( Object tag : tags )
            {
                highlighter.removeHighlight( tag );
            }
        }
        tags.clear();
    }
}
