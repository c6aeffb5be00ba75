/*
 * Stand-in for the Swing library's title line: a bold title followed by a horizontal line, above a group of inputs.
 */
package com.inet.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A title with a line to its right.
 */
public class InetTitleLine extends JComponent
{
    private static final int GAP = 5;

    private String text;

    /**
     * Creates a title line.
     * @param text the title, or null
     */
    public InetTitleLine( String text )
    {
        this( text, 0 );
    }

    /**
     * Creates a title line with a larger font.
     * @param text the title, or null
     * @param fontSizeIncrease the points added to the default font size
     */
    public InetTitleLine( String text, int fontSizeIncrease )
    {
        this.text = text;
        Font font = UIManager.getFont( "Label.font" );
        if( font != null )
        {
            setFont( font.deriveFont( Font.BOLD, font.getSize2D() + fontSizeIncrease ) );
        }
        setForeground( UIManager.getColor( "Label.foreground" ) );
    }

    /**
     * Returns the title.
     * @return the title
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the title.
     * @param text the title
     */
    public void setText( String text )
    {
        this.text = text;
        revalidate();
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize()
    {
        if( isPreferredSizeSet() )
        {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics( getFont() );
        Insets in = getInsets();
        int width = text == null ? 0 : fm.stringWidth( text ) + GAP;
        return new Dimension( width + 20 + in.left + in.right, fm.getHeight() + in.top + in.bottom );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        Insets in = getInsets();
        FontMetrics fm = g.getFontMetrics( getFont() );
        int x = in.left;
        int baseline = in.top + fm.getAscent();
        if( text != null && !text.isEmpty() )
        {
            g.setFont( getFont() );
            g.setColor( getForeground() );
            g.drawString( text, x, baseline );
            x += fm.stringWidth( text ) + GAP;
        }
        Color line = UIManager.getColor( "Separator.foreground" );
        g.setColor( line != null ? line : Color.GRAY );
        int y = in.top + fm.getHeight() / 2;
        g.drawLine( x, y, getWidth() - in.right - 1, y );
    }
}
