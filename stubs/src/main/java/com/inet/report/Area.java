/*
 * Stand-in for the report engine's an area of a report (report header, page header, details, ...): keeps its sections.
 */
package com.inet.report;

/**
 * An area of a report (report header, page header, details, ...): keeps its sections.
 */
public class Area extends ReportComponent implements Region
{
}
