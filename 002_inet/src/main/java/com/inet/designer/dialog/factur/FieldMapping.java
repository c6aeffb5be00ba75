package com.inet.designer.dialog.factur;

import com.inet.designer.DesignerFrame;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This a bean holding a {@link Field} to map with an invoice element.
 */
class FieldMapping
{

    private static final Logger LOG = LogManager.getLogger( "FacturX" );

    private Field field;

    /**
     * Copy a field reference for the factur mapping and register the field to the factur-x settings.
     * 
     * @param fieldRef can be <code>null</code>
     * @param newNode the node of the new mapping, not used
     */
    FieldMapping( @Nullable FieldMapping fieldRef, @Nullable FacturTreeNode newNode )
    {
        // check if old field exists.
        if( fieldRef == null || fieldRef.getField() == null )
        {
            field = null;
            return;
        }
        Field oldField = fieldRef.getField();

        try
        {
            // A ReportException can only come from this lookup, so in that case the error is
            // logged and field stays null.
            HashMap<String, Field> fields =
                DesignerFrame.getCurrentDocument().getEngine().getFacturXSettings().getFields();
            // The same Field instance is shared with the source. It is put under its name, which
            // replaces any entry with that name.
            Field newField = oldField;
            field = newField;
            fields.put( newField.getName(), newField );
        }
        catch( ReportException e )
        {
            LOG.error( e );
        }

    }

    /**
     * Create a new mapping with the given field or <code>null</code>.
     * 
     * @param field the {@link Field} to set or <code>null</code>
     */
    FieldMapping( @Nullable Field field )
    {
        this.field = field;
    }

    /**
     * The refName of the underlying field.
     * 
     * @return the {@link Field#getRefName() field.getRefName}() return value or, if null was set, an empty String.
     */
    @Nonnull
    String getFieldRefName()
    {
        // Empty string rather than null when no field is set.
        return field != null ? field.getRefName() : "";
    }

    // -------------------------------------------------------------------- getter / setter methods --------//

    @Nullable
    Field getField()
    {
        return field;
    }

    /**
     * Gets the text for the table cell depending on the field.
     * 
     * @return if the field is a formula field of formula type 3, the formula will get returned. the field ref
     *         name is returned in any other case.
     * @see FormulaField#getFormulaType()
     */
    @Nonnull
    String getDisplayText()
    {
        // The cast relies on type 13 identifying a FormulaField.
        if( field != null && field.getType() == 13
            && ( (FormulaField)field ).getFormulaType() == 3 )
        {
            return ( (FormulaField)field ).getFormula();
        }
        return getFieldRefName();
    }

}
