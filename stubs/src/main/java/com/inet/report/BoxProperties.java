/*
 * Stand-in for the report engine's the properties of a box.
 */
package com.inet.report;

/**
 * The properties of a box.
 */
public interface BoxProperties
{
}
