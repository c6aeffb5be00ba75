/*
 * Stand-in for the report engine's form field of PDF output: keeps its kind, name and items.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field, e.g. a text field, check box or list.
 */
public class FormFieldElement extends AbstractFontElement
{
    private int formFieldType;

    private String name;

    private List<String> itemLabels = new ArrayList<>();

    /**
     * Creates a form field.
     */
    FormFieldElement()
    {
        super( 71 );
    }

    /**
     * Returns the kind of form field.
     * @return the form field type
     */
    public int getFormFieldType()
    {
        return formFieldType;
    }

    /**
     * Sets the kind of form field.
     * @param formFieldType the form field type
     */
    public void setFormFieldType( int formFieldType )
    {
        this.formFieldType = formFieldType;
    }

    /**
     * Returns the name of the form field.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the form field.
     * @param name the name
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Returns the labels of the items of a list or combo box.
     * @return the labels
     */
    public List<String> getItemLabels()
    {
        return itemLabels;
    }

    /**
     * Sets the labels of the items of a list or combo box.
     * @param itemLabels the labels
     */
    public void setItemLabels( List<String> itemLabels )
    {
        this.itemLabels = new ArrayList<>( itemLabels );
    }

    /**
     * Returns the formula that gives the labels of the items.
     * @return the formula or null
     */
    public FormulaField getItemLabelsFormula()
    {
        return formula( "item labels" );
    }

    /**
     * Sets the formula that gives the labels of the items.
     * @param formula the formula or null
     */
    public void setItemLabelsFormula( FormulaField formula )
    {
        setFormula( "item labels", formula );
    }
}
