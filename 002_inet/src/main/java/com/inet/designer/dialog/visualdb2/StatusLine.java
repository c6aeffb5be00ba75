/*
 * Status bar with an icon at the left and a message beside it. showInfo and showWarning swap both
 * the icon and the text, and reset clears them.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.swing.IconCache;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status line of the database wizard.
 */
public class StatusLine extends JPanel
{

    private JLabel iconLabel;

    private JLabel textLabel;

    public StatusLine()
    {
        // The 5-pixel horizontal gap separates the icon from the text.
        super( new BorderLayout( 5, 0 ) );
        setupGUI();
    }

    private void setupGUI()
    {
        setName( "StatusLine" );

        // set border
        setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 4 ) );

        // create widgets
        iconLabel = new JLabel();
        textLabel = new JLabel( " " )
        {

            @Override
            public void setText( String s )
            {
                //make sure we never show an empty text or the line would disappear
                super.setText( s != null && s.length() != 0 ? s : " " );
            }
        };

        // add components
        add( iconLabel, BorderLayout.WEST );
        add( textLabel, BorderLayout.CENTER );

        // set label heights
        textLabel.setIcon( IconCache.getIcon( IconCache.ICON_EMPTY ) );
    }

    public void showInfo( String message )
    {
        iconLabel.setIcon( IconCache.getIcon( "info_14.png" ) );
        // A null or empty message is shown as a single space through textLabel's setText override.
        textLabel.setText( message );
    }

    public void showWarning( String message )
    {
        iconLabel.setIcon( IconCache.getIcon( "warning_14.png" ) );
        textLabel.setText( message );
    }

    public void reset()
    {
        // Sets an empty icon and a single space rather than clearing them, so the line keeps its
        // size.
        iconLabel.setIcon( IconCache.getIcon( IconCache.ICON_EMPTY ) );
        textLabel.setText( " " );
    }
}
