package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the number format of the selected field elements.
 */
public class NumberFormatPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public NumberFormatPanel()
    {
        super( Messages.getMsg( "NumberFormat.title" ) );
        // Each property is read with its get method and written with its set method taking an int,
        // e.g. getNDecimalPlaces and setNDecimalPlaces(int).
        addField( Messages.getMsg( "NumberFormat.type" ), "NumberFormatType", int.class );
        addField( Messages.getMsg( "NumberFormat.decimals" ), "NDecimalPlaces", int.class );
        addField( Messages.getMsg( "NumberFormat.rounding" ), "Rounding", int.class );
    }

    @Override
    public String help()
    {
        return "P_NumberFormat";
    }
}
