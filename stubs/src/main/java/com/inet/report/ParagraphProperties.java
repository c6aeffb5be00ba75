/*
 * Stand-in for the report engine's interface of the properties of a paragraph.
 */
package com.inet.report;

/**
 * The properties of a paragraph: indents and line spacing.
 */
public interface ParagraphProperties
{
}
