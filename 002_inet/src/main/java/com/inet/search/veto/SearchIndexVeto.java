package com.inet.search.veto;

import com.inet.annotations.InternalApi;
import com.inet.plugin.veto.VetoSemaphore;
import com.inet.search.index.IndexSearchEngine;

import javax.annotation.Nonnull;

/**
 * This class represents a veto that blocks all object that uses the veto type UserSearchIndexVetoPower until the
 * corresponding search index is initialized.
 */
@InternalApi
public class SearchIndexVeto {

    private VetoSemaphore semaphore;

    private String indexName;

    private IndexSearchEngine<?> searchEngine;

    /**
     * The constructor
     *
     * @param indexName the index name that should be vetoed. Will be used for textual status.
     */
    public SearchIndexVeto(@Nonnull String indexName) {
        this.indexName = indexName;
        semaphore = new VetoSemaphore(IndexSearchEngine.MSG) {

            /**
             * {@inheritDoc}
             */
            @Override
            public String getStatusMessage() {
                IndexSearchEngine<?> searchEngine = SearchIndexVeto.this.searchEngine;
                if (searchEngine != null) {
                    return IndexSearchEngine.MSG.getMsg("executingInitOfIndex", indexName, Integer.valueOf(searchEngine.getRunningIndexCount()));
                }
                return super.getStatusMessage();
            }
        };
        semaphore.setStatusMessage("waitingForInitOfIndex", indexName);
    }

    /**
     * Returns the underlying vetoable semaphore of this veto. If no index initialization is running, this veto should
     * not lock any corresponding vetoable object.
     *
     * @return the vetoable semaphore
     */
    public VetoSemaphore getVetoSemaphore() {
        return semaphore;
    }

    /**
     * This method might be call from the initialization task of a search index in order to indicate that the
     * initialization is now running. This state might be used for status messages.
     *
     * @param searchEngine the search engine of the index
     */
    public void setStatusToStartingInitOfIndex(IndexSearchEngine<?> searchEngine) {
        if (semaphore != null) {
            this.searchEngine = searchEngine;
        }
    }

    /**
     * This method should be called periodically in order the set the current progress of the initialization. It the
     * status message of the veto will be updated automatically.
     *
     * @param processedEntries the number of work items that are initialized at the moment
     * @param totalEntryCount the total number of work items
     */
    public synchronized void setProgress(int processedEntries, int totalEntryCount) {
        if (semaphore != null) {
            int percentage = 0;
            if (totalEntryCount > 0) {
                percentage = (processedEntries * 100) / totalEntryCount;
            }
            semaphore.setStatusPercentage(percentage);
        }
    }

    /**
     * This method must be called by the initialization task of a search index when the initialization is finished. It
     * will complete the index task, no other objects should be blocked anymore.
     */
    public synchronized void setStatusToFinishedInitOfIndex() {
        if (semaphore != null) {
            searchEngine = null;
            semaphore.setStatusPercentage(100);
            semaphore.setStatusMessage("finishedInitOfIndex", indexName);
            semaphore.complete(null);
            semaphore = null;
        }
    }

    /**
     * This method should be called by the initialization task of a search index when the initialization has failed.
     */
    public synchronized void setStatusToFailedInitOfIndex() {
        if (semaphore != null) {
            semaphore.setStatusMessage("failedInitOfIndex", indexName);
            semaphore.complete(null);
            semaphore = null;
        }
    }

}
