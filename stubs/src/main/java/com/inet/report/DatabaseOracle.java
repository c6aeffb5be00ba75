/*
 * Stand-in for the report engine's the Oracle database driver.
 */
package com.inet.report;

/**
 * The Oracle database driver.
 */
public class DatabaseOracle extends Database
{
}
