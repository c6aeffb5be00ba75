package com.inet.lib.swing;

import javax.swing.border.Border;

/**
 * Look and feel constants and factories of the dialogs.
 */
public class LaF
{
    private LaF()
    {
        // static helpers only
    }

    /**
     * Returns a border of a type with the default margin.
     *
     * @param type 1 a separator line above with a margin, 2 a line around, 9 a line below, 10 a line on the right
     * @return the border
     */
    public static Border getBorder( int type )
    {
        // The type is passed on unchanged, so com.inet.swing.LaF defines what each number means.
        return com.inet.swing.LaF.getBorder( type );
    }
}
