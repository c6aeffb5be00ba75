package com.inet.usersandgroups.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.persistence.MaintenanceMode;

/**
 * Helpers for the storage of users and groups in the persistence.
 */
@InternalApi
public class FileSystemPersistenceHelper
{
    private FileSystemPersistenceHelper()
    {
        // static helpers only
    }

    /**
     * Whether the persistence is in maintenance, when nothing may be written.
     *
     * @return true during a maintenance
     */
    public static boolean isMaintenanceMode()
    {
        return MaintenanceMode.getState() != MaintenanceMode.NONE;
    }

    /**
     * Returns the object as encoded JSON data, as {@link com.inet.lib.json.EncodedReader} reads it.
     *
     * @param value the object
     * @return the data
     * @throws IOException if encoding fails
     */
    @Nonnull
    public static byte[] toEncodedJsonized( @Nonnull Object value ) throws IOException
    {
        // Buffered in memory, so the result is limited only by heap size; nothing is written to
        // disk here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try( EncodedWriter writer = new EncodedWriter( out ) )
        {
            new Json().toJson( value, writer );
        }
        // The bytes are read only after the writer is closed, so that nothing the writer still
        // holds is missing from the result.
        return out.toByteArray();
    }
}
