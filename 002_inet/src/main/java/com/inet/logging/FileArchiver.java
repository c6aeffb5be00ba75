package com.inet.logging;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.util.IOFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * Abstract implementation of a log file archiver that support multiple sub-log files.
 */
@InternalApi
public abstract class FileArchiver extends StaticInit
{
    /**
     * Number of calls between two archive checks.
     */
    private static final int ARCHIVE_CHECK_FREQUENCY = 100;

    /**
     * Starts at the limit so the first archivIfNeeded call already checks the size.
     */
    private int archiveCounter = ARCHIVE_CHECK_FREQUENCY;

    private static final ConfigValue<Integer> maxLogSizeConfig = new ConfigValue<>( ConfigKey.LOG_MAXSIZE );

    private static final ConfigValue<Integer> maxArchiveCountConfig = new ConfigValue<>( ConfigKey.LOG_MAXNUMBER );

    private boolean archivingDisabled;

    /**
     * Get the current file to archive.
     *
     * @return file
     */
    @Nullable
    protected abstract File getFile();

    /**
     * Check of the current log file should be archived.
     */
    protected void archivIfNeeded()
    {
        // Only every 100th call checks the file size, keeping file.length() off the hot path.
        if( ++archiveCounter < ARCHIVE_CHECK_FREQUENCY )
        {
            return;
        }
        rotateIfTooLarge();
    }

    /**
     * The the header of a new created file.
     *
     * @param stream to file
     * @throws IOException if new log header can not be written
     */
    protected void writeNewFileHeader( OutputStream stream ) throws IOException
    {
        // UTF-8 byte order mark
        stream.write( new byte[]{ (byte)0xef, (byte)0xbb, (byte)0xbf } );
    }

    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No user input is used" )
    private final synchronized void rotateIfTooLarge()
    {
        // Reset first so the next check happens 100 calls later even if this one returns early.
        archiveCounter = 0;
        File file = getFile();
        if( file == null )
        {
            return;
        }
        long size = file.length();

        // Size is compared in MB as a float, so a limit of 5 rotates once the file exceeds 5.0 MB,
        // e.g. 5.1 MB of 5347737 bytes.
        if( !archivingDisabled && size / 1024L / 1024.0F > getMaxLogSize() )
        {
            // Equivalent to the file's own path; archives sit next to it as name.N.zip.
            String zipname = file.getParent() + File.separator + file.getName();
            String filename = null;
            File zipFile = null;
            try
            {
                // generate next zip target file
                int index = 1;
                // Picks the lowest unused index, e.g. with app.log.1.zip and app.log.2.zip present
                // the target is app.log.3.zip.
                while( zipFile == null || zipFile.exists() )
                {
                    filename = zipname + "." + index + ".zip";
                    zipFile = new File( filename );
                    index++;
                }
                // compress file into zip
                compressFile( file, zipFile );
                // truncate the file and write a new header
                try (FileOutputStream fileWriter = new FileOutputStream( file ))
                {
                    writeNewFileHeader( fileWriter );
                }
                catch( IOException ex )
                {
                    LogManager.getConfigLogger().error( "unable to clear log file! stopping archiving..." );
                    // If the log can not be truncated, archiving stops for good so the same
                    // content is not zipped again on every check.
                    archivingDisabled = true;
                }
                // A count of zero or less keeps all archives.
                if( maxArchiveCountConfig.get().intValue() > 0 )
                {
                    deleteOldArchives( file );
                }
            }
            catch( IOException ex )
            {
                LogManager.getConfigLogger().error( "unable to archive log file to " + filename );
            }
        }
    }

    /**
     * Get the maximum log file size in MB before archiving it.
     *
     * @return the size
     */
    protected int getMaxLogSize()
    {
        return maxLogSizeConfig.get().intValue();
    }

    private static void compressFile( File source, File target ) throws IOException
    {
        FileOutputStream fos = new FileOutputStream( target );
        ZipOutputStream zos = new ZipOutputStream( fos );
        try
        {
            // create zipentry
            ZipEntry ze = new ZipEntry( source.getName() );
            zos.putNextEntry( ze );
            // compress
            FastBufferedInputStream in = new FastBufferedInputStream( new FileInputStream( source ), 1024 );
            IOFunctions.copyData( in, zos );
            zos.closeEntry();
            zos.finish();
            zos.flush();
            fos.flush();
            in.close();
        }
        finally
        {
            // Closing in finally releases both handles even if copying fails; the input stream is
            // only closed on success.
            zos.close();
            fos.close();
        }
    }

    /**
     * List the sorted old archived log files. The newest log files are last.
     *
     * @return array of old archived log files
     */
    @Nonnull
    public File[] listSortedArchives()
    {
        File file = getFile();
        if( file == null )
        {
            return new File[0];
        }
        return listArchives( file );
    }

    /**
     * Get the last modified time as defined by {@link File#lastModified()}.
     *
     * @return the timestamp or 0 if there is no log file
     */
    public long lastModified()
    {
        File file = getFile();
        if( file == null )
        {
            return 0;
        }
        return file.lastModified();
    }

    /**
     * @param file is the current log file
     * @return the list of files generated by this class
     */
    @Nonnull
    private static File[] listArchives( @Nonnull final File file )
    {
        // Matches any name starting with the log name and ending in .digits.zip, so a log whose
        // name prefixes another log's name also picks up that log's archives.
        File[] oldFiles = file.getParentFile().listFiles( new FilenameFilter()
        {
            @Override
            public boolean accept( File dir, String name )
            {
                return name.startsWith( file.getName() ) && name.matches( ".*\\.\\d+\\.zip" );
            }
        } );
        // Sorted by modification time, oldest first, not by the index in the name.
        Arrays.sort( oldFiles, new Comparator<File>()
        {
            @Override
            public int compare( File o1, File o2 )
            {
                return Long.compare( o1.lastModified(), o2.lastModified() );
            }
        } );
        return oldFiles;
    }

    /**
     * delete old archives.
     * @param file is the current log file
     */
    private static void deleteOldArchives( @Nonnull final File file )
    {
        // delete old archives
        File[] oldFileArr = listArchives( file );
        int max = maxArchiveCountConfig.get().intValue();
        // Deletes the oldest entries until max remain, e.g. 7 archives with max 5 delete the first
        // 2.
        if( oldFileArr.length > max && max > 0 )
        {
            int del = oldFileArr.length - max;
            for( int i = 0; i < del; i++ )
            {
                if( !oldFileArr[i].delete() )
                {
                    LogManager.getConfigLogger().error( "unable to delete old log file " + oldFileArr[i] );
                }
            }
        }
    }
}
