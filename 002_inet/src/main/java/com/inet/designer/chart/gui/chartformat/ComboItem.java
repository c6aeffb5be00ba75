package com.inet.designer.chart.gui.chartformat;

import javax.swing.JComboBox;

/*package*/class ComboItem
{
    /**
     * Label shown by the combo, through toString.
     */
    private String text;

    /**
     * Value behind the label; matching in findItem uses its equals method.
     */
    private Object item;

    /**
     * Create a new ComboItem
     * @param text the representation of the combo item
     * @param item the object for the represent
     */
    public ComboItem( String text, Object item )
    {
        this.text = text;
        this.item = item;
    }

    /**
     * Get the object
     * @return the item
     */
    public Object getItem()
    {
        return item;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return text;
    }

    /**
     * Get the item that represents <code>item</code>. If it can't be found 
     * then return null
     * @param combo the combobox
     * @param item the item to find
     * @return the item
     */
    public static ComboItem findItem( JComboBox combo, Object item )
    {
        for( int i = 0; i < combo.getItemCount(); i++ )
        {
            // Returns the first entry whose item equals the given value. Entries that are not
            // ComboItems are skipped, and null is returned when nothing matches.
            if( combo.getItemAt( i ) instanceof ComboItem && ( (ComboItem)combo.getItemAt( i ) ).getItem().equals( item ) )
                return (ComboItem)combo.getItemAt( i );
        }
        return null;
    }

}
