/*
 * Stand-in for the report engine's a cell of the body of a cross table.
 */
package com.inet.report;

/**
 * A cell of the body of a cross table.
 */
public class CrossTabBodyCell extends ReportComponent
{
}
