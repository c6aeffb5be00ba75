/*
 * Stand-in for the reporting server's listener on the report repositories.
 */
package com.inet.report.repository;

/**
 * Listener that is told when the active repository changes.
 */
public interface RepositoryChangeListener
{
    /**
     * The kind of change.
     */
    enum EventType
    {
        /** Another repository became the active one. */
        CHANGED
    }

    /**
     * A repository changed.
     * @param type the kind of change
     * @param repository the repository, null if none is active any more
     */
    void repositoryChanged( EventType type, Repository repository );
}
