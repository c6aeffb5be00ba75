/*
 * Stand-in for the report engine's a line element of a report.
 */
package com.inet.report;

/**
 * A line element of a report.
 */
public class Line extends AbstractLineElement
{
}
