package com.inet.search.index;

import com.inet.annotations.InternalApi;

/**
 * The state of a search index for the status display: whether it is built again and how far.
 */
@InternalApi
public class IndexerStatus
{
    private final String indexName;

    private final boolean reindexRunning;

    /**
     * Negative when no indexing runs, which tells this apart from zero entries indexed so far.
     */
    private final int runningIndexCount;

    private final long count;

    /**
     * Milliseconds, as getRunningStartTime returns them.
     */
    private final long runningStartTime;

    /**
     * Creates the status.
     *
     * @param indexName the name of the index
     * @param reindexRunning whether the index is built again
     * @param runningIndexCount the count of entries indexed so far, negative if no indexing runs
     * @param count the count of all entries
     * @param runningStartTime the start time of the running indexing
     */
    IndexerStatus( String indexName, boolean reindexRunning, int runningIndexCount, long count, long runningStartTime )
    {
        // Values are stored as given and not checked. The status never changes, so a new state of
        // the index needs a new status.
        this.indexName = indexName;
        this.reindexRunning = reindexRunning;
        this.runningIndexCount = runningIndexCount;
        this.count = count;
        this.runningStartTime = runningStartTime;
    }

    /**
     * Returns the name of the index.
     *
     * @return the name
     */
    public String getIndexName()
    {
        return indexName;
    }

    /**
     * Whether the index is built again.
     *
     * @return true while a reindex runs
     */
    public boolean isReindexRunning()
    {
        return reindexRunning;
    }

    /**
     * Returns the count of entries indexed so far.
     *
     * @return the count, negative if no indexing runs
     */
    public int getRunningIndexCount()
    {
        return runningIndexCount;
    }

    /**
     * Returns the count of all entries.
     *
     * @return the count
     */
    public long getCount()
    {
        return count;
    }

    /**
     * Returns the start time of the running indexing.
     *
     * @return the time in ms
     */
    public long getRunningStartTime()
    {
        return runningStartTime;
    }
}
