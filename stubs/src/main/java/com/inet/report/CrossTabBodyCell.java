/*
 * Stand-in for the report engine's cell of the body of a cross table: keeps an element for each summary.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of the body of a cross table. It shows each summary of the body with a field element.
 */
public class CrossTabBodyCell extends ReportComponent
{
    private final CrossTabBody body;

    private final List<FieldElement> elements = new ArrayList<>();

    /**
     * Creates a cell.
     * @param crossTab the cross table
     * @param body the body
     */
    CrossTabBodyCell( CrossTab crossTab, CrossTabBody body )
    {
        super( 0 );
        this.body = body;
        this.parent = crossTab;
        this.engine = crossTab.getEngine();
    }

    /**
     * Returns the count of field elements, one for each summary.
     * @return the count
     */
    public int getFieldElementCount()
    {
        return body.getSummaryFieldsCount();
    }

    /**
     * Returns the field element of a summary.
     * @param index the position of the summary
     * @return the element
     */
    public FieldElement getFieldElement( int index )
    {
        while( elements.size() <= index )
        {
            FieldElement element = new FieldElement();
            element.setField( body.getSummaryField( elements.size() ) );
            element.attach( this, engine );
            elements.add( element );
        }
        return elements.get( index );
    }
}
