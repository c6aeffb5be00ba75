/*
 * Stand-in for the report engine's format of a grid line of a cross table.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * The format of a grid line of a cross table.
 */
public class CrossTabGridLineFormat implements Serializable
{
    /** The line style, 0 none, 1 single, 2 double, 3 dashed, 4 dotted. */
    public int style = 1;

    /** The width in twips. */
    public int width = 15;

    /** The color. */
    public int color;
}
