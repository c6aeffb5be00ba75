/*
 * Stand-in for the report engine's a chart element: keeps its settings; draws nothing.
 */
package com.inet.report;

/**
 * A chart element: keeps its settings; draws nothing.
 */
public class Chart2 extends Element
{
}
