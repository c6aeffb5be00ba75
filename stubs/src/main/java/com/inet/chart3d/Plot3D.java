// Stand-in for the 3D chart renderer: keeps what the designer sets; renders nothing.
package com.inet.chart3d;

/**
 * A 3D plot of a data set.
 */
public class Plot3D
{
    /**
     * Creates a plot of a data set; the stand-in draws nothing, so the data is not kept.
     * @param dataset the data to show
     */
    public Plot3D( Object dataset )
    {
    }
}
