package com.inet.report.filechooser.view;

import java.io.File;

import javax.annotation.SuppressFBWarnings;

/**
 * File implementation that in any cases acts like a normal file and not like a folder.
 */
public class ClientFile extends File
{
    /**
     * @param pathname A pathname string
     */
    @SuppressFBWarnings(value="PATH_TRAVERSAL_IN", justification="Only used on client side")
    public ClientFile( String pathname )
    {
        super( pathname );
    }

    @Override
    public boolean isFile()
    {
        // Always returns true, even for directories or paths that do not exist, so the entry is
        // never treated as a folder.
        return true;
    }

}
