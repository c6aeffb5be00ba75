/*
 * Stand-in for the report engine's a line or box of a report.
 */
package com.inet.report;

/**
 * A line or box of a report.
 */
public abstract class AbstractLineElement extends Element implements LineProperties
{
}
