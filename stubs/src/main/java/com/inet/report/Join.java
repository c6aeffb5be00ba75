/*
 * Stand-in for the report engine's a join of two tables.
 */
package com.inet.report;

/**
 * A join of two tables.
 */
public class Join
{
}
