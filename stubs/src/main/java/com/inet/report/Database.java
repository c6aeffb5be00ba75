/*
 * Stand-in for the report engine's the database driver of a data source.
 */
package com.inet.report;

/**
 * The database driver of a data source.
 */
public class Database
{
}
