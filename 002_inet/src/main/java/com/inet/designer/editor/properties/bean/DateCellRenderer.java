package com.inet.designer.editor.properties.bean;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for date bean properties: the date in the medium format of the locale.
 */
public class DateCellRenderer extends DefaultTableCellRenderer
{

    /**
     * One format for each renderer, in the default locale when it is created.
     */
    private final DateFormat format = DateFormat.getDateInstance( DateFormat.MEDIUM );

    @Override
    protected void setValue( Object value )
    {
        // Other values show their toString text, and null shows an empty cell.
        setText( value instanceof Date ? format.format( (Date)value ) : value == null ? "" : value.toString() );
    }
}
