/*
 * Stand-in for the report engine's a piece of plain text inside a paragraph.
 */
package com.inet.report;

/**
 * A piece of plain text inside a paragraph.
 */
public class TextPart extends AbstractFontElement implements HyperlinkProperties
{
}
