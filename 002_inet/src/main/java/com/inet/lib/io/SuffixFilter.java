package com.inet.lib.io;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts the files whose names end with one of some suffixes, upper and lower
 * case alike. It serves file choosers and file listings. A suffix given without a leading dot gets
 * one. The filter applies to directories too: a directory is accepted only if its name has one of
 * the suffixes.
 */
public class SuffixFilter extends FileFilter implements java.io.FileFilter
{

    private final String[] suffixes;

    private final String description;

    /**
     * Creates a filter for some suffixes.
     *
     * @param suffixes the suffixes, like ".rpt" or "rpt"
     * @param description the description shown in a file chooser
     */
    public SuffixFilter( String[] suffixes, String description )
    {
        this.suffixes = new String[suffixes.length];
        for( int i = 0; i < suffixes.length; i++ )
        {
            // Lower case in Locale.ROOT, so matching does not depend on the default locale; "RPT"
            // becomes ".rpt". A null suffix throws NullPointerException.
            String suffix = suffixes[i].toLowerCase( Locale.ROOT );
            this.suffixes[i] = suffix.startsWith( "." ) ? suffix : "." + suffix;
        }
        this.description = description;
    }

    /**
     * Creates a filter for some suffixes.
     *
     * @param suffixes the suffixes, like ".rpt" or "rpt"
     * @param description the description shown in a file chooser
     */
    public SuffixFilter( List<String> suffixes, String description )
    {
        this( suffixes.toArray( new String[suffixes.size()] ), description );
    }

    /**
     * Creates a filter for one suffix.
     *
     * @param suffix the suffix, like ".rpt" or "rpt"
     * @param description the description shown in a file chooser
     */
    public SuffixFilter( String suffix, String description )
    {
        this( new String[] { suffix }, description );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept( File file )
    {
        return hasSuffix( file.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the file with the first suffix appended if its name has none of the suffixes.
     *
     * @param file the file
     * @return the file with a suffix of this filter
     */
    public File correctFile( File file )
    {
        // Without suffixes the file stays unchanged. E.g. "report" becomes "report.rpt" with the
        // first suffix in lower case, while "report.RPT" stays as it is.
        if( hasSuffix( file.getName() ) || suffixes.length == 0 )
        {
            return file;
        }
        return new File( file.getPath() + suffixes[0] );
    }

    /**
     * Looks for an existing file with the name of the file and one of the suffixes.
     *
     * @param file a file that may lack its suffix
     * @return the first existing file with a suffix, else the given file
     */
    public File locateFile( File file )
    {
        if( file.exists() )
        {
            return file;
        }
        // Suffixes are tried in their order, each in lower and then upper case: "report" tries
        // "report.rpt", then "report.RPT". Other mixed spellings are not tried.
        for( String suffix : suffixes )
        {
            for( String candidate : Arrays.asList( suffix, suffix.toUpperCase( Locale.ROOT ) ) )
            {
                File located = new File( file.getPath() + candidate );
                if( located.exists() )
                {
                    return located;
                }
            }
        }
        return file;
    }

    private boolean hasSuffix( String name )
    {
        // Both sides are lower case, so "A.RPT" matches ".rpt".
        String lower = name.toLowerCase( Locale.ROOT );
        for( String suffix : suffixes )
        {
            if( lower.endsWith( suffix ) )
            {
                return true;
            }
        }
        return false;
    }
}
