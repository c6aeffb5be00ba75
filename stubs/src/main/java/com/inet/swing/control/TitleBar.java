/*
 * Stand-in for the Swing library's title bar: a title, a description and an icon at the top of a dialog.
 */
package com.inet.swing.control;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar of a dialog: a bold title, a description below it and an icon on the right.
 */
public class TitleBar extends JPanel
{
    private final JLabel title = new JLabel();

    private final JLabel description = new JLabel();

    private final JLabel icon = new JLabel();

    /**
     * Creates an empty title bar.
     */
    public TitleBar()
    {
        super( new BorderLayout() );
        setBackground( UIManager.getColor( "TextField.background" ) );
        setBorder( BorderFactory.createEmptyBorder( 6, 10, 6, 10 ) );
        title.setFont( title.getFont().deriveFont( Font.BOLD ) );
        JPanel texts = new JPanel( new BorderLayout() );
        texts.setOpaque( false );
        texts.add( title, BorderLayout.NORTH );
        texts.add( description, BorderLayout.CENTER );
        add( texts, BorderLayout.CENTER );
        add( icon, BorderLayout.EAST );
    }

    /**
     * Sets the title.
     * @param text the title
     */
    public void setTitle( String text )
    {
        title.setText( text );
    }

    /**
     * Sets the description.
     * @param text the description
     */
    public void setDescription( String text )
    {
        description.setText( text );
    }

    /**
     * Sets the icon.
     * @param image the icon
     */
    public void setIcon( Icon image )
    {
        icon.setIcon( image );
    }
}
