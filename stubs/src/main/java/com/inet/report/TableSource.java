/*
 * Stand-in for the report engine's a table, view or procedure of a data source.
 */
package com.inet.report;

/**
 * A table, view or procedure of a data source.
 */
public class TableSource
{
}
