package com.inet.designer.dialog.factur;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.Nonnull;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 *  Small formular text field showing the count of selected nodes which using this field.
 */
class CountingTextField extends JTextField {

    /** Current selected node count */
    private int current;
    /** Total count of nodes using this text field */
    private int total;

    /**
     * Creates a new counting text field with a listener to hook up the given button as a button click
     * if the VK_ENTER key was entered into this text field.
     *
     * @param button the button which handles the field choice
     */
    public CountingTextField( @Nonnull final JButton button ) {
        // Pressing Enter in the field acts like clicking the given button.
        addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // if user click on "enter"
                // all actionlisteners belonging to the button will be fired.
                button.doClick();
            }
        } );
    }


    /**
     * {@inheritDoc}
     * <b>Note:</b> The current selected table row and the total count of nodes
     * will be shown in a small text label.
     */
    @Override
    public void paint( @Nonnull Graphics g ) {
        super.paint( g );

        // The counter is drawn only when total is positive.
        if( total > 0 ) {
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setFont( getFont().deriveFont( Font.ITALIC ) );
            g2.setColor( Color.lightGray );
            String text = current + "/" + total;
            FontMetrics fm = g2.getFontMetrics();
            int height = fm.getHeight();
            // Right aligned with a 5 pixel margin, one line height plus 2 below the top.
            g2.drawString( text, getWidth() - fm.stringWidth( text ) - 5, height + 2 );
            g2.dispose();
        }

    }

    /**
     * Set the current selected field
     *
     * @param current the current selected field
     */
    void setCurrent( int current ) {
        this.current = current;
        repaint();
    }

    /**
     * Set the count of used table fields
     * @param total the count of used table fields
     */
    void setTotal( int total ) {
        // No repaint here, unlike setCurrent; the new total shows at the next repaint.
        this.total = total;
    }
}
