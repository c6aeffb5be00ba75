/*
 * Backs a default-properties proxy with a field element in a fresh empty report, so getters
 * without a stored value return that element's own defaults and setters are mirrored onto it. The
 * caller chooses which property interfaces the proxy exposes, and the value type chooses which
 * field the element shows.
 */
package com.inet.designer.defaultproperties;

import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * Implements the properties for quering and saving a Field
 */
public class FieldDefaultPropertiesHandler extends DefaultPropertiesInvocationHandler
{
    private FieldElement field;

    /**
     * The constructor sets this before calling initElement, so the switch never sees -1.
     */
    private int valueType = -1;

    private Class[] interfaces;

    /**
     * Defines the properties which have to be handled
     */
    public FieldDefaultPropertiesHandler( Class[] interfaces, int valueType )
    {
        // Both fields must be set before initElement, whose switch reads valueType.
        this.interfaces = interfaces;
        this.valueType = valueType;
        initElement();
    }

    /**
     * @return interfaces
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#getInterfaces()
     */
    @Override
    protected Class[] getInterfaces()
    {
        return interfaces;
    }

    /**
     * @return valueType
     */
    public int getValueType()
    {
        return valueType;
    }

    /**
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#initElement()
     */
    @Override
    protected void initElement()
    {
        // On a ReportException the previous element is kept; on first construction that leaves it
        // null, and element-backed getters then return null.
        try
        {
            // Each call builds a new empty engine, so reset also discards every setter applied to
            // the previous element.
            Engine e = RDC.createEmptyEngine( "java" );
            Section section = e.getArea( 0 ).getSection( 0 );
            // Value types 6, 7, 10, 11 and 15 get their own field, and any other, such as 8 or 9,
            // takes the default branch.
            switch( valueType )
            {
                case 6:
                    field = section.addFieldElement( e.getFields().getSpecialField( 7 ), 0, 0, 100, 100 );
                    break;
                case 7:
                    // Types 7 and 15 use formula fields added to the new engine instead of special
                    // fields.
                    field = section.addFieldElement( e.getFields().addFormulaField( "dummy", "CCur(2)", 0 ), 0, 0, 100, 100 );
                    break;
                case 10:
                    field = section.addFieldElement( e.getFields().getSpecialField( 1 ), 0, 0, 100, 100 );
                    break;
                case 11:
                    field = section.addFieldElement( e.getFields().getSpecialField( 10 ), 0, 0, 100, 100 );
                    break;
                case 15:
                    field = section.addFieldElement( e.getFields().addFormulaField( "dummy1", "DateTime(1,2,3,4,5,6)", 0 ), 0, 0, 100, 100 );
                    break;
                default:
                    field = section.addFieldElement( e.getFields().getSpecialField( 0 ), 0, 0, 100, 100 );
                    break;
            }
        }
        catch( ReportException e )
        {
            //ignored, the current element is kept
        }
    }

    /**
     * @return the field element used for the default values
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#getElement()
     */
    @Override
    protected Element getElement()
    {
        return field;
    }
}
