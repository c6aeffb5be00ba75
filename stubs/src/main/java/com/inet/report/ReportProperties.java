/*
 * Stand-in for the report engine's the properties of a report.
 */
package com.inet.report;

/**
 * The properties of a report.
 */
public interface ReportProperties
{
}
