package com.inet.cache;

import java.io.File;
import java.io.IOException;

import com.inet.cache.internal.MemoryObserver;

/**
 * Control of the cache: its background writers and its folders.
 */
public class CacheManager {

    private CacheManager() {
        // static helpers only
    }

    /**
     * Checks that the disk of a folder has enough free space for a cache.
     *
     * @param directory the folder of the cache
     * @param minimumMB the space needed in MB
     * @param name the name of the cache for the message
     * @throws IOException if the disk has less free space
     */
    public static void checkHardDiskSpace( File directory, int minimumMB, String name ) throws IOException {
        File existing = directory.getAbsoluteFile();
        // Walks up to the nearest existing ancestor, because getUsableSpace gives 0 for a path
        // that does not exist. If none exists, no check is done.
        while( existing != null && !existing.exists() ) {
            existing = existing.getParentFile();
        }
        if( existing == null ) {
            return;
        }
        long free = existing.getUsableSpace();
        // The long factor avoids int overflow. In int, 2048 MB times 1048576 would overflow.
        if( free < minimumMB * 1024L * 1024L ) {
            // Free space is rounded down to whole MB in the message.
            throw new IOException( "Not enough free disk space for the " + name + " in " + directory + ": " + free / ( 1024 * 1024 ) + " MB free, "
                            + minimumMB + " MB needed" );
        }
    }

    /**
     * Stops the background threads that write out the values of the caches.
     */
    public static void stopMemoryObserver() {
        MemoryObserver.stopMemoryObserver();
    }
}
