/*
 * Stand-in for the report engine's field element: an element that shows the value of a field; renders nothing.
 */
package com.inet.report;

/**
 * An element that shows the value of a field.
 */
public class FieldElement extends AbstractValueElement implements TextProperties, TextInterpretationProperties
{
    /**
     * Creates a field element.
     */
    FieldElement()
    {
        super( 36 );
    }
}
