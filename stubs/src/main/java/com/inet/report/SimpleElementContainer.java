/*
 * Stand-in for the report engine's a container of report elements to which elements can be added.
 */
package com.inet.report;

/**
 * A container of report elements to which elements can be added.
 */
public interface SimpleElementContainer
{
}
