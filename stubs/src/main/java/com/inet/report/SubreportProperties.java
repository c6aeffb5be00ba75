/*
 * Stand-in for the report engine's interface of the properties of a subreport.
 */
package com.inet.report;

/**
 * The properties of a subreport.
 */
public interface SubreportProperties
{
    /**
     * Whether the subreport runs only when the reader asks for it.
     * @return true if on demand
     */
    boolean isOnDemand();

    /**
     * Sets whether the subreport runs only when the reader asks for it.
     * @param onDemand true for on demand
     */
    void setOnDemand( boolean onDemand );

    /**
     * Returns the label of the link to an on demand subreport.
     * @return the label
     */
    String getOnDemandLinkLabel();

    /**
     * Returns the label of the tab of an on demand subreport.
     * @return the label
     */
    String getOnDemandTabLabel();

    /**
     * Sets the label of the link to an on demand subreport.
     * @param label the label
     */
    void setOnDemandLinkLabel( String label );

    /**
     * Sets the label of the tab of an on demand subreport.
     * @param label the label
     */
    void setOnDemandTabLabel( String label );

    /**
     * Whether the subreport is suppressed when it shows nothing.
     * @return true if suppressed when blank
     */
    boolean isSuppressIfBlank();

    /**
     * Sets whether the subreport is suppressed when it shows nothing.
     * @param suppressIfBlank true to suppress when blank
     */
    void setSuppressIfBlank( boolean suppressIfBlank );
}
