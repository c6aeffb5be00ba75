/*
 * Stand-in for the report engine's the options of a cross table.
 */
package com.inet.report;

/**
 * The options of a cross table.
 */
public class CrossTabOptions
{
}
