/*
 * Stand-in for the report engine's the value format properties of an element.
 */
package com.inet.report;

/**
 * The value format properties of an element.
 */
public interface ValueProperties
{
}
