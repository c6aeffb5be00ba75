package com.inet.http.utils;

import com.inet.annotations.InternalApi;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * This class provide access to a hashmap to map file extension to the corresponding mime-type.
 */
@InternalApi
public class MimeTypes {

    /** The mime type for unknown file types */
    public static final String UNKNOWN    = "application/octet-stream";

    /** The mime type for executable files */
    public static final String BIN        = "application/crystalclear";

    /** The mime type for pdf files */
    public static final String PDF        = "application/pdf";

    /** The mime type for postscript (EPS) files */
    public static final String PS         = "application/ps";

    /** The mime type for Rich Text Fomat files */
    public static final String RTF        = "application/msword";

    /** The mime type for spreadsheet excel files */
    public static final String XLS        = "application/vnd.ms-excel";

    /** The mime type for spreadsheet excel files (OOXML) */
    public static final String XLSX       = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /** The mime type for comma seperated value files from excel */
    public static final String CSV        = "text/x-comma-separated-values";

    /** The mime type for extensible markup language files */
    public static final String XML        = "text/xml; charset=utf-8";

    /** The mime type for text files */
    public static final String TXT        = "text/plain; charset=utf-8";

    /** The mime type for hyper text markup language files */
    public static final String HTM        = "text/html; charset=utf-8";

    /** The mime type for jpeg picture files */
    public static final String JPEG        = "image/jpeg";
    /** the mime type for jpeg picture files */
    public static final String JPG        = "image/jpeg";

    /** the mime type for jpeg 2000 picture files */
    public static final String JP2        = "image/jp2";

    /** the mime type for the portable network graphics files */
    public static final String PNG        = "image/png";

    /** the mime type for the graphics interchange format fileds */
    public static final String GIF        = "image/gif";

    /** the mime type for bitmap files */
    public static final String BMP        = "image/bmp";

    /** the mime type for scalable vector graphic files */
    public static final String SVG        = "image/svg+xml";

    /** the mime type for windows icon files */
    public static final String ICO        = "image/x-icon";

    /** the mime type for Google WebP files */
    public static final String WEBP   = "image/webp";

    /** the mime type for avif files */
    public static final String AVIF   = "image/avif";

    /** the mime tyoe for cascading style sheets files */
    public static final String CSS        = "text/css";

    /** the mime type for Open Document Format spreadsheet files */
    public static final String ODS        = "application/vnd.oasis.opendocument.spreadsheet";

    /** the mime type for Java Script Open Notation files */
    public static final String JSON         = "application/json";

    /** the mime type for Java Script files */
    public static final String JAVASCRIPT   = "application/javascript; charset=utf-8";

    public static final String WOFF         = "application/font-woff";

    public static final String DOCX         = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /** the mime type for JRA files */
    public static final String JRA          = "application/jra";

    /** the mime type for JAR files */
    public static final String JAR          = "application/java-archive";

    /** the mime type for ZIP files */
    public static final String ZIP          = "application/zip";

    public static final String JSON_BINARY  = "application/binary-json";

    public static final String JSON_ERROR   = "application/error-json";

    public static final String JSON_HELPDESK = "application/helpdesk-json";

    public static final String JSON_HELPDESK_ERROR = "application/helpdesk-error-json";

    public static final String MSI          = "application/x-msi";

    public static final String DMG          = "application/x-apple-diskimage";

    public static final String RPM          = "application/x-redhat-package";

    public static final String DEB          = "application/vnd.debian.binary-package";

    private static final HashMap<String, String> extensionToMimeType = new HashMap<>( );

    static {
        extensionToMimeType.put( "pdf", PDF );
        extensionToMimeType.put( "ps", PS );
        extensionToMimeType.put( "rtf", RTF );
        // Putting "pdf" again keeps the same value, so the entry is unchanged.
        extensionToMimeType.put( "pdf", PDF );
        extensionToMimeType.put( "xls", XLS );
        extensionToMimeType.put( "xlsx", XLSX );
        extensionToMimeType.put( "csv", CSV );
        extensionToMimeType.put( "xml", XML );
        extensionToMimeType.put( "txt", TXT );
        extensionToMimeType.put( "html", HTM );
        extensionToMimeType.put( "htm", HTM );
        extensionToMimeType.put( "jpg", JPEG );
        extensionToMimeType.put( "jpeg", JPEG );
        extensionToMimeType.put( "jp2", JP2 );
        extensionToMimeType.put( "png", PNG );
        extensionToMimeType.put( "gif", GIF );
        extensionToMimeType.put( "bmp", BMP );
        extensionToMimeType.put( "ico", ICO );
        extensionToMimeType.put( "webp", WEBP );
        extensionToMimeType.put( "avif", AVIF );
        extensionToMimeType.put( "css", CSS );
        extensionToMimeType.put( "svg", SVG );
        extensionToMimeType.put( "ods", ODS );
        extensionToMimeType.put( "json", JSON );
        extensionToMimeType.put( "js",  JAVASCRIPT );
        extensionToMimeType.put( "woff", WOFF );
        extensionToMimeType.put( "jra", JRA );
        extensionToMimeType.put( "jar", JAR );
        extensionToMimeType.put( "zip", ZIP );
        extensionToMimeType.put( "docx", DOCX );
        extensionToMimeType.put( "msi", MSI );
        extensionToMimeType.put( "dmg", DMG );
        extensionToMimeType.put( "rpm", RPM );
        extensionToMimeType.put( "deb", DEB );
    }

    /**
     * Gets the mime type for the file node by filename
     *
     * @param fileName name of a file, can be <code>null</code>
     * @return the media type of the file (never <code>null</code>)
     */
    @Nonnull
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification  = "No file access" )
    public static String getMimeType( String fileName )
    {
        // Null and empty names return UNKNOWN at once without a lookup or probe.
        if( fileName == null || fileName.isEmpty() )
        {
            return UNKNOWN;
        }
        // Takes everything after the last dot and lower-cases it, so "Report.PDF" maps to "pdf".
        // With no dot, lastIndexOf returns -1 and the whole name becomes the key, e.g. "zip" maps
        // to ZIP like "a.zip".
        String ext = fileName.substring( fileName.lastIndexOf( '.' ) + 1 );
        String value = extensionToMimeType.get( ext.toLowerCase() );
        if( value == null )
        {
            try
            {
                // "x." is a small trick to ensure there is an point in the extension and the check of the probeContentType have a fallback for
                // file without extensions but with an special name like "Dockerfile"
                if( !fileName.contains( "." ) )
                {
                    // The prefix only changes the value handed to the probe; the table lookup
                    // above has already used the unchanged name.
                    fileName = "x." + fileName;
                }
                // Probing only runs when the fixed table has no entry, so the table always wins
                // over the platform's detection. The name is used as a path only; probeContentType
                // may still return null, which falls through to UNKNOWN.
                value = Files.probeContentType( new File( fileName ).toPath() );
            }
            catch( Exception ex )
            {
                // there was any issue in the test
            }
            // Failures and unknown results from the probe both end as UNKNOWN, so the method never
            // returns null.
            if( value == null )
            {
                value = UNKNOWN;
            }
        }
        return value;
    }

    /**
     * Automatic detection of mime type from data.<br>
     * Currently supported are: <br>
     * <ul>
     * <li>application/octet-stream
     * <li>image/gif
     * <li>image/jpeg
     * <li>image/jp2
     * <li>image/png
     * <li>image/svg+xml
     * <li>image/webp
     * <li>text/html
     * <li>text/xml
     * </ul>
     *
     * @param data binary data
     * @return detected mime type. Result is never null
     */
    @Nonnull
    public static String getMimeTypeFromData( byte[] data )
    {
        int pos = 0;
        // Requires at least five bytes from the current position, so every data[pos + 1], data[pos
        // + 2] and data[pos + 4] read below stays in bounds. Null, short or whitespace-only input
        // yields UNKNOWN.
        while( data != null && data.length >= 5 + pos )
        {
            switch( data[pos] )
            {
                // Leading line breaks and spaces are skipped one byte at a time before the first
                // significant byte is examined. Tabs are not skipped.
                case '\n':
                case '\r':
                case ' ':
                    pos++;
                    continue;
                case 0x3C: // <
                    switch( data[pos + 1] )
                    {
                        case 0x73: // s
                            return MimeTypes.SVG;
                        case 0x3F: // ?
                            return MimeTypes.XML;
                        case 0x68: // h
                        case 0x48: // H
                            return MimeTypes.HTM;
                        case 0x21: // !
                            // could be an comment <!--
                            if( data[pos + 2] == '-' )
                            {
                                // Skips past "<!-" and then to the first '>' after it, so a
                                // leading comment does not decide the type; the loop then checks
                                // the content behind it again.
                                pos += 3;
                                while( data.length > pos )
                                {
                                    if( data[pos] == '>' )
                                    {
                                        pos++;
                                        break;
                                    }
                                    pos++;
                                }
                                // If no '>' follows, pos reaches data.length, the length check in
                                // the loop fails and the result is UNKNOWN.
                                continue;
                            }
                            // "<!" not followed by '-' is treated as HTML, for example a doctype.
                            return MimeTypes.HTM;
                        default:
                            return MimeTypes.UNKNOWN;
                    }
                // Only the first significant byte is compared, so any data starting with these
                // bytes is reported with the matching type, whatever follows.
                case 0x47: // GIF
                    // GIF87a or GIF89a
                    return MimeTypes.GIF;
                case 0x52: // Webp
                    return MimeTypes.WEBP;
                case (byte)0xFF:
                    return MimeTypes.JPEG;
                case (byte)0x89:
                    return MimeTypes.PNG;
                case 0:
                    // Five bytes are guaranteed here, so data[pos + 4] can be read. A zero byte
                    // without 'j' at that offset falls through to UNKNOWN.
                    if( data[pos + 4] == 'j' )
                    {
                        return MimeTypes.JP2;
                    }
            }
            // Any other first significant byte ends the scan at once.
            return MimeTypes.UNKNOWN;
        }
        return MimeTypes.UNKNOWN;
    }
}
