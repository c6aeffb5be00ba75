/*
 * Stand-in for the Swing library's dialog title panel: a title, a description and an icon at the top of a dialog.
 */
package com.inet.swing;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title panel at the top of a dialog.
 */
public class InetTitlePanel extends JPanel
{
    /**
     * Creates the panel.
     * @param title the title
     * @param description the description
     * @param icon the icon, or null
     */
    public InetTitlePanel( String title, String description, Icon icon )
    {
        super( new BorderLayout( 10, 0 ) );
        setBackground( UIManager.getColor( "TextField.background" ) );
        setBorder( BorderFactory.createEmptyBorder( 8, 10, 8, 10 ) );
        JLabel titleLabel = new JLabel( title );
        titleLabel.setName( "InetTitlePanel.Title" );
        titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ) );
        JLabel descriptionLabel = new JLabel( description );
        descriptionLabel.setName( "InetTitlePanel.Description" );
        JPanel texts = new JPanel( new BorderLayout() );
        texts.setOpaque( false );
        texts.add( titleLabel, BorderLayout.NORTH );
        texts.add( descriptionLabel, BorderLayout.CENTER );
        add( texts, BorderLayout.CENTER );
        if( icon != null )
        {
            add( new JLabel( icon ), BorderLayout.EAST );
        }
    }
}
