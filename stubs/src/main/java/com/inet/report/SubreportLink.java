/*
 * Stand-in for the report engine's link of a field of a main report to a subreport.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * A link from a field of the main report to a subreport; it refers to the field.
 */
public class SubreportLink implements ReferenceHolder, Serializable
{
    private final Engine subEngine;

    private final Field field;

    /**
     * Creates a link.
     * @param subEngine the engine of the subreport
     * @param field the field of the main report
     */
    SubreportLink( Engine subEngine, Field field )
    {
        this.subEngine = subEngine;
        this.field = field;
    }

    /**
     * Returns the engine of the subreport.
     * @return the engine
     */
    public Engine getSubEngine()
    {
        return subEngine;
    }

    @Override
    public ReferencedObject[] getReferencedObjects()
    {
        return new ReferencedObject[] { field };
    }
}
