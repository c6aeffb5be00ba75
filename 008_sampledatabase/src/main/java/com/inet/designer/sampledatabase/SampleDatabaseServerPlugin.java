/*
 * When the plugin initializes, it unpacks its own archive into a per-user temp folder and puts the
 * extracted smallsql.jar on the updateable class loader. It then saves a "Sample Database" data
 * source that points the smallsql JDBC driver at that folder. Extraction has to run first, because
 * both the jar URL and the dbpath property come from the directory it returns. Errors are logged
 * rather than thrown, so the plugin host keeps starting either way.
 */
package com.inet.designer.sampledatabase;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * Initialize the SampleDatabase
 */
@PluginInfo( id = "sampledatabase", dependencies = "reporting", version = "19.2", description = "Sample Database for the i-net Designer", description_de = "Sample Database für den i-net Designer", group = "reporting", icon = "com/inet/designer/sampledatabase/sampledb_48.png", flags = "designer" )
public class SampleDatabaseServerPlugin implements ServerPlugin
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        try
        {
            // extract the plugin archive to the temp folder
            File dbDir = extractSampleDatabase( spm );

            // add smallsql.jar to the class path
            ClassLoader updateableClassLoader = LoaderUtils.getUpdateableClassLoader();
            // The jar is added and the data source saved only when the loader is a
            // BaseUpdateableClassLoader; with any other loader, init ends here silently.
            if (updateableClassLoader instanceof BaseUpdateableClassLoader )
            {
                ((BaseUpdateableClassLoader)updateableClassLoader).addUrl( IOFunctions.getFileURL( new File( dbDir, "smallsql.jar" ) ) );

                // add the DataSourceConfiguration
                DataSourceConfiguration configuration = DataSourceConfigurationManager.createDataSourceConfiguration("Sample Database", 4);
                configuration.setUrl("jdbc:smallsql");
                configuration.setDriverClassname("smallsql.database.SSDriver");
                // dbpath tells the driver where the extracted database files are, using the temp
                // directory's path string.
                configuration.addProperty("dbpath", dbDir.toString() );
                configuration.save();
            }
        }
        catch ( Exception e )
        {
            // If extraction throws, no data source is saved.
            LogManager.getConfigLogger().error( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }

    /**
     * Extract the SampleDatabase from the plugin.
     * 
     * @param manager the plugin manager
     * @return the directory with the extracted files
     * @throws IOException if the plugin archive can not be read
     */
    private static File extractSampleDatabase( ServerPluginManager manager ) throws IOException
    {
        ArchiveFile archive = manager.getPluginDescription( "sampledatabase" ).getLocation().createArchiveFile();
        String tempDirPath = System.getProperty( "java.io.tmpdir" );
        String userName = System.getProperty( "user.name" );
        // The user name keeps users on one machine apart, for example a folder named
        // com.inet.designer.sampledatabase-<user> under the JVM temp directory. The same user gets
        // the same folder on each start.
        File tempDir = new File( new File( tempDirPath ), "com.inet.designer.sampledatabase" + "-" + userName );
        // If the folder already exists it is reused, which lets the size check below skip files
        // that are already there.
        tempDir.mkdirs();

        for( ZipEntry nextEntry = archive.getNextEntry(); nextEntry != null; nextEntry = archive.getNextEntry() )
        {
            File file = new File( tempDir, nextEntry.getName() );
            // skip files that were already extracted
            if( file.exists() && file.length() == nextEntry.getSize() )
                continue;
            InputStream in0 = archive.getInputStream( nextEntry );
            // A copy error for one entry is logged, and the loop carries on with the next entry.
            try (FileOutputStream out = new FileOutputStream( file ))
            {
                IOFunctions.copyData( in0, out );
            }
            catch( IOException e )
            {
                LogManager.getConfigLogger().error( e );
            }
        }
        archive.close();
        // The caller resolves smallsql.jar inside this directory.
        return tempDir;
    }
}
