/*
 * Stand-in for the report engine's a group of a report.
 */
package com.inet.report;

/**
 * A group of a report.
 */
public class Group
{
}
