/*
 * Stand-in for the report engine's an element with font settings.
 */
package com.inet.report;

/**
 * An element with font settings.
 */
public abstract class AbstractFontElement extends Element implements FontProperties
{
}
