/*
 * Stand-in for the report engine's subreport element: holds the engine of its own report, makes and drops its links.
 */
package com.inet.report;

/**
 * A subreport element. It holds a report of its own.
 */
public class Subreport extends AbstractFontElement implements SubreportProperties, TextProperties
{
    private Engine subEngine;

    private boolean onDemand;

    private boolean suppressIfBlank;

    private String onDemandLinkLabel;

    private String onDemandTabLabel;

    /**
     * Creates a subreport.
     * @param subEngine the engine of the report of the subreport
     */
    Subreport( Engine subEngine )
    {
        super( 39 );
        this.subEngine = subEngine;
    }

    @Override
    void attach( Object parent, Engine engine )
    {
        super.attach( parent, engine );
        subEngine.parent = engine;
    }

    @Override
    Subreport duplicate()
    {
        Subreport copy = (Subreport)super.duplicate();
        copy.subEngine = RDC.copy( subEngine );
        return copy;
    }

    /**
     * Returns the engine of the report of this subreport.
     * @return the engine of the subreport
     */
    @Override
    public Engine getEngine()
    {
        return subEngine;
    }

    /**
     * Links a field of the main report to this subreport. The link is a holder of a reference to the field and is
     * saved with the field.
     * @param field a field of the main report
     * @return the link
     */
    public SubreportLink addSubreportLink( Field field )
    {
        SubreportLink link = new SubreportLink( subEngine, field );
        field.addReferenceHolder( link );
        return link;
    }

    /**
     * Removes a link of this subreport from the field that it refers to.
     * @param link the link
     */
    public void removeSubreportLink( SubreportLink link )
    {
        for( ReferencedObject field : link.getReferencedObjects() )
        {
            ( (Field)field ).removeReferenceHolder( link );
        }
    }

    @Override
    public boolean isOnDemand()
    {
        return onDemand;
    }

    @Override
    public void setOnDemand( boolean onDemand )
    {
        this.onDemand = onDemand;
    }

    @Override
    public String getOnDemandLinkLabel()
    {
        return onDemandLinkLabel;
    }

    @Override
    public String getOnDemandTabLabel()
    {
        return onDemandTabLabel;
    }

    @Override
    public void setOnDemandLinkLabel( String label )
    {
        onDemandLinkLabel = label;
    }

    @Override
    public void setOnDemandTabLabel( String label )
    {
        onDemandTabLabel = label;
    }

    @Override
    public boolean isSuppressIfBlank()
    {
        return suppressIfBlank;
    }

    @Override
    public void setSuppressIfBlank( boolean suppressIfBlank )
    {
        this.suppressIfBlank = suppressIfBlank;
    }
}
