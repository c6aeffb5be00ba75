package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the rounded corners of the selected boxes; their border is on the Line page.
 */
public class BoxPropertiesPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public BoxPropertiesPanel()
    {
        super( Messages.getMsg( "BoxProperties.title" ) );
        // Width and height of the corner ellipse are separate int fields, so a corner can be
        // rounded more in one direction than the other.
        addField( Messages.getMsg( "BoxProperties.cornerWidth" ), "CornerEllipseWidth", int.class );
        addField( Messages.getMsg( "BoxProperties.cornerHeight" ), "CornerEllipseHeight", int.class );
    }

    @Override
    public String help()
    {
        return "P_Box";
    }
}
