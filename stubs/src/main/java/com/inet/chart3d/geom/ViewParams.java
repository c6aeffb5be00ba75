// Stand-in for the 3D chart renderer's geometry: keeps what the designer sets; renders nothing.
package com.inet.chart3d.geom;

import java.io.Serializable;

/**
 * The view angles of a 3D plot, each from 0 to 100.
 */
public class ViewParams implements Serializable
{
    private final int hView;

    private final int vView;

    /**
     * Creates view angles.
     * @param hView the horizontal angle, 0 to 100
     * @param vView the vertical angle, 0 to 100
     */
    private ViewParams( int hView, int vView )
    {
        this.hView = hView;
        this.vView = vView;
    }

    /**
     * Returns the default view angles: 70 horizontal, 30 vertical.
     * @return new view angles
     */
    public static ViewParams createDefault()
    {
        return new ViewParams( 70, 30 );
    }

    /**
     * Returns the horizontal angle.
     * @return 0 to 100
     */
    public int getHView()
    {
        return hView;
    }

    /**
     * Returns the vertical angle.
     * @return 0 to 100
     */
    public int getVView()
    {
        return vView;
    }
}
