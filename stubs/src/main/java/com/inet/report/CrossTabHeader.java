/*
 * Stand-in for the report engine's a row or column header of a cross table.
 */
package com.inet.report;

/**
 * A row or column header of a cross table.
 */
public class CrossTabHeader extends ReportComponent
{
}
