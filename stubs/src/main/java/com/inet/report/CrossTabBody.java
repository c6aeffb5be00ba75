/*
 * Stand-in for the report engine's the body of a cross table: keeps its cells.
 */
package com.inet.report;

/**
 * The body of a cross table: keeps its cells.
 */
public class CrossTabBody extends ReportComponent
{
}
