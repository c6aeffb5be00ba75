/*
 * Stand-in for the report engine's a checker of report properties.
 */
package com.inet.report;

/**
 * A checker of report properties.
 */
public interface PropertiesChecker
{
}
