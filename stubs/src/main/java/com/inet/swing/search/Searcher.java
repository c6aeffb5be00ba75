/*
 * Stand-in for the Swing library's component searcher: finds the components of a dialog whose text contains a
 * search term.
 */
package com.inet.swing.search;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import com.inet.swing.InetTitleLine;

/**
 * Searches the labels, buttons and title lines of a component tree for a text. Components whose class name or
 * component name is ignored are skipped with all their children.
 */
public class Searcher
{
    private final Set<String> ignored = new HashSet<String>();

    private String lastText;

    private Component lastMatch;

    /**
     * Ignores the components with a class name or component name.
     * @param match the class name or component name
     */
    public void addIgnoreMatch( String match )
    {
        ignored.add( match );
    }

    /**
     * Forgets the last match, e.g. after the components have changed.
     */
    public void update()
    {
        lastText = null;
        lastMatch = null;
    }

    /**
     * Finds the next component in a tree whose text contains the search text, ignoring case. Repeated calls with
     * the same text go on after the last match.
     * @param root the root of the tree
     * @param text the search text
     * @return the component, or null if none matches
     */
    public Component search( Container root, String text )
    {
        if( text == null || text.trim().isEmpty() )
        {
            return null;
        }
        String needle = text.trim().toLowerCase();
        Component[] after = { text.equals( lastText ) ? lastMatch : null };
        Component match = find( root, needle, after );
        if( match == null && after[0] == null && lastMatch != null && text.equals( lastText ) )
        {
            match = find( root, needle, new Component[1] );
        }
        lastText = text;
        lastMatch = match;
        return match;
    }

    private Component find( Component c, String needle, Component[] after )
    {
        if( ignored.contains( c.getClass().getName() ) || ( c.getName() != null && ignored.contains( c.getName() ) ) )
        {
            return null;
        }
        String t = c instanceof JLabel ? ( (JLabel)c ).getText()
                        : c instanceof AbstractButton ? ( (AbstractButton)c ).getText()
                        : c instanceof InetTitleLine ? ( (InetTitleLine)c ).getText() : null;
        if( t != null && t.toLowerCase().contains( needle ) )
        {
            if( after[0] == null )
            {
                return c;
            }
            if( after[0] == c )
            {
                after[0] = null;
            }
        }
        if( c instanceof Container )
        {
            for( Component child : ( (Container)c ).getComponents() )
            {
                Component found = find( child, needle, after );
                if( found != null )
                {
                    return found;
                }
            }
        }
        return null;
    }
}
