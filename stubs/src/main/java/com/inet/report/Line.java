/*
 * Stand-in for the report engine's line element.
 */
package com.inet.report;

/**
 * A horizontal or vertical line.
 */
public class Line extends AbstractLineElement
{
    /**
     * Creates a line.
     */
    Line()
    {
        super( 37 );
    }
}
