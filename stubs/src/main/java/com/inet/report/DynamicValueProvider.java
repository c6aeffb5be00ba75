/*
 * Stand-in for the report engine's interface of providers of the default values of a prompt.
 */
package com.inet.report;

/**
 * A provider that gives the default values of a prompt when the report runs.
 */
public interface DynamicValueProvider
{
}
