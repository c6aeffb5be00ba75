/*
 * Stand-in for the report engine's an element that shows the value of a field.
 */
package com.inet.report;

/**
 * An element that shows the value of a field.
 */
public class FieldElement extends AbstractFontElement implements ValueProperties, TextProperties, TextInterpretationProperties, HyperlinkProperties
{
}
