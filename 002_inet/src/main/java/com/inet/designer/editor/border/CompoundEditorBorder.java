package com.inet.designer.editor.border;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.CompoundBorder;

/**
 * The border decorator for the Element Editor.
 *
 */
public class CompoundEditorBorder extends CompoundBorder
{
    /**
     * Creates a compound border without inner and outer border.
     */
    public CompoundEditorBorder()
    {
        super();
    }

    /**
     * @param outsideBorder the selection border
     * @param insideBorder the border that paints the element lines
     */
    public CompoundEditorBorder( SelectionHandleBorder outsideBorder, BaseBorder insideBorder )
    {
        super( outsideBorder, insideBorder );
    }

    /**
     * Returns the combined insets of the contained borders. The inside border contributes
     * its editor insets.
     * 
     * @param c The Element Editor instance.
     * @return An Insets object.
     */
    public Insets getCombinedInsets( Component c )
    {
        // Starts from zero, so a missing border adds nothing. A new object is returned on every
        // call, so the caller may change it.
        Insets i = new Insets( 0, 0, 0, 0 );
        if( outsideBorder != null )
        {
            Insets outsideInsets = outsideBorder.getBorderInsets( c );
            i.top += outsideInsets.top;
            i.left += outsideInsets.left;
            i.right += outsideInsets.right;
            i.bottom += outsideInsets.bottom;
        }
        if( insideBorder != null )
        {
            // The cast requires the inside border to be a BaseBorder. The two-argument constructor
            // guarantees this. The editor insets are used here, not the normal insets.
            Insets insideInsets = ( ( BaseBorder )insideBorder ).getEditorInsets( c );
            i.top += insideInsets.top;
            i.left += insideInsets.left;
            i.right += insideInsets.right;
            i.bottom += insideInsets.bottom;

        }
        return i;
    }

    /**
     * Returns the handle index at the given point, if any.  If the point is not on a handle,
     * then 8 is returned.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @return The handle index, or 8 if no handle exists.
     */
    public int getHandleIndex( int x, int y )
    {
        // Requires an outside border. After the no-argument constructor it is null, and this call
        // throws a NullPointerException.
        return ( ( SelectionHandleBorder )outsideBorder ).getHandleAt( x, y );
    }
}
