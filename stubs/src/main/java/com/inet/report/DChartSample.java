/*
 * Stand-in for the report engine's sample data of the chart preview.
 */
package com.inet.report;

/**
 * Sample data of the chart preview.
 */
public class DChartSample
{
}
