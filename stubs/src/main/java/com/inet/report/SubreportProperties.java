/*
 * Stand-in for the report engine's the properties of a subreport.
 */
package com.inet.report;

/**
 * The properties of a subreport.
 */
public interface SubreportProperties
{
}
