/*
 * Stand-in for the report engine's an element with which a reader sorts the report.
 */
package com.inet.report;

/**
 * An element with which a reader sorts the report.
 */
public class InteractiveSorting extends Element
{
}
