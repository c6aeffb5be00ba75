/*
 * Stand-in for the report engine's the summary information (title, author, ...) of a report.
 */
package com.inet.report;

/**
 * The summary information (title, author, ...) of a report.
 */
public class SummaryInfo
{
}
