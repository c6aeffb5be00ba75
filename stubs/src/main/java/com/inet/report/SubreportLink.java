/*
 * Stand-in for the report engine's a link from a subreport to a field of the main report.
 */
package com.inet.report;

/**
 * A link from a subreport to a field of the main report.
 */
public class SubreportLink
{
}
