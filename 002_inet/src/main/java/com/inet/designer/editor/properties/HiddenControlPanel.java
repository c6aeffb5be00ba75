package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for how the selected picture is scaled.
 */
public class HiddenControlPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public HiddenControlPanel()
    {
        super( Messages.getMsg( "PictureProperties.title" ) );
        // The scaling option is edited as an int, one number per scaling mode.
        addField( Messages.getMsg( "PictureProperties.scaling" ), "ScalingOption", int.class );
    }

    @Override
    public String help()
    {
        return "P_Picture";
    }
}
