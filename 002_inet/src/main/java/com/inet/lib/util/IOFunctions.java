package com.inet.lib.util;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.io.SuffixFilter;
import com.inet.logging.LogManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * I/O Functions
 *
 */
@InternalApi
public class IOFunctions {

    /**
     * Constant for zip file detection
     */
    public static final byte[] PREFIX_ZIP = {0x50, 0x4b};

    /**
     * Constant for error response detection
     */
    public static final byte[] PREFIX_ERROR = {0x45, 0x52, 0x52, 0x4F, 0x52};

    private final static I18nMessages messages = new I18nMessages( "com.inet.lib.i18n.LanguageResources", IOFunctions.class );

    private IOFunctions() {
    }

    /**
     * Close an InputStream and ignore exceptions.
     *
     * @param inputStream
     */
    public static final void close( InputStream inputStream ) {
        // Failures on close are logged at debug level only and never thrown.
        if( inputStream != null ) {
            try {
                inputStream.close();
            } catch( IOException ex ) {
                LogManager.getApplicationLogger().debug( messages
                    .getMsg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
            }
        }
    }

    /**
     * Close an OutputStream and ignore exceptions.
     *
     * @param outputStream
     */
    public static final void close( OutputStream outputStream ) {
        if( outputStream != null ) {
            try {
                outputStream.close();
            } catch( IOException ex ) {
                LogManager.getApplicationLogger().debug( messages
                    .getMsg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
            }
        }
    }

    /**
     * Close an Reader and ignore exceptions.
     *
     * @param reader
     */
    public static final void close( Reader reader ) {
        if( reader != null ) {
            try {
                reader.close();
            } catch( IOException ex ) {
                LogManager.getApplicationLogger().debug( messages
                    .getMsg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
            }
        }
    }

    /**
     * Close an Writer and ignore exceptions.
     *
     * @param writer
     */
    public static final void close( Writer writer ) {
        if( writer != null ) {
            try {
                writer.close();
            } catch( IOException ex ) {
                LogManager.getApplicationLogger().debug( messages
                    .getMsg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
            }
        }
    }

    /**
     * Load all values (line seperated) vom file and return a array.
     *
     * @param file
     * @return the list or an empty list
     */
    public static final String[] loadList( File file ) {
        // Missing files and directories yield an empty array. Lines are trimmed, and blank lines
        // are skipped. The platform default charset is used.
        ArrayList<String> list = new ArrayList<String>();
        if( file.isFile() ) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader( file );
                bufferedReader = new BufferedReader( fileReader );
                String line = bufferedReader.readLine();
                while( line != null ) {
                    line = line.trim();
                    if( line.length() > 0 ) {
                        list.add( line );
                    }
                    line = bufferedReader.readLine();
                }
            } catch( FileNotFoundException umm ) {
                // ignore
            } catch( IOException ex ) {
                LogManager.getApplicationLogger().debug( messages
                    .getMsg( "inet.lib.iofailure", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
            } finally {
                close( bufferedReader );
                close( fileReader );
            }
        }
        String[] toReturn = new String[list.size()];
        list.toArray( toReturn );
        return toReturn;
    }

    /**
     * Save a list of strings 1 line seperated in a file.
     *
     * @param file
     * @param values
     */
    public static final void saveList( File file, String[] values ) {
        FileOutputStream fileStream = null;
        PrintStream printStream = null;
        try {
            // The file is overwritten. Lines use the platform line separator and default charset.
            // A file that cannot be opened is only logged.
            fileStream = new FileOutputStream( file );
            printStream = new PrintStream( fileStream );
            for( String value : values ) {
                printStream.println( value );
            }
        } catch( FileNotFoundException ex ) {
            LogManager.getApplicationLogger().debug( messages
                .getMsg( "inet.lib.iofailure", ex.getMessage(), StringFunctions.traceToString( ex ) ) );
        } finally {
            close( printStream );
            close( fileStream );
        }
    }

    /**
     * Returns an iterator over all files under basedir that end with one of the given suffixes.
     *
     * @param basedir the directory to search
     * @param endsWith the accepted suffixes
     * @return the iterator over the found files
     */
    public static final Iterator<File> fileIterator( File basedir, String[] endsWith ) {
        // The suffix filter is also applied to directories, so directories that match no suffix
        // are not descended into.
        return fileIterator( basedir, new SuffixFilter( endsWith, "" ), false );
    }

    /**
     * Returns an iterator over all files under basedir that end with one of the given suffixes.
     *
     * @param basedir the directory to search
     * @param endsWith the accepted suffixes
     * @param includeDirs true, if the found directories are also returned
     * @return the iterator over the found files
     */
    public static final Iterator<File> fileIterator( File basedir, String[] endsWith, boolean includeDirs ) {
        return fileIterator( basedir, new SuffixFilter( endsWith, "" ), includeDirs );
    }

    /**
     * Returns an iterator over all files under basedir that are accepted by the filter.
     *
     * @param basedir the directory to search
     * @param filter the filter, can be null
     * @return the iterator over the found files
     */
    public static final Iterator<File> fileIterator( File basedir, FileFilter filter ) {
        return fileIterator( basedir, filter, false );
    }

    /**
     * Returns an iterator over all files under basedir that are accepted by the filter.
     *
     * @param basedir the directory to search
     * @param filter the filter, can be null
     * @param includeDirs true, if the found directories are also returned
     * @return the iterator over the found files
     */
    public static final Iterator<File> fileIterator( File basedir, FileFilter filter, boolean includeDirs ) {
        ArrayList<File> files = new ArrayList<File>();
        collectFiles( files, basedir, filter, includeDirs );
        return files.iterator();
    }

    /**
     * The filter is also applied to subdirectories. A directory that the filter rejects is neither
     * listed nor descended into. With a null filter, every entry is taken. listFiles returns null
     * for a non-directory or on an I/O error, and that case adds nothing.
     */
    private static final void collectFiles( List<File> list, File dir, FileFilter filter, boolean includeDirs ) {
        File[] files = null;
        if( filter != null ) {
            files = dir.listFiles( filter );
        } else {
            files = dir.listFiles();
        }
        if( files != null ) {
            for( int i = 0; i < files.length; i++ ) {
                File subfile = files[i];
                if( subfile.isDirectory() ) {
                    if( includeDirs ) {
                        list.add( subfile );
                    }
                    collectFiles( list, subfile, filter, includeDirs );
                } else {
                    list.add( subfile );
                }
            }
        }
    }

    /**
     * Check if there is a ZIP-File. The {@link FastBufferedInputStream} uses mark() and reset() !
     *
     * @param inputStream
     *            the stream
     * @return true, if stream is in ZIP format
     * @throws IOException
     */
    public static boolean isZipFile( FastBufferedInputStream inputStream ) throws IOException {
        return IOFunctions.startsWith( inputStream, PREFIX_ZIP );
    }

    /**
     * Check if the inputStream starts with the given bytes. The InputStream uses {@link InputStream#mark(int)} and
     * {@link InputStream#reset()} ! The input stream must support mark !
     *
     * @param inputStream to check
     * @param bytes
     * @return true, if the inputStream starts with the given bytes
     * @throws IOException
     */
    public static boolean startsWith( FastBufferedInputStream inputStream, byte[] bytes ) throws IOException {
        // Marks and resets around the probe so the stream position is unchanged. A single read is
        // made. If it returns fewer bytes, the rest of the buffer stays 0 and the comparison is
        // then against those zeros.
        inputStream.mark( bytes.length );
        byte[] buffer = new byte[bytes.length];
        inputStream.read( buffer, 0, bytes.length );
        inputStream.reset();
        return Arrays.equals( buffer, bytes );
    }

    /**
     * Check if there is a ZIP-File. The BufferedReader uses mark() and reset() !
     * <p>
     * BEWARE: The BufferedReader has to start from the beginning of the file.
     * </p>
     *
     * @param reader
     *            the reader
     * @return true, if stream is in ZIP format
     * @throws IOException
     */
    public static boolean isZipFile( BufferedReader reader ) throws IOException {
        if( reader == null ) {
            return false;
        }
        // Compares the first two chars with 'P' and 'K'. That matches a ZIP header only if the
        // reader maps those two bytes one-to-one to chars.
        reader.mark( 2 );
        char[] buffer = new char[2];
        reader.read( buffer, 0, buffer.length );
        reader.reset();

        return Arrays.equals( buffer, new char[]{0x50, 0x4b} );

    }

    /**
     * Check if the url points to a local directory. If so the URL could not be loaded as inputstream.<br>
     *
     * @param url the url
     * @return true, if the given url is a directory
     */
    public static boolean isDirectory( URL url ) {
        if( "file".equals( url.getProtocol() ) ) {
            return getFile( url ).isDirectory();
        }
        return false;
    }

    /**
     * Deletes all files and subdirectories under {@code dir} and the directory itself.
     * The deletion is repeated up to 10 times as long as something was deleted.
     *
     * @param dir the directory to delete
     * @return true, if the directory was deleted
     */
    public static boolean deleteDir( File dir ) {
        // A one-element array so that the recursive deleteContents can add to a shared count. Up
        // to 10 passes are made. The loop stops early when a pass deletes nothing, because further
        // passes would not change anything.
        int[] deletedCounter = new int[1];
        // try 10 times, if anything was deleted
        for( int i = 0; i < 10; i++ ) {
            deletedCounter[0] = 0;
            if( deleteContents( dir, deletedCounter ) ) {
                if( dir.delete() ) {
                    return true;
                }
                // The directory vanished without this call deleting it, so the result is false.
                if( !dir.exists() ) {
                    return false;
                }
            }
            if( deletedCounter[0] == 0 ) {
                break;
            }
        }
        return dir.delete();
    }

    /**
     * Delete all files and folder in folder
     *
     * @param dir the folder
     * @return true if all deleted
     */
    private static boolean deleteContents( File dir, int[] deletedCounter ) {
        // Deletes depth-first: children before their directory. The result is false if any entry
        // remained. Each successful delete increments deletedCounter[0].
        boolean successful = true;
        File[] files = dir.listFiles();
        if( files != null ) {
            for( File file : files ) {
                if( file.isDirectory() ) {
                    successful &= deleteContents( file, deletedCounter );
                }
                if( file.delete() ) {
                    deletedCounter[0]++;
                } else {
                    successful = false;
                }
            }
        }
        return successful;
    }

    /**
     * Delete a path and all contents under this path, including subdirectories and files.
     *
     * @param path the path to delete
     * @throws IOException If an exception occurs
     */
    public static void deleteDir( Path path ) throws IOException {
        // Walks the tree and deletes each entry, with up to 10 passes. Another pass runs only when
        // this pass both deleted something and hit a failure. The first failure of the last pass
        // is rethrown. A path that is already missing returns quietly.
        IOException[] failure = new IOException[1];
        int[] deletedCounter = new int[1];
        try {
            // try 10 times, if anything was deleted
            for( int i = 0; i < 10; i++ ) {
                if( Files.notExists( path, LinkOption.NOFOLLOW_LINKS ) ) {
                    break;
                }
                Files.walkFileTree( path, new SimpleFileVisitor<Path>() {

                    @Override
                    public FileVisitResult postVisitDirectory( Path path, IOException exc ) throws IOException {
                        // The directory is deleted after its children, even if listing it reported
                        // an error. Any failure to delete it is recorded by deletePath.
                        return deleteOnFailure( path, exc );
                    }

                    @Override
                    public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException {
                        return deleteEntry( file, attrs );
                    }

                    private FileVisitResult deleteEntry( Path file, BasicFileAttributes attrs )
                                    throws IOException {
                        return deletePath( file );
                    }

                    private FileVisitResult deleteOnFailure( Path file, IOException exc ) throws IOException {
                        return deletePath( file );
                    }

                    private FileVisitResult deletePath( Path file ) {
                        try {
                            Files.delete( file );
                            deletedCounter[0]++;
                        } catch( NoSuchFileException ex ) {
                            // ignore
                        } catch( IOException ex ) {
                            if( failure[0] == null ) {
                                failure[0] = ex;
                            }
                        }
                        return FileVisitResult.CONTINUE;
                    }
                } );
                if( deletedCounter[0] == 0 || failure[0] == null ) {
                    break;
                }
                // The failure is reset so that only errors from the final pass are reported.
                failure[0] = null;
                deletedCounter[0] = 0;
            }

        } catch( NoSuchFileException ex ) {
            // this is not an exception
            LogManager.getApplicationLogger().debug( ex );
        }
        if( failure[0] != null ) {
            throw failure[0];
        }
    }

    /**
     * Copies from a srcDir to a dstDir (Does not copy attributes)
     *
     * @param srcDir the src File
     * @param dstDir
     * @throws IOException when an error occur
     */
    @SuppressFBWarnings(
        value = "PATH_TRAVERSAL_IN",
        justification = "Caller must check it" )
    public static void copyDirectory( File srcDir, File dstDir ) throws IOException {
        // Recurses through children. A plain file is copied over dstFile. mkdir creates only one
        // level, so the parent of dstDir must exist.
        if( srcDir.isDirectory() ) {
            if( !dstDir.exists() ) {
                dstDir.mkdir();
            }
            // list() returns null if srcDir cannot be read, and the loop below does not check for
            // null.
            String[] children = srcDir.list();
            for( String child : children ) {
                copyDirectory( new File( srcDir, child ), new File( dstDir, child ) );
            }
        } else {
            copy( srcDir, dstDir );
        }
    }

    /**
     * Gets inputContent of <code>pURL</code> into a buffer
     *
     * @param pURL
     *            the URL to get buffer from
     * @return the buffer
     * @throws IOException
     *             thrown by URLConnection
     */
    @SuppressFBWarnings(
        value = "URLCONNECTION_SSRF_FD",
        justification = "Caller must check it" )
    public static byte[] getFileBuffer( @Nonnull URL pURL ) throws IOException {
        try( InputStream inputStream = openStreamSupportingRedirect( pURL, 5000 ) ) {
            return IOFunctions.readBytes( inputStream );
        }
    }

    /**
     * Gets the proper formated URL from a local file.
     * <p>
     * <ul>
     * <li>Accepted formats: file:/folder path, file:folder path, /folder/path, folder/path</li>
     * <li>Accepted formated paths are converted from '\' to '/' and paths with space or '%' are encoded.</li>
     * <li>The internal format is file:/</li>
     * </ul>
     * </p>
     *
     * @param filepath the file path to take in any format
     * @return url the url
     * @throws MalformedURLException the malformed URL exception
     */
    @SuppressFBWarnings(
        value = "PATH_TRAVERSAL_IN",
        justification = "Caller must check it" )
    public static URL getFileURL( String filepath ) throws MalformedURLException {
        // A "file:" string that parses as a URL is returned in URI-normalized form. Otherwise, the
        // text after the 5-character prefix is treated as a file path.
        String path = filepath;
        if( path.startsWith( "file:" ) ) {
            try {
                return new URL( path ).toURI().toURL();
            } catch( Exception ex ) {
                // OK path was not a valid URL
                path = path.substring( 5 );
            }
        }
        return getFileURL( new File( path ) );
    }

    /**
     * Gets the proper formated URL from a local file. Use this method instead of {@link File#toURL()} !!! We use URL
     * and URI.<br>
     * Look at the detailed description of {@link URI#toURL()}
     *
     * @param file the file
     * @return The URL
     * @throws MalformedURLException if the URL can't be created
     */
    public static URL getFileURL( File file ) throws MalformedURLException {
        try {
            // A relative path stays relative in the URL instead of being resolved against the
            // working directory. Backslashes become '/'. The URI constructor percent-encodes
            // characters such as spaces and '%'. For example, "a b/c%" becomes file:a%20b/c%25.
            if( !file.isAbsolute() ) {
                String filePath = file.getPath().replace( '\\', '/' );
                if( !filePath.startsWith( "/" ) ) {
                    // Use getRawPath to keep the encoding of '%' (and other) in the file name
                    URI tempURI = new URI( null, null, filePath, null );
                    return new URL( "file", "", tempURI.getRawPath() );
                }
            }
        } catch( URISyntaxException ex ) {
            // continue
        }
        return file.toURI().toURL();
    }

    /**
     * This method returns the file name for a given file based URL
     *
     * @param fileURL the url
     * @return the file name
     * @throws IllegalArgumentException if an unknown protocol was given
     */
    public static String getFileName( URL fileURL ) throws IllegalArgumentException {
        File file = getFile( fileURL );
        return file.getPath();
    }

    /**
     * This method returns a File for a given file based URL
     *
     * @param fileURL the url
     * @return the file
     * @throws IllegalArgumentException if an unknown protocol was given
     */
    @SuppressFBWarnings(
        value = "PATH_TRAVERSAL_IN",
        justification = "Caller must check it" )
    public static File getFile( URL fileURL ) throws IllegalArgumentException {
        if( !"file".equals( fileURL.getProtocol() ) ) {
            throw new IllegalArgumentException( "Protocol is not file: " + fileURL );
        }
        // retrieve the path and convert path to filename
        String filePath = EncodingFunctions.decodeUrlPath( fileURL.getPath() );
        // support UNC Paths file:////
        final String authority = fileURL.getHost();
        if( (authority != null) && (authority.length() > 0) ) {
            // UNC Path, prepare filename as "//"+authority+filePath
            filePath = "//" + authority + filePath;
        }
        return new File( filePath );
    }

    /**
     * Try to find the valid URL. Returns <code>null</code> if the value is <code>null</code>.
     *
     * @param enteredURL the entered value
     * @return the URL
     */
    @Nullable
    @SuppressFBWarnings(
        value = "PATH_TRAVERSAL_IN",
        justification = "Caller must check it" )
    public static URL getURLFromString( String enteredURL ) {
        if( enteredURL == null ) {
            return null;
        }
        // Input is tried in this order: as a file URL, then as a URL normalized through URI, then
        // as a URL with extra escaping, then as the raw parsed URL, and finally as a local file
        // path.
        if( enteredURL.toLowerCase().startsWith( "file:" ) ) {
            try {
                return IOFunctions.getFileURL( enteredURL );
            } catch( Throwable t ) {
                // continue
            }
        }

        URL url = null;
        try {
            url = new URL( enteredURL);
        } catch( Throwable t ) {
            // continue
        }
        if( url != null ) {
            try {
                return url.toURI().toURL();
            } catch( Throwable t ) {
                // continue
            }
            try {
                // The URI constructor do more escaping for standard URL chars (like spaces)
                return new URI(null, enteredURL, null).toURL();
            } catch( Throwable t ) {
                // continue
            }
            // it is a valid URL
            return url;
        }

        try {
            // using a file: instead of URL would be all right
            return new File(enteredURL).toURI().toURL();
        } catch( Throwable t ) {
            // continue
        }

        return url;
    }

    /**
     * Replace a file with a directory and deleteOnExit
     *
     * @param tmpFile A valid tmp file
     * @return The tmpdir
     * @throws IOException If an IOException occurs
     */
    public static File replaceTempFileWithDirectory( File tmpFile ) throws IOException {

        // The temp file must be deleted before a directory of the same name can be created.
        // deleteOnExit removes the directory only if it is empty at exit.
        if( !tmpFile.delete() ) {
            throw new IOException( "Could not delete temp file: " + tmpFile.getAbsolutePath() );
        }
        if( !tmpFile.mkdir() ) {
            throw new IOException( "Could not create temp directory: " + tmpFile.getAbsolutePath() );
        }
        tmpFile.deleteOnExit();
        return tmpFile;
    }

    /**
     * Copies <code>srcFile</code> to <code>dstFile</code>. If <code>dstFile</code> does not exist, it is created. If
     * <code>dstFile</code> does exist, it is overwritten.
     *
     * @param srcFile the source file location
     * @param dstFile the destination file location
     * @throws IOException On various IO errors
     * @see #copy(Path, Path)
     */
    public static void copy( File srcFile, File dstFile ) throws IOException {
        copy( srcFile.toPath(), dstFile.toPath() );
    }

    /**
     * Get a InputStream for ascii data. The data can later you readed with {@link #readAsciiString(File)}.
     *
     * @param data the ascii data as string
     * @return the InputStream that contain the ascii data
     */
    @Nonnull
    public static InputStream getAsciiStream( String data ) {
        byte[] bytes = new byte[data.length()];
        data.getBytes( 0, bytes.length, bytes, 0 );
        return new FastByteArrayInputStream( bytes );
    }

    /**
     * Read ascii data from a InputStreams and return as string.
     *
     * @param inputStream the ascii data
     * @return the string
     * @throws IOException If an exception occurs
     */
    @Nonnull
    public static String readAsciiString( InputStream inputStream ) throws IOException {
        byte[] bytes = readBytes( inputStream );
        // The hibyte 0 constructor maps each byte to a char from 0 to 255. This is the inverse of
        // getAsciiStream.
        return new String( bytes, 0 );
    }

    /**
     * Read ascii data from a file and return as string.
     *
     * @param file the ascii data
     * @return the string
     * @throws IOException If an exception occurs
     */
    @Nonnull
    public static String readAsciiString( File file ) throws IOException {
        byte[] bytes = readBytes( file );
        return new String( bytes, 0 );
    }

    /**
     * Read string data from a InputStreams and return as string.
     *
     * @param inputStream the data
     * @param charset the charset to use to read the input stream
     * @return the string
     * @throws IOException If an exception occurs
     */
    @Nonnull
    public static String readString( InputStream inputStream, Charset charset ) throws IOException {
        byte[] bytes = readBytes( inputStream );
        return new String( bytes, charset );
    }

    /**
     * Read string data from a file and return as string.
     *
     * @param file the data
     * @param charset the charset to use to read the string from the file
     * @return the string
     * @throws IOException If an exception occurs
     */
    @Nonnull
    public static String readString( File file, Charset charset ) throws IOException {
        byte[] bytes = readBytes( file );
        return new String( bytes, charset );
    }

    /**
     * Reads the complete content of a file to a byte[].
     *
     * @param file File
     * @return byte[] - all data from File
     * @throws IOException -
     */
    public static byte[] readBytes( File file ) throws IOException {
        if( file == null ) {
            throw new IllegalArgumentException( "file is null" );
        }

        // The stream is closed even if reading fails. A missing file throws FileNotFoundException,
        // and a null file throws IllegalArgumentException.
        FileInputStream fis = new FileInputStream( file );
        try {
            return readBytes( fis );
        } finally {
            IOFunctions.close( fis );
        }
    }

    /**
     * Reads the complete content of an InputStream to a byte[].
     *
     * @param inputStream InputStream
     * @return byte[] - all data from InputStream
     * @throws IOException -
     */
    public static byte[] readBytes( InputStream inputStream ) throws IOException {
        // Returns null for a null stream, so callers must check. The initial capacity is sized
        // from available() to reduce regrowth.
        if( inputStream == null ) {
            return null;
        }
        FastByteArrayOutputStream out = new FastByteArrayOutputStream( inputStream.available() );
        copyData( inputStream, out );
        return out.toByteArray();
    }

    /**
     * Copy data from inputStream to outputStream. It returns the total number of bytes transferred.
     *
     * @param inputStream
     * @param outputStream
     * @return The total number of bytes transferred
     * @throws IOException
     */
    public static long copyData( InputStream inputStream, OutputStream outputStream ) throws IOException {
        // Buffer size is between 4 KiB and 64 KiB, guided by available(). For example, available()
        // of 10 gives 4096, and available() of 1 MiB gives 65536.
        byte[] transferBuffer = new byte[Math.max( 4096, Math.min( 65536, inputStream.available() ) )];
        long totalBytesRead = 0;
        int bytesRead;
        // The loop also ends when read returns 0, not only on -1.
        while( ( bytesRead = inputStream.read( transferBuffer ) ) > 0 ) {
            outputStream.write( transferBuffer, 0, bytesRead );
            totalBytesRead += bytesRead;
        }
        return totalBytesRead;
    }

    /**
     * Reads as much bytes so that the buffer is fully filled
     *
     * @param inputStream
     * @param buffer that is to be fully filled with bytes, except on end of stream
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     */
    public static int readCompletely( InputStream inputStream, byte[] buffer ) throws IOException {
        return readCompletely( inputStream, buffer, 0, buffer.length );
    }

    /**
     * Reads as much bytes so that the buffer is fully filled
     *
     * @param inputStream
     * @param buffer that is to be fully filled with bytes, except on end of stream
     * @param offset
     * @param length
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     */
    public static int readCompletely( InputStream inputStream, byte[] buffer, int offset, int length ) throws IOException {
        // Repeats reads until length bytes are read or the stream ends. Returns -1 only when the
        // stream ended before any byte was read. Otherwise it returns the count, which may be
        // shorter than length only at the end of the stream.
        int read;
        int totalRead = 0;
        while( totalRead < length ) {
            read = inputStream.read( buffer, offset + totalRead, length - totalRead );
            if( read < 0 ) {
                return totalRead == 0 ? -1 : totalRead;
            }
            totalRead += read;
        }
        return totalRead;
    }

    /**
     * Compare a IP address with a IP mask
     *
     * @param address IP address
     * @param mask A mask
     * @return -1, 1 or 0 like Comparable
     * @throws Exception the address is invalid
     */
    public static int compareIPAdress( String address, String mask ) throws Exception {
        // Compares two addresses lexicographically over all 10 slots from parseIPAddress. An IPv4
        // address has zeros in slots 0..5, so it sorts at or before any IPv6 address that has a
        // nonzero high group. The result is -1, 0 or 1 on the first differing slot.
        if( address == null || mask == null || address.length() == 0 || mask.length() == 0 ) {
            throw new Exception( "comparing address \"" + address + "\" with \"" + mask + "\" is not possible" );
        }
        int[] addr = parseIPAddress( address );
        int[] m = parseIPAddress( mask );

        for( int i = 0; i < m.length; i++ ) {
            if( addr[i] < m[i] ) {
                return -1;
            }
            if( addr[i] > m[i] ) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Convert ip address into a array of int.
     *
     * @param address an IP address to convert
     * @return A array with the length is 10, for IPv4 the values from index 6 are the IP parts
     */
    private static int[] parseIPAddress( String address ) throws Exception {
        // Parses an address into 10 slots so that IPv4 and IPv6 can be compared slot by slot. IPv4
        // fills slots 6..9. Pure IPv6 fills 0..7. IPv6 with a dotted tail fills 0..5 with hex and
        // 6..9 with the four decimal parts. Unused slots stay 0. Input that would overflow the
        // array or fails to parse as a number is reported as an invalid address.
        int[] addr = new int[10];
        try {
            // Drops a zone suffix after '%', as in "fe80::1%eth0".
            int pos = address.lastIndexOf( '%' );
            if( pos != -1 ) {
                address = address.substring( 0, pos );
            }
            //If host cobtains a prefix length, then separate it out
            if( ( pos = address.indexOf( '/' ) ) != -1 ) {
                String s = address.substring( pos + 1, address.length() );
                int prefixlen = -1;
                try {
                    prefixlen = Integer.parseInt( s );
                } catch( NumberFormatException e ) {
                    //bad prefix
                }
                // A numeric prefix length from 0 to 128 is dropped. For any other text after '/',
                // that text itself is used as the address.
                if( prefixlen >= 0 && prefixlen <= 128 ) {
                    address = address.substring( 0, pos );
                } else {
                    address = address.substring( pos + 1, address.length() );
                }
            }
            if( address.indexOf( '.' ) != -1 && address.indexOf( ':' ) == -1 ) {
                // it is a IPv4 Address
                StringTokenizer toc = new StringTokenizer( address, "." );
                // Slot 6 is the start index for IPv4, matching the position of an IPv4 tail inside
                // an IPv6 address.
                int c = 6;
                while( toc.hasMoreElements() ) {
                    int i = Integer.parseInt( toc.nextToken() );
                    addr[c] = i;
                    c++;
                }
            } else if( address.indexOf( ':' ) != -1 ) {
                // it is a IPv6 address
                address = normalizeIPv6( address );
                StringTokenizer toc = new StringTokenizer( address, ":" );
                int c = 0;
                while( toc.hasMoreElements() ) {
                    String hex = toc.nextToken();
                    // The last part of the address could be ayn IPv4 address
                    if( hex.indexOf( '.' ) != -1 ) {
                        StringTokenizer toc2 = new StringTokenizer( hex, "." );
                        while( toc2.hasMoreElements() ) {
                            int i = Integer.parseInt( toc2.nextToken() );
                            addr[c] = i;
                            c++;
                        }
                    } else {
                        // IPv6 groups are hexadecimal. Only dotted parts are parsed as decimal.
                        int i = Integer.parseInt( hex, 16 );
                        addr[c] = i;
                        c++;
                    }
                }
            } else {
                throw new Exception( "Address \"" + address + "\" is neither an Internet Protocol version 4 (IPv4) address nor an Internet"
                                    + " Protocol version 6 (IPv6) address." );
            }
        } catch( NumberFormatException e ) {
            throw new Exception( "Address \"" + address + "\" is invalid" );
        } catch( ArrayIndexOutOfBoundsException e ) {
            throw new Exception( "Address \"" + address + "\" is invalid" );
        }
        return addr;
    }

    /**
     * Normalize a IPv6 address. In the normalized address a "::" is replaced by a segment of zeros.
     *
     * @param addressString IP address
     * @return normalized IP address
     */
    public static String normalizeIPv6( String addressString ) {
        // Expands "::" into the missing zero groups so there are 8 groups in total. For example,
        // "fe80::1" splits into ["fe80","","1"], which gives condense = 8 - 2 = 6 and the result
        // fe80:0:0:0:0:0:0:1. A leading "::" yields an empty first part, and i > 0 routes that
        // part to the else branch as a single "0".
        String[] parts = addressString.split( ":" );
        StringBuilder normalizedAddress = new StringBuilder();
        for( int i = 0; i < parts.length; i++ ) {
            if( parts[i].length() == 0 && i > 0 ) {
                // parts to fill
                int condense = 8 - ( parts.length - 1 );
                //remove last entry, it can be a IPv4 address
                String part = parts[parts.length - 1];
                // A dotted IPv4 tail takes the room of two hex groups, so one fewer zero group is
                // inserted.
                if( condense > 0 && part != null && part.indexOf( '.' ) != -1 ) {
                    condense--;
                }
                for( int count = 0; count < condense; count++ ) {
                    if( normalizedAddress.length() > 0 ) {
                        normalizedAddress.append( ":" );
                    }
                    normalizedAddress.append( "0" );
                }
            } else {
                if( normalizedAddress.length() > 0 ) {
                    normalizedAddress.append( ":" );
                }
                // An empty part that is not expanded (the first one) still becomes "0", so that
                // the group positions stay aligned.
                if( parts[i].length() == 0 ) {
                    normalizedAddress.append( "0" );
                } else {
                    normalizedAddress.append( parts[i] );
                }
            }
        }
        return normalizedAddress.toString();
    }

    /**
     * Returns a byte[] for a serialized throwable.
     *
     * @param ex The throwable that will be serialized
     * @return A byte[] that contain a serialized throwable
     */
    public static byte[] serialize( Throwable ex ) {
        try {
            return serializeThrowable( ex );
        } catch( IOException e ) {
            // causes may have not been serializable, possibility of recursion
            if( fixCauseChain( ex ) ) {
                return serialize( ex );
            } else {
                Exception serex = null;
                try {
                    // fallback: serialize a plain exception with the message and stack trace
                    serex = new Exception( ex.toString() );
                    serex.setStackTrace( ex.getStackTrace() );
                    return serializeThrowable( serex );
                } catch( Exception ex2 ) {
                    RuntimeException e2 = new RuntimeException();
                    e2.initCause( ex2 );
                    throw e2;
                }
            }
        }
    }

    /**
     * Walks to the second-to-last throwable in the cause chain and sets its cause field to itself.
     * Throwable treats a self-reference as "no cause", so this drops the deepest cause. Returns
     * true when a link was cut, and false when there is no cause or the field cannot be reached.
     * Each call removes exactly one level, so the retries in serialize always end.
     */
    private static boolean fixCauseChain( Throwable ex ) {
        try {
            Field causeField = Throwable.class.getDeclaredField( "cause" );
            causeField.setAccessible( true );
            Throwable cause;
            while( true ) {
                cause = ex.getCause();
                if( cause == null ) {
                    return false;
                } else if( cause.getCause() == null ) {
                    // A self-reference makes getCause() return null. The innermost cause is
                    // detached here, and the rest of the chain is kept.
                    causeField.set( ex, ex );
                    return true;
                }
                ex = cause;
            }
        } catch( Exception e ) {
            return false;
        }
    }

    /**
     * Closing the ObjectOutputStream before toByteArray() flushes its block buffer. Without the
     * close, the returned bytes could be incomplete.
     */
    private static byte[] serializeThrowable( Throwable ex ) throws IOException {
        FastByteArrayOutputStream bout = new FastByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( bout );
        oos.writeObject( ex );
        oos.close();
        return bout.toByteArray();
    }

    /**
     * Alternative to the old file implementation.
     *
     * @param source the source file
     * @param target the target file
     * @throws IOException any more specific exception
     */
    public static void copy( final Path source, final Path target ) throws IOException {
        Files.copy( source, target, StandardCopyOption.REPLACE_EXISTING );
    }

    /**
     * Alternative to the old directory implementation.
     *
     * @param srcDir the source dir
     * @param targetDir the target dir
     * @throws IOException any more specific exception
     */
    public static void copyDirectory( final Path srcDir, final Path targetDir ) throws IOException {
        // If srcDir is a plain file, no directory is created. The walk then copies it onto
        // targetDir resolved against an empty relative path.
        if( Files.isDirectory( srcDir ) ) {
            Files.createDirectories( targetDir );
        }
        Files.walkFileTree( srcDir, new FileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException {
                return copyFile( file, attrs );
            }

            @Override
            public FileVisitResult visitFileFailed( Path file, IOException exc ) throws IOException {
                return rethrowFailure( file, exc );
            }

            @Override
            public FileVisitResult preVisitDirectory( Path directory, BasicFileAttributes attrs ) throws IOException {
                return copyEntryIfAbsent( directory, attrs );
            }

            @Override
            public FileVisitResult postVisitDirectory( Path directory, IOException exc ) throws IOException {
                return skipFailedEntry( directory, exc );
            }

            // Called for each directory, including srcDir itself. Files.copy on a directory
            // creates an empty directory. A directory that already exists is kept as it is.
            private FileVisitResult copyEntryIfAbsent( Path sourceName, BasicFileAttributes attributes ) throws IOException {
                CopyOption[] opts = new CopyOption[0];
                // The relative part is resolved as a String so that source and target may belong
                // to different file systems.
                Path targetEntry = targetDir.resolve( srcDir.toAbsolutePath().relativize( sourceName.toAbsolutePath() ).toString() );
                try {
                    Files.copy( sourceName, targetEntry, opts );
                } catch( FileAlreadyExistsException ex ) {
                    // can be ignored
                }
                return FileVisitResult.CONTINUE;
            }

            private FileVisitResult copyFile( Path sourceName, BasicFileAttributes attributes ) throws IOException {
                // Files are overwritten, and attributes are not copied.
                Files.copy( sourceName, targetDir.resolve( srcDir.toAbsolutePath().relativize( sourceName.toAbsolutePath() ).toString() ),
                    StandardCopyOption.REPLACE_EXISTING );
                return FileVisitResult.CONTINUE;
            }

            private FileVisitResult rethrowFailure( Path file, IOException exc ) throws IOException {
                throw exc;
            }

            // Errors reported after visiting a directory are ignored. Errors reading a file are
            // rethrown by rethrowFailure.
            private FileVisitResult skipFailedEntry( Path directory, IOException exc ) {
                return FileVisitResult.CONTINUE;
            }
        } );
    }

    /**
     * Open as connection via URL and follow the HTTP redirect to get the page from the target machine.
     *
     * @param url the URL of the page
     * @param timeout the timeout
     * @return the stream to read the data
     * @throws IOException if the URL can't be loaded
     */
    @SuppressFBWarnings(
        value = "URLCONNECTION_SSRF_FD",
        justification = "Caller must check it" )
    public static InputStream openStreamSupportingRedirect( @Nonnull URL url, int timeout )
                    throws IOException {
        // Follows redirects by hand so that each hop gets the same timeouts and Basic
        // authorization. Any response from 301 to 399 other than 304 counts as a redirect.
        URLConnection connection = url.openConnection();
        if( connection instanceof HttpURLConnection ) {
            HttpURLConnection con = (HttpURLConnection)connection;
            int redirects = 0;
            boolean redirect;
            do {
                con.setConnectTimeout( timeout );
                con.setReadTimeout( timeout );
                con.setInstanceFollowRedirects( true );
                // send the user info of the given URL as basic authentication
                if( url.getUserInfo() != null ) {
                    con.setRequestProperty( "Authorization", "Basic " +
                                    Base64.getEncoder().encodeToString( url.getUserInfo().getBytes( StandardCharsets.UTF_8 ) ) );
                }
                con.connect();
                int resp = con.getResponseCode();
                redirect = resp > 300 && resp < 400 && resp != 304;
                // After 5 followed redirects, the loop stops and returns the stream of the last
                // response, even if that response is itself a redirect.
                if( redirect && redirects < 5 ) {
                    String newUrl = con.getHeaderField( "Location" );
                    con = (HttpURLConnection)new URL( newUrl ).openConnection();
                    redirects++;
                } else {
                    // OK
                    return con.getInputStream();
                }
            } while( redirect );
        }
        // no redirect
        return connection.getInputStream();
    }

    /**
     * Check if the filename tries to leave the application folder.
     *
     * @param fileName to check
     * @return true, if it was ".." to go up is the path detected
     */
    public static boolean isPathTraversal( @Nullable String fileName ) {
        // Only ".." as a whole path segment counts, with either slash style. For example,
        // "a/../b", "../x", "a\\.." and ".." return true, while "a..b" returns false.
        if( fileName == null ) {
            return false;
        }
        if( !fileName.contains( ".." ) ) {
            // no need to check more
            return false;
        }
        // edge cases of ../
        fileName = fileName.replace( '\\', '/' );
        if( fileName.contains( "/../" ) || fileName.startsWith( "../" ) || fileName.endsWith( "/.." ) || fileName.equals( ".." ) ) {
            return true;
        }
        return false;
    }

    /**
     * Create a {@link DataInputStream} from the next bytes of a RandomAccessFile. The bytes are read completely into
     * a buffer in memory, so the returned stream does not access the file.
     *
     * @param raFile the input, the current file pointer is the start of the data
     * @param maxLimit the count of bytes to read
     * @return an new copy of the data as InputStream
     * @throws IOException in case of IO error
     */
    @Nonnull
    public static DataInputStream loadDataInputStream( @Nonnull RandomAccessFile raFile, int maxLimit ) throws IOException {
        // copy the data to a local buffer
        byte[] buffer = new byte[maxLimit];
        // readFully throws EOFException if fewer than maxLimit bytes remain. On success, the file
        // pointer has advanced by maxLimit.
        raFile.readFully( buffer );
        return new DataInputStream( new FastByteArrayInputStream( buffer ) );
    }

    /**
     * Writes int to channel.
     *
     * @param channel the WritableByteChannel
     * @param value int
     * @throws IOException any exception
     */
    public static void writeInt( @Nonnull WritableByteChannel channel, int value ) throws IOException {
        // The absolute putInt leaves the position at 0, so all 4 bytes are offered in big-endian
        // order.
        channel.write( ByteBuffer.allocate( 4 ).putInt( 0, value ) );
    }

    /**
     * Reads an int from channel.
     *
     * @param channel the ReadableByteChannel
     * @return the int value
     * @throws IOException any exception
     */
    public static int readInt( ReadableByteChannel channel ) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate( 4 );
        // A single read is made. getInt(0) reads big-endian and ignores the position, so bytes
        // that were not read stay 0.
        channel.read( buffer );
        return buffer.getInt( 0 );
    }
}
