/*
 * Stand-in for the Factur-X renderer's profile levels: the profiles of the Factur-X standard from
 * the smallest to the largest data set.
 */
package com.inet.report.renderer.factur.model;

/**
 * A profile of the Factur-X standard.
 */
public enum ProfileLevel
{
    /** Profile MINIMUM. */
    MINIMUM( 1 ),
    /** Profile BASIC WL. */
    BASIC_WL( 2 ),
    /** Profile BASIC. */
    BASIC( 3 ),
    /** Profile EN 16931. */
    EN16931( 4 ),
    /** Profile EXTENDED. */
    EXTENDED( 5 );

    /** The number of the profile; a larger number holds more data. */
    public final int level;

    ProfileLevel( int level )
    {
        this.level = level;
    }
}
