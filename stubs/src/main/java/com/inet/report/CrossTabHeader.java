/*
 * Stand-in for the report engine's row or column header of a cross table: keeps its field, group options, labels
 * and totals.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A row or column header of a cross table.
 */
public class CrossTabHeader extends ReportComponent
{
    private final CrossTab crossTab;

    private final Field field;

    private Group group;

    private FieldElement fieldElement;

    private final List<Text> texts = new ArrayList<>();

    private int backColor = -1;

    private boolean suppressGroupLabel;

    private boolean suppressTotal;

    /**
     * Creates a header.
     * @param crossTab the cross table
     * @param field the field to group by, null for the grand total
     */
    CrossTabHeader( CrossTab crossTab, Field field )
    {
        super( 0 );
        this.crossTab = crossTab;
        this.field = field;
        this.parent = crossTab;
        this.engine = crossTab.getEngine();
        if( field != null )
        {
            fieldElement = new FieldElement();
            fieldElement.setField( field );
            fieldElement.attach( this, engine );
        }
    }

    /**
     * Returns the field this header groups by.
     * @return the field or null for the grand total
     */
    public Field getField()
    {
        return field;
    }

    /**
     * Returns the group options of this header.
     * @return the group
     */
    public Group getGroup()
    {
        if( group == null )
        {
            group = new Group( crossTab.getEngine(), field );
        }
        return group;
    }

    /**
     * Returns the element that shows the group value.
     * @return the field element or null for the grand total
     */
    public FieldElement getFieldElement()
    {
        return fieldElement;
    }

    /**
     * Returns the first label of this header.
     * @return the label
     */
    public Text getText()
    {
        return getText( 0 );
    }

    /**
     * Returns a label of this header, one for each summary value.
     * @param index the position
     * @return the label
     */
    public Text getText( int index )
    {
        while( texts.size() <= index )
        {
            Text text = new Text();
            text.attach( this, engine );
            texts.add( text );
        }
        return texts.get( index );
    }

    /**
     * Returns the background color.
     * @return the color, -1 for none
     */
    public int getBackColor()
    {
        return backColor;
    }

    /**
     * Sets the background color.
     * @param backColor the color, -1 for none
     */
    public void setBackColor( int backColor )
    {
        this.backColor = backColor;
    }

    /**
     * Returns the formula of the background color.
     * @return the formula or null
     */
    public FormulaField getBackColorFormula()
    {
        return formula( "background color" );
    }

    /**
     * Sets the formula of the background color.
     * @param formula the formula or null
     */
    public void setBackColorFormula( FormulaField formula )
    {
        setFormula( "background color", formula );
    }

    /**
     * Whether the label of the group is suppressed.
     * @return true if suppressed
     */
    public boolean getSuppressGroupLabel()
    {
        return suppressGroupLabel;
    }

    /**
     * Sets whether the label of the group is suppressed.
     * @param suppressGroupLabel true to suppress
     */
    public void setSuppressGroupLabel( boolean suppressGroupLabel )
    {
        this.suppressGroupLabel = suppressGroupLabel;
    }

    /**
     * Returns the formula that suppresses the label of the group.
     * @return the formula or null
     */
    public FormulaField getSuppressGroupLabelFormula()
    {
        return formula( "suppress label" );
    }

    /**
     * Sets the formula that suppresses the label of the group.
     * @param formula the formula or null
     */
    public void setSuppressGroupLabelFormula( FormulaField formula )
    {
        setFormula( "suppress label", formula );
    }

    /**
     * Whether the total is suppressed.
     * @return true if suppressed
     */
    public boolean getSuppressTotal()
    {
        return suppressTotal;
    }

    /**
     * Sets whether the total is suppressed.
     * @param suppressTotal true to suppress
     */
    public void setSuppressTotal( boolean suppressTotal )
    {
        this.suppressTotal = suppressTotal;
    }

    /**
     * Returns the formula that suppresses the total.
     * @return the formula or null
     */
    public FormulaField getSuppressTotalFormula()
    {
        return formula( "suppress total" );
    }

    /**
     * Sets the formula that suppresses the total.
     * @param formula the formula or null
     */
    public void setSuppressTotalFormula( FormulaField formula )
    {
        setFormula( "suppress total", formula );
    }
}
