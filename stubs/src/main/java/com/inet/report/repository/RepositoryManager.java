/*
 * Stand-in for the reporting server's repository manager: keeps the active report repository and
 * tells listeners when it changes.
 */
package com.inet.report.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the active report repository.
 */
public class RepositoryManager
{
    private static final RepositoryManager INSTANCE = new RepositoryManager();

    private final List<RepositoryChangeListener> listeners = new ArrayList<>();

    private Repository activeRepository;

    private RepositoryManager()
    {
    }

    /**
     * Returns the manager.
     * @return the manager
     */
    public static RepositoryManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the active repository.
     * @return the repository, or null if none is set
     */
    public synchronized Repository getActiveRepository()
    {
        return activeRepository;
    }

    /**
     * Sets the active repository and tells the listeners.
     * @param repository the repository, or null for none
     */
    public void setActiveRepository( Repository repository )
    {
        List<RepositoryChangeListener> copy;
        synchronized( this )
        {
            activeRepository = repository;
            copy = new ArrayList<>( listeners );
        }
        for( RepositoryChangeListener listener : copy )
        {
            listener.repositoryChanged( RepositoryChangeListener.EventType.CHANGED, repository );
        }
    }

    /**
     * Adds a listener.
     * @param listener the listener
     */
    public synchronized void addRepositoryChangeListener( RepositoryChangeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public synchronized void removeRepositoryChangeListener( RepositoryChangeListener listener )
    {
        listeners.remove( listener );
    }
}
