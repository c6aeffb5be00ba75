package com.inet.persistence;

/**
 * Receives the events that are sent through the persistence, also from other nodes of a cluster.
 *
 * @param <T> the type of the events
 */
public interface PersistenceListener<T>
{
    /**
     * Called for each event that was sent.
     *
     * @param event the event
     */
    void eventReceived( T event );
}
