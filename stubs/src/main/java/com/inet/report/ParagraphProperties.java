/*
 * Stand-in for the report engine's the properties of a paragraph.
 */
package com.inet.report;

/**
 * The properties of a paragraph.
 */
public interface ParagraphProperties
{
}
