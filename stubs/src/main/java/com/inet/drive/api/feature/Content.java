// Stand-in for the drive plugin's content feature: the data of a file.
package com.inet.drive.api.feature;

import java.io.IOException;
import java.io.InputStream;

import com.inet.drive.api.DriveOperationConflictException;

/**
 * The feature of a file: its data.
 */
public interface Content
{
    /**
     * Returns the data.
     *
     * @return a stream of the data
     * @throws IOException if it can not be read
     */
    InputStream getInputStream() throws IOException;

    /**
     * Replaces the data.
     *
     * @param data the new data
     * @param expectedVersion the time of the last change that the caller knows, as text, or null to write in any case
     * @throws DriveOperationConflictException if the file has changed since that version or the data can not be read
     */
    void setInputStream( InputStream data, String expectedVersion ) throws DriveOperationConflictException;
}
