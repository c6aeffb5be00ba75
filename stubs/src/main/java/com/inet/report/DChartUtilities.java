/*
 * Stand-in for the report engine's helpers for charts.
 */
package com.inet.report;

/**
 * Helpers for charts.
 */
public class DChartUtilities
{
}
