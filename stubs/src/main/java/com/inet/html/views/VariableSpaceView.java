/*
 * Stand-in for the HTML library's variable space view: a view of white space, e.g. a line break, that shows no text.
 */
package com.inet.html.views;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

import com.inet.html.InetHtmlFontFactory;

/**
 * A view of white space. It shows no text; its width is a number of spaces, or zero if it is fixed. A break
 * character forces a line break after it.
 */
public class VariableSpaceView extends ContentView
{
    private final int spaces;

    private boolean fixed;

    private boolean breakChar;

    /**
     * Creates the view.
     * @param elem the element
     * @param spaces the width in spaces while the view is not fixed
     * @param fontFactory the factory of the fonts, null for the one of the root view
     * @param painter the painter, null for a new {@link ContentPainter}
     */
    public VariableSpaceView( Element elem, int spaces, InetHtmlFontFactory fontFactory, ContentPainter painter )
    {
        super( elem, fontFactory, painter );
        this.spaces = spaces;
    }

    /**
     * Sets whether the width is fixed at zero.
     * @param fixed true for zero width
     */
    public void setFixed( boolean fixed )
    {
        this.fixed = fixed;
    }

    /**
     * Makes the view a break character that forces a line break.
     */
    public void setIsBreakChar()
    {
        this.breakChar = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getPreferredSpan( int axis )
    {
        if( axis == View.X_AXIS )
        {
            return fixed ? 0 : spaces * getContainerSpaceWidth();
        }
        if( getStartOffset() == getElement().getParentElement().getStartOffset() )
        {
            // the end of an empty paragraph is as high as a line of its font
            return getGlyphPainter().getHeight( this );
        }
        return super.getPreferredSpan( axis );
    }

    private float getContainerSpaceWidth()
    {
        return getContainer() != null ? getContainer().getFontMetrics( getFont() ).charWidth( ' ' ) : 4;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBreakWeight( int axis, float pos, float len )
    {
        if( breakChar && axis == View.X_AXIS )
        {
            return View.ForcedBreakWeight;
        }
        return super.getBreakWeight( axis, pos, len );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( Graphics g, Shape a )
    {
        // white space shows no text
    }
}
