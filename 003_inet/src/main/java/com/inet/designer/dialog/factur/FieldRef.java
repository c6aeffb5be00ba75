package com.inet.designer.dialog.factur;

import com.inet.designer.DesignerFrame;
import com.inet.logging.LogManager;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;

import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Wraps a report Field, which may be null.
 */
class FieldRef
{

    private Field field;


    FieldRef (@Nullable Field field)
    {
        if( field != null )
        {
            this.field = field;
        }
    }


    /**
     * The copy holds the same Field instance and puts it into the report's factur-X field map
     * under its name, replacing any entry with that name. If getFields throws, the error is logged
     * and field stays null.
     */
    FieldRef (FieldRef source, FacturNode newNode)
    {
        if( source != null && source.getField () != null )
        {
            Field oldField = source.getField ();
            try
            {
                HashMap<String, Field> fields = DesignerFrame.getCurrentDocument ().getEngine ().getFacturXSettings ()
                        .getFields ();
                field = oldField;
                fields.put (field.getName (), field);
            }
            catch (ReportException e)
            {
                LogManager.getLogger ("FacturX").error (e);
            }
        }
        else
        {
            field = null;
        }

    }


    /**
     * Gets the field ref name if present or an empty String.
     *
     * @return the field ref name
     */
    String getFieldRefName ()
    {
        // Gives an empty string, never null, when no field is set.
        return field != null ? field.getRefName () : "";
    }


    Field getField ()
    {
        return field;
    }

    /**
     * Gets the formula if it is a plain text formula field, else the {@link #getFieldRefName() field ref name}
     *
     * @return the text for gui
     */
    String getDisplayText ()
    {
        // 13: formula field, 3: plain text formula
        if( field != null && //
                field.getType () == 13 && //
                ((FormulaField)field).getFormulaType () == 3 )
        {
            // Plain text formulas show their text instead of a reference name.
            return ((FormulaField)field).getFormula ();
        }
        return getFieldRefName ();
    }
}
