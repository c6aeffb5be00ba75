/*
 * Stand-in for the report engine's the properties of a line.
 */
package com.inet.report;

/**
 * The properties of a line.
 */
public interface LineProperties
{
}
