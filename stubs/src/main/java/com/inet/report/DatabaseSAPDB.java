/*
 * Stand-in for the report engine's the SAP DB database driver.
 */
package com.inet.report;

/**
 * The SAP DB database driver.
 */
public class DatabaseSAPDB extends Database
{
}
