package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the name of the selected element, by which formulas and scripts refer to it.
 */
public class ElementNamePanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public ElementNamePanel()
    {
        super( Messages.getMsg( "ElementName.title" ) );
        // The name is the only field of this panel and is edited as a String.
        addField( Messages.getMsg( "ElementName.name" ), "Name", String.class );
    }

    @Override
    public String help()
    {
        return "P_ElementName";
    }
}
