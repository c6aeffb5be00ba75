package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for how the selected picture is scaled and grows.
 */
public class HiddenControlPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public HiddenControlPanel()
    {
        super( Messages.getMsg( "PictureProperties.title" ) );
        addField( Messages.getMsg( "PictureProperties.scaling" ), "ScalingOption", int.class );
        addField( Messages.getMsg( "PictureProperties.canGrow" ), "CanGrow", boolean.class );
    }

    @Override
    public String help()
    {
        return "P_Picture";
    }
}
