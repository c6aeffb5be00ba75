package com.inet.lib.swing;

import javax.swing.Icon;

/**
 * The title panel at the top of a dialog with a title, a description and an icon.
 */
public class InetTitlePanel extends com.inet.swing.InetTitlePanel
{
    /**
     * Creates the panel.
     *
     * @param title the title
     * @param description the description
     * @param icon the icon, or null
     */
    public InetTitlePanel( String title, String description, Icon icon )
    {
        // Adds nothing of its own; the layout comes from com.inet.swing.InetTitlePanel.
        super( title, description, icon );
    }
}
