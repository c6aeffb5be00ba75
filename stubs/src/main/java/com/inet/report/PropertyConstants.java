/*
 * Stand-in for the report engine's the property constants of report elements.
 */
package com.inet.report;

/**
 * The property constants of report elements.
 */
public class PropertyConstants
{
}
