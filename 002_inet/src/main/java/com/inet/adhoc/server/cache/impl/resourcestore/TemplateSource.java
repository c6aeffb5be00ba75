/*
 * Builds the template tree for the designer plugin. The constructor creates the root folder over
 * an empty list, then scans the plugin archive and appends every entry name under "templates/".
 * The folder sees these entries through the shared list.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.intf.CacheDirectory;
import com.inet.adhoc.server.cache.intf.CacheRootProvider;
import com.inet.designer.util.DesignerLog;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Provides the templates contained in the designer plugin archive.
 *
 */
public class TemplateSource implements CacheRootProvider
{
    CacheDirectory rootFolder;

    private List<String> entries = new ArrayList<>();

    /**
     * Collects all template entries of the designer plugin archive.
     */
    public TemplateSource()
    {
        rootFolder = new TemplateFolder( entries, "templates/", null );
        try (ArchiveFile archive = ServerPluginManager.getInstance().getPluginDescription( "designer" ).getLocation().createArchiveFile())
        {
            ZipEntry entry;
            // getNextEntry returns null at the end of the archive, which ends the loop.
            while( (entry = archive.getNextEntry()) != null )
            {
                String name = entry.getName();
                if( name.startsWith( "templates/" ) )
                {
                    entries.add( name );
                }
            }
        }
        catch( IOException e )
        {
            // A read failure is logged and keeps the entries collected so far, so the root may
            // list fewer templates or none at all.
            DesignerLog.logError( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheDirectory getRootDirectory()
    {
        return rootFolder;
    }
}
