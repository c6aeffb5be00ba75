/*
 * Stand-in for the report engine's a cross table element: keeps its rows, columns and summaries.
 */
package com.inet.report;

/**
 * A cross table element: keeps its rows, columns and summaries.
 */
public class CrossTab extends Element
{
}
