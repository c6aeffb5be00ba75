/*
 * Stand-in for the report engine's driver of SAP DB databases.
 */
package com.inet.report;

/**
 * The SQL dialect of SAP DB databases.
 */
public class DatabaseSAPDB extends Database
{
}
