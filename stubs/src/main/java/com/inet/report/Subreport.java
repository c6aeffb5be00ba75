/*
 * Stand-in for the report engine's a subreport element: keeps its own report.
 */
package com.inet.report;

/**
 * A subreport element: keeps its own report.
 */
public class Subreport extends Element implements SubreportProperties
{
}
