/*
 * Stand-in for the report engine's the font properties of an element.
 */
package com.inet.report;

/**
 * The font properties of an element.
 */
public interface FontProperties
{
}
