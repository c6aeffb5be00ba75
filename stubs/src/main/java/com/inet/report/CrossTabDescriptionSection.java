/*
 * Stand-in for the report engine's description section of a cross table: the corner that holds free elements.
 */
package com.inet.report;

/**
 * The section at the top left corner of a cross table. It holds elements like a section.
 */
public class CrossTabDescriptionSection extends Section
{
    /**
     * Creates the section.
     */
    CrossTabDescriptionSection()
    {
        super( 2 );
    }

    /**
     * Whether an element belongs to this section.
     * @param element the element
     * @return true if it belongs here
     */
    public boolean contains( Element element )
    {
        return elements.contains( element );
    }
}
