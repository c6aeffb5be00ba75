/*
 * Stand-in for the report engine's interface of a region of a report (area or section).
 */
package com.inet.report;

/**
 * A region of a report: an area or a section.
 */
public interface Region
{
    /**
     * Returns the name of the type of this region.
     * @return the type name
     */
    String getTypeAsString();
}
