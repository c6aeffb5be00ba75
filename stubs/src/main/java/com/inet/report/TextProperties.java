/*
 * Stand-in for the report engine's the text properties of an element.
 */
package com.inet.report;

/**
 * The text properties of an element.
 */
public interface TextProperties
{
}
