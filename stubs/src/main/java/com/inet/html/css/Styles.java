/*
 * Stand-in for the HTML library's style sheet: a named list of CSS rules.
 */
package com.inet.html.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named list of CSS rules, each a selector with its declarations.
 */
public class Styles
{
    private final String name;

    private final List<String[]> rules = new ArrayList<String[]>();

    /**
     * Creates an empty style sheet.
     * @param name the name
     */
    public Styles( String name )
    {
        this.name = name;
    }

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Adds a rule.
     * @param selector the selector, e.g. "div.hr"
     * @param declarations the declarations, e.g. "margin-bottom:0px !important"
     */
    public void addRule( String selector, String declarations )
    {
        rules.add( new String[] { selector, declarations } );
    }

    /**
     * Returns the rules as pairs of selector and declarations.
     * @return the rules
     */
    public List<String[]> getRules()
    {
        return Collections.unmodifiableList( rules );
    }

    /**
     * Returns the rules as CSS text.
     * @return the text
     */
    @Override
    public String toString()
    {
        StringBuilder css = new StringBuilder();
        for( String[] rule : rules )
        {
            css.append( rule[0] ).append( " { " ).append( rule[1] ).append( " }\n" );
        }
        return css.toString();
    }
}
