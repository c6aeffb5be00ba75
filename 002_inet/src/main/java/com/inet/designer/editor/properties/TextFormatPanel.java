package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for how the content of the selected texts is interpreted.
 */
public class TextFormatPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public TextFormatPanel()
    {
        super( Messages.getMsg( "TextFormat.title" ) );
        addField( Messages.getMsg( "TextFormat.interpretation" ), "TextInterpretation", int.class );
    }

    @Override
    public String help()
    {
        return "P_TextFormat";
    }
}
