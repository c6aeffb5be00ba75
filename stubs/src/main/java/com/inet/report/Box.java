/*
 * Stand-in for the report engine's a box element of a report.
 */
package com.inet.report;

/**
 * A box element of a report.
 */
public class Box extends AbstractLineElement implements BoxProperties
{
}
