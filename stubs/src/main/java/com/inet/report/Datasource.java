/*
 * Stand-in for the report engine's a data source of a report: keeps its settings and tables.
 */
package com.inet.report;

/**
 * A data source of a report: keeps its settings and tables.
 */
public class Datasource
{
}
