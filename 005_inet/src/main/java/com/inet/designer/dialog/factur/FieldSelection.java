package com.inet.designer.dialog.factur;

import com.inet.report.Field;
import com.inet.report.FormulaField;

import javax.annotation.Nullable;

/**
 * Represents a field in FacturDialog.
 */
public class FieldSelection
{

    private Field field;

    /**
     * @param field the field
     */
    FieldSelection( @Nullable Field field )
    {
        this.field = field;
    }

    String getFieldName()
    {

        return field != null ? field.getRefName() : "";
    }

    Field getField()
    {
        return field;
    }

    String getDisplayText()
    {
        // formula fields of formula type 3 show their formula text
        if( field != null && field.getType() == 13
            && ((FormulaField)field).getFormulaType() == 3 )
        {
            return ((FormulaField)field).getFormula();
        }
        return getFieldName();
    }
}
