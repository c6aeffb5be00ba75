/*
 * Stand-in for the report engine's the format of a grid line of a cross table.
 */
package com.inet.report;

/**
 * The format of a grid line of a cross table.
 */
public class CrossTabGridLineFormat
{
}
