package com.inet.designer.jnlp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Downloads multiple plugins asynchronously as zip files from the server.
 */
public class PluginDownloader {

    private File pluginDir;

    private URL baseUrl;

    private String[] pluginNames;

    private Thread[] threads;

    private Exception failure;

    /**
     * Create a plugin downloader for the given base URL.
     * 
     * @param pluginDir directory to download the plugins to
     * @param baseUrl the root URL to load resources from
     * @param pluginNames names of the plugins to load as zip. Each name must be separated by ';'
     */
    public PluginDownloader( File pluginDir, URL baseUrl, String pluginNames ) {
        this.pluginDir = pluginDir;
        this.baseUrl = baseUrl;
        // A name list with no ';' yields one entry; an empty string yields one empty name.
        this.pluginNames = pluginNames.split( ";" );
    }

    /**
     * Start the initial download of resources. The call does not block.
     */
    void startDownloads() {
        // Zip files left from an earlier run are deleted first, because Files.copy refuses to
        // overwrite and would otherwise report the file as already existing.
        pluginDir.mkdirs();
        for( File oldFile : pluginDir.listFiles() ) {
            if( oldFile.getName().endsWith( ".zip" ) ) {
                oldFile.delete();
            }
        }

        this.threads = new Thread[pluginNames.length];
        for( int i = 0; i < threads.length; i++ ) {
            String name = pluginNames[i];
            threads[i] = new Thread( () -> {
                try {
                    URL url = new URL( baseUrl, name );
                    Path target = new File( pluginDir, name + ".zip" ).toPath();
                    // A name containing ".." or an absolute path could resolve outside the plugin
                    // directory; such names are rejected before any connection is opened.
                    Path baseDir = pluginDir.toPath().toAbsolutePath().normalize();
                    if( !target.toAbsolutePath().normalize().startsWith( baseDir ) ) {
                        throw new IOException( "Invalid plugin name: " + name );
                    }
                    System.out.println( url + " --> " + target );
                    URLConnection con = url.openConnection();
                    con.setConnectTimeout( 10000 );
                    con.setReadTimeout( 10000 );

                    try (InputStream in = con.getInputStream()) {
                        Files.copy( in, target );
                    }
                } catch( FileAlreadyExistsException e ) {
                    System.err.println( "Save of download of " + name + " failed." );
                    e.printStackTrace( System.err );
                } catch( IOException e ) {
                    // Only the last failing thread's exception is kept; awaitDownloads rethrows it
                    // after all threads end.
                    failure = e;
                    System.err.println( "Download of " + name + " failed." );
                    e.printStackTrace( System.err );
                }
            }, "Asyn plugin loader " + name );
            threads[i].start();
        }
    }

    /**
     * Wait until all downloads have finished.
     * 
     * @throws Exception if the download failed
     */
    void awaitDownloads() throws Exception {
        // Must be called after startDownloads, otherwise threads is still null.
        for( Thread t : threads ) {
            t.join();
        }
        if( failure != null ) {
            throw failure;
        }
    }

}
