/*
 * Stand-in for the report engine's interactive sorting element: a control with which the reader sorts by a field.
 */
package com.inet.report;

/**
 * An element with which the reader of a report sorts it by a field.
 */
public class InteractiveSorting extends Element
{
    /**
     * Creates the element.
     */
    InteractiveSorting()
    {
        super( 72 );
    }
}
