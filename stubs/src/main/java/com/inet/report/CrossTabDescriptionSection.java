/*
 * Stand-in for the report engine's the description section of a cross table.
 */
package com.inet.report;

/**
 * The description section of a cross table.
 */
public class CrossTabDescriptionSection extends ReportComponent
{
}
