/*
 * Text field that clicks a given button when Enter is pressed and, while max is positive, paints a
 * "current/max" counter in light gray italics at its right edge.
 */
package com.inet.designer.dialog.factur;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A {@link JTextField} with a counter for a maximum field amount and the current index.
 */
class CounterTextField extends JTextField
{
    private int current;

    private int max;

    public CounterTextField( final JButton button )
    {
        super();

        addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                button.doClick();
            }
        } );
    }

    @Override
    public void paint( Graphics g )
    {
        super.paint( g );

        if( max > 0 )
        {
            // Draws on a copy of the graphics so the font and color changes do not carry over to
            // later painting; the copy is disposed afterward.
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setFont( getFont().deriveFont( Font.ITALIC ) );
            g2.setColor( Color.lightGray );

            String text = current + "/" + max;
            FontMetrics fm = g2.getFontMetrics();
            int h = fm.getHeight();
            // The text ends 5 pixels from the right edge, with its baseline one line height plus 2
            // pixels from the top; for example, current 3 and max 12 show "3/12".
            g2.drawString( text, getWidth() - fm.stringWidth( text ) - 5, h + 2 );
            g2.dispose();
        }
    }

    void setCurrent( int current )
    {
        this.current = current;

        repaint();
    }

    /**
     * Unlike setCurrent, this does not repaint, so a new max shows on the next paint.
     */
    void setMax( int max )
    {
        this.max = max;
    }
}
