/*
 * Stand-in for the report engine's the order of groups by a summary.
 */
package com.inet.report;

/**
 * The order of groups by a summary.
 */
public class BySummaryOrder
{
}
