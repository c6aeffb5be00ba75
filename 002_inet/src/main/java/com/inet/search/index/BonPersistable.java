package com.inet.search.index;

import java.io.IOException;

import com.inet.lib.json.Bon;

/**
 * A part of an index that stores itself in a file of its own.
 */
interface BonPersistable
{
    /**
     * Saves the data.
     *
     * @param bon the serializer
     * @param fileName the path of the file
     * @throws IOException if writing fails
     */
    void save( Bon bon, String fileName ) throws IOException;
}
