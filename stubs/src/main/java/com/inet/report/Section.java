/*
 * Stand-in for the report engine's a section of a report area: keeps its elements.
 */
package com.inet.report;

/**
 * A section of a report area: keeps its elements.
 */
public class Section extends ReportComponent implements Region, SimpleElementContainer
{
}
