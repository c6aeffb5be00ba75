/*
 * Stand-in for the report engine's the tables, joins and data sources of a report.
 */
package com.inet.report;

/**
 * The tables, joins and data sources of a report.
 */
public class DatabaseTables
{
}
