package com.inet.persistence;

import com.inet.plugin.NamedExtension;

import java.net.URL;

/**
 * Interface for extensions that resolve different URI types to their respective {@link StorageEntry} implementers.
 */
public interface StorageResolver extends NamedExtension
{
    /**
     * Get the name of the protocol handled by this extension.
     * 
     * @return the protocol name.
     */
    @Override
    public String getExtensionName();

    /**
     * Resolves the location of the URL into its appropriate kind of storage-entry.
     * 
     * @param url where the {@link StorageEntry} is stored
     * @return the entry for the location, or null if the location does not point to a known entry
     */
    public StorageEntry resolve( URL url );
}
