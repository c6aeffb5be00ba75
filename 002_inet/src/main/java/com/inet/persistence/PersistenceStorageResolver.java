/*
 * Maps "persistence" URLs to entries of the shared persistence for administrators only;
 * StorageEntry.resolve selects it by matching the URL protocol to this extension name.
 */
package com.inet.persistence;

import com.inet.permissions.SystemPermissionChecker;

import java.net.URL;

/**
 * Realisation for the 'persistence' extension
 */
public class PersistenceStorageResolver implements StorageResolver
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        // Same scheme that PersistenceEntry.toURL builds its URLs with.
        return "persistence";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StorageEntry resolve( URL url )
    {
        // Non-administrators get null, like an unknown location.
        if( !SystemPermissionChecker.isAdministrator() )
            return null;
        return Persistence.getInstance().resolve( url.getPath() );
    }

}
