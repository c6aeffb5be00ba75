/*
 * Stand-in for the report engine's interface of the properties of a box.
 */
package com.inet.report;

/**
 * The properties of a box.
 */
public interface BoxProperties
{
}
