package com.inet.adhoc.client.gui;

import com.inet.adhoc.base.i18n.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileDialogs
{
    private static File lastDirectory;

    /**
     * Returns the remembered location, or its nearest ancestor that is an existing directory.
     * Returns null when nothing is remembered or no ancestor exists. A remembered file therefore
     * yields its folder.
     */
    public static File getLastDirectory() 
    {
    	File parent = lastDirectory;

        // walk up to the nearest existing directory
        while( parent != null && !parent.isDirectory() )
        {
            parent = parent.getParentFile();
        }
        return parent;
    }

    /**
     * Callers pass the chosen file itself, not its folder. getLastDirectory resolves the folder
     * later.
     */
    public static void setLastDirectory( File parent )
    {
        lastDirectory = parent;
    }


    /**
     * File Filter for JFileChooser for File type "Report".
     */
    public final static FileFilter reportFilter = new FileNameExtensionFilter( Messages
            .getMessage( "FileFilter.report" ), "rpt" );

    /**
     * File Filter for JFileChooser for File type "Save File".
     */
    public final static FileFilter dumpFilter = new FileNameExtensionFilter( Messages
            .getMessage( "FileFilter.savefile" ), "adhocsave" );
}
