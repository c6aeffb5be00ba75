/*
 * Stand-in for the report engine's class finder: a thread that searches the class path for JDBC
 * drivers, reporting its progress. It reads the driver registrations (META-INF/services/java.sql.Driver)
 * of the class path entries.
 */
package com.inet.report.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Searches the entries of the class path for registered JDBC drivers.
 */
public class ClassFinder extends Thread
{
    private static final String SERVICE = "META-INF/services/java.sql.Driver";

    private static final Set<String> FOUND = new TreeSet<>();

    private final String[] entries;

    private volatile int value;

    private volatile String message = "";

    private ClassFinder( String[] entries )
    {
        super( "ClassFinder" );
        this.entries = entries;
        setDaemon( true );
    }

    /**
     * Creates a finder for the driver classes on the class path.
     * @return the finder, not started
     */
    public static ClassFinder getClassFinderForDriverAndDatabaseClasses()
    {
        String path = System.getProperty( "java.class.path", "" );
        return new ClassFinder( path.isEmpty() ? new String[0] : path.split( File.pathSeparator ) );
    }

    /**
     * Returns the class names of all drivers found so far by any finder.
     * @return the class names
     */
    public static Set<String> getFoundClasses()
    {
        synchronized( FOUND )
        {
            return new TreeSet<>( FOUND );
        }
    }

    /**
     * Returns the title of the search.
     * @return the title
     */
    public String getTitle()
    {
        return "Searching for JDBC drivers";
    }

    /**
     * Returns the start of the progress.
     * @return 0
     */
    public int getMinimum()
    {
        return 0;
    }

    /**
     * Returns the end of the progress: the number of class path entries.
     * @return the maximum
     */
    public int getMaximum()
    {
        return entries.length;
    }

    /**
     * Returns the number of class path entries searched.
     * @return the progress
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the entry that is searched.
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Searches the class path entries until all are done or the thread is interrupted.
     */
    @Override
    public void run()
    {
        for( int i = 0; i < entries.length && !isInterrupted(); i++ )
        {
            message = entries[i];
            search( new File( entries[i] ) );
            value = i + 1;
        }
    }

    private static void search( File entry )
    {
        try
        {
            if( entry.isDirectory() )
            {
                File service = new File( entry, SERVICE );
                if( service.isFile() )
                {
                    try( InputStream in = new FileInputStream( service ) )
                    {
                        read( in );
                    }
                }
            }
            else if( entry.isFile() )
            {
                try( ZipFile zip = new ZipFile( entry ) )
                {
                    ZipEntry service = zip.getEntry( SERVICE );
                    if( service != null )
                    {
                        try( InputStream in = zip.getInputStream( service ) )
                        {
                            read( in );
                        }
                    }
                }
            }
        }
        catch( IOException e )
        {
            // not a readable archive: nothing to find in it
        }
    }

    private static void read( InputStream in ) throws IOException
    {
        BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
        for( String line; (line = reader.readLine()) != null; )
        {
            int comment = line.indexOf( '#' );
            String name = (comment >= 0 ? line.substring( 0, comment ) : line).trim();
            if( !name.isEmpty() )
            {
                synchronized( FOUND )
                {
                    FOUND.add( name );
                }
            }
        }
    }
}
