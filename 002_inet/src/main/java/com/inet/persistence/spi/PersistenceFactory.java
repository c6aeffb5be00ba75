package com.inet.persistence.spi;

import com.inet.annotations.InternalApi;
import com.inet.persistence.Persistence;

/**
 * Service that creates a persistence for a persistence URI. Implementations are found with the
 * ServiceLoader in the jars of the persistence library folder.
 */
@InternalApi
public interface PersistenceFactory
{
    /**
     * Creates the persistence.
     *
     * @param persistenceURI the URI that was configured
     * @return the persistence, or null if this factory does not serve the URI
     * @throws Exception if the persistence can not be created
     */
    Persistence createPersistence( String persistenceURI ) throws Exception;
}
