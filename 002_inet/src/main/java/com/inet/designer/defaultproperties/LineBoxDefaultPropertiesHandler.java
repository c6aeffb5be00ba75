package com.inet.designer.defaultproperties;

import com.inet.report.BoxProperties;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.LineProperties;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * Default properties handler for a line or a box
 */
public class LineBoxDefaultPropertiesHandler extends DefaultPropertiesInvocationHandler
{
    /**
     * Null until initElement succeeds; getters then return only stored values.
     */
    private Element element;

    private boolean withBox;

    /**
     * Creates a Properties handler for a line or an box
     *
     * @param withBox true for a box, false for a line
     */
    public LineBoxDefaultPropertiesHandler( boolean withBox )
    {
        this.withBox = withBox;
        initElement();
    }

    /**
     * @return the correct properties for the element
     *
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#getInterfaces()
     */
    @Override
    protected Class[] getInterfaces()
    {
        // A box proxy also exposes LineProperties, so line settings are shared by lines and boxes.
        if( withBox )
        {
            return new Class[]{LineProperties.class, BoxProperties.class};
        }
        return new Class[]{LineProperties.class};
    }


    /**
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#initElement()
     */
    @Override
    protected void initElement()
    {
        try
        {
            Engine e = RDC.createEmptyEngine( "java" );
            Section section = e.getArea( 0 ).getSection( 0 );
            if( withBox )
            {
                element = section.addBox( 0, 0, 100, 100 );
            }
            else
            {
                // The line is vertical and 100 units long, starting at the origin.
                element = section.addVerticalLine( 0, 0, 100 );
            }
        }
        catch( ReportException e1 )
        {
            //ignored, the current element is kept
        }
    }

    /**
     * @see com.inet.designer.defaultproperties.DefaultPropertiesInvocationHandler#getElement()
     */
    @Override
    protected Element getElement()
    {
        return element;
    }
}
