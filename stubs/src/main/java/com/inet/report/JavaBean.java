/*
 * Stand-in for the report engine's an element that shows a Java bean.
 */
package com.inet.report;

/**
 * An element that shows a Java bean.
 */
public class JavaBean extends Element
{
}
