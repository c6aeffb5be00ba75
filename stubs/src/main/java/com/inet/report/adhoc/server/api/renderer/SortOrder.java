// Stand-in for the ad hoc reporting server's sort order of a group.
package com.inet.report.adhoc.server.api.renderer;

/**
 * The sort order of a group.
 */
public enum SortOrder
{
    /** Smallest first. */
    ASCENDING,
    /** Largest first. */
    DESCENDING
}
