/*
 * Stand-in for the report engine's the list of row or column headers of a cross table.
 */
package com.inet.report;

/**
 * The list of row or column headers of a cross table.
 */
public class CrossTabHeaderList
{
}
