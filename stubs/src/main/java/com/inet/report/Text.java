/*
 * Stand-in for the report engine's a text element: keeps its paragraphs.
 */
package com.inet.report;

/**
 * A text element: keeps its paragraphs.
 */
public class Text extends AbstractFontElement implements TextProperties, HyperlinkProperties
{
}
