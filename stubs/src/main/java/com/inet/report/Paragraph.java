/*
 * Stand-in for the report engine's a paragraph of a text element: keeps its text and field parts.
 */
package com.inet.report;

/**
 * A paragraph of a text element: keeps its text and field parts.
 */
public class Paragraph extends ReportComponent implements ParagraphProperties
{
}
