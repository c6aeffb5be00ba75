package com.inet.designer.dialog.summary;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * Extension to JTextField width the ability to add a icon at the left side of
 * the input. The icon change depending on the enabled state of the field.
 *
 */
public class IconTextField extends JTextField
{

    private Icon leadingIcon = null;

    private Icon disabledIcon = null;

    /**
     * Default Constructor.
     */
    public IconTextField()
    {
        // 15 is the column count, which sets the preferred width, not a character limit.
        super( 15 );
    }

    /** {@inheritDoc} */
    @Override
    public Insets getInsets()
    {
        // The left inset is widened by the icon width plus the 5 pixel gap where the icon is
        // drawn, so text starts to the right of the icon. The space stays reserved while disabled,
        // even with no disabled icon.
        Insets inset = super.getInsets();
        if( leadingIcon != null )
        {
            inset.left += leadingIcon.getIconWidth() + 5;
        }
        return inset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        if( leadingIcon != null )
        {
            // Centres the icon vertically. For example, height 24 and icon height 16 give y = 12 -
            // 8 = 4; odd sizes round down.
            int y = getHeight() / 2 - leadingIcon.getIconHeight() / 2;
            if( isEnabled() )
            {
                leadingIcon.paintIcon( this, g, 5, y );
            }
            else
            {
                // With no disabled icon set, a disabled field shows no icon.
                if( disabledIcon != null )
                {
                    disabledIcon.paintIcon( this, g, 5, y );
                }
            }
        }
    }

    /**
     * @param icon for the text filed
     */
    public void setLeadingIcon( Icon icon )
    {
        this.leadingIcon = icon;
    }

    /**
     * @param icon to show if the text filed is disabled
     */
    public void setDisabledIcon( Icon icon )
    {
        this.disabledIcon = icon;
    }

}
