/*
 * Stand-in for the report engine's a field inside a paragraph of a text element.
 */
package com.inet.report;

/**
 * A field inside a paragraph of a text element.
 */
public class FieldPart extends AbstractFontElement implements ValueProperties, HyperlinkProperties
{
}
