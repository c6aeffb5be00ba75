/*
 * Ties an editor item to a report field: the field's name is the default name, and commit renames
 * the field to any different pending name. A successful rename clears the pending name so the item
 * shows the field's new name.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.Field;
import com.inet.report.ReportException;

public abstract class FieldBackedItem extends AbstractEditorItem
{
    /**
     * Gets the backing field.
     *
     * @return the field backing up
     */
    public abstract Field getBackingField();

    /**
     * {@inheritDoc}
     */
    @Override
    protected String defaultName()
    {
        return getBackingField().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit()
    {
        try
        {
            // A null pending name also ends here, since getName then returns the default name.
            if( defaultName().equals( getName() ) )
            {
                return true;
            }
            if( !isEditable() )
            {
                return true; // nothing to commit
            }

            // rename
            if( getName() != null )
            {
                getBackingField().rename( getName() );
                setName( null );
            }
            return true;
        }
        catch( ReportException e )
        {
            // Clearing and then storing the field's current name drops the rejected name and fires
            // change events, so listeners show the name that stays.
            setName( null );
            setName( getName() );
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof FieldBackedItem )
        {
            FieldBackedItem fItem = (FieldBackedItem)obj;
            return getBackingField().equals( fItem.getBackingField() );
        }
        return false;
    }
}
