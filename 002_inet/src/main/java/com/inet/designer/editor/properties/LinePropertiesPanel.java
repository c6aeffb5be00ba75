package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the style and width of the selected lines.
 */
public class LinePropertiesPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public LinePropertiesPanel()
    {
        super( Messages.getMsg( "LineProperties.title" ) );
        // Each field is read with its get method and written with its set method taking an int,
        // e.g. setLineWidth(int), on every selected line.
        addField( Messages.getMsg( "LineProperties.style" ), "LineStyle", int.class );
        addField( Messages.getMsg( "LineProperties.width" ), "LineWidth", int.class );
    }

    @Override
    public String help()
    {
        return "P_Line";
    }
}
