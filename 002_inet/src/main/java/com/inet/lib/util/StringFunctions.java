package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * Helper functions for strings: checks, encodings, messages of errors.
 */
@InternalApi
public class StringFunctions {

    private StringFunctions() {
        // static helpers only
    }

    /**
     * Checks whether the string is null or has no characters.
     * @param str the string
     * @return true if null or empty
     */
    public static boolean isEmpty( @Nullable String str ) {
        return str == null || str.isEmpty();
    }

    /**
     * Encodes the characters with a special meaning in HTML and writes line breaks as &lt;br&gt;.
     * @param str the text, may be null
     * @return the encoded text, an empty string for null
     */
    @Nonnull
    public static String encodeHTML( @Nullable String str ) {
        return encodeHTML( str, true );
    }

    /**
     * Encodes the characters with a special meaning in HTML.
     * @param str the text, may be null
     * @param lineBreaks true, to write line breaks as &lt;br&gt;; false, to keep them
     * @return the encoded text, an empty string for null
     */
    @Nonnull
    public static String encodeHTML( @Nullable String str, boolean lineBreaks ) {
        return encode( str, false, lineBreaks );
    }

    /**
     * Encodes the characters with a special meaning in XML, and control characters as references.
     * @param str the text, may be null
     * @return the encoded text, an empty string for null
     */
    @Nonnull
    public static String encodeXML( @Nullable String str ) {
        return encode( str, true, false );
    }

    /**
     * Encodes the characters with a special meaning in HTML or XML.
     * @param str the text, may be null
     * @param xml true for XML: the apostrophe as &amp;apos;, control characters as references; false for HTML
     * @param lineBreaks true, to write line breaks as &lt;br&gt;; false, to keep them
     * @return the encoded text, an empty string for null
     */
    @Nonnull
    private static String encode( @Nullable String str, boolean xml, boolean lineBreaks ) {
        if( str == null ) {
            return "";
        }
        // Room for a few entities before the builder has to grow.
        StringBuilder builder = new StringBuilder( str.length() + 16 );
        for( int i = 0; i < str.length(); i++ ) {
            char c = str.charAt( i );
            switch( c ) {
                case '<':
                    builder.append( "&lt;" );
                    break;
                case '>':
                    builder.append( "&gt;" );
                    break;
                case '&':
                    builder.append( "&amp;" );
                    break;
                case '"':
                    builder.append( "&quot;" );
                    break;
                case '\'':
                    // &#39; because &apos; is not an HTML 4 entity; XML defines &apos;.
                    builder.append( xml ? "&apos;" : "&#39;" );
                    break;
                case '\r':
                    // With line breaks the '\r' is dropped, so "a\r\nb" becomes "a<br>b" with a
                    // single break.
                    if( !lineBreaks ) {
                        builder.append( c );
                    }
                    break;
                case '\n':
                    builder.append( lineBreaks ? "<br>" : "\n" );
                    break;
                default:
                    // XML only: characters below 0x20 except tab become numeric references, for
                    // example 0x01 as "&#1;". '\r' and '\n' never get here.
                    if( xml && c < 0x20 && c != '\t' ) {
                        builder.append( "&#" ).append( (int)c ).append( ';' );
                    } else {
                        builder.append( c );
                    }
            }
        }
        return builder.toString();
    }

    /**
     * Compares the text with a pattern in which '*' stands for any number of characters and '?' for
     * exactly one. Upper and lower case count.
     * @param text the text
     * @param pattern the pattern
     * @return true if the whole text matches the pattern
     */
    public static boolean likeCaseSensitive( @Nonnull String text, @Nonnull String pattern ) {
        // star is the pattern index of the last '*', and mark is the text index where its match
        // currently ends.
        int t = 0, p = 0, star = -1, mark = 0;
        while( t < text.length() ) {
            if( p < pattern.length() && ( pattern.charAt( p ) == '?' || pattern.charAt( p ) == text.charAt( t ) ) ) {
                t++;
                p++;
            } else if( p < pattern.length() && pattern.charAt( p ) == '*' ) {
                star = p++;
                mark = t;
            } else if( star >= 0 ) {
                p = star + 1;
                t = ++mark;
            } else {
                return false;
            }
        }
        // The text is used up, and only trailing stars may remain, so "" matches "*" but not "?".
        while( p < pattern.length() && pattern.charAt( p ) == '*' ) {
            p++;
        }
        return p == pattern.length();
    }

    /**
     * Lists the properties sorted by key, one "key = value" a line, below a title line.
     * @param props the properties
     * @param title the title of the list
     * @return the list as text
     */
    @Nonnull
    public static String listProperties( @Nonnull Properties props, @Nonnull String title ) {
        // Only keys and values that are strings, defaults included; sorting keeps the output
        // stable.
        List<String> keys = new ArrayList<>( props.stringPropertyNames() );
        Collections.sort( keys );
        StringBuilder builder = new StringBuilder();
        builder.append( "-- " ).append( title ).append( " --\n" );
        for( String key : keys ) {
            builder.append( key ).append( " = " ).append( props.getProperty( key ) ).append( '\n' );
        }
        return builder.toString();
    }

    /**
     * Returns the stack trace of the throwable as text.
     * @param th the throwable
     * @return the stack trace
     */
    @Nonnull
    public static String traceToString( @Nonnull Throwable th ) {
        StringWriter writer = new StringWriter();
        th.printStackTrace( new PrintWriter( writer ) );
        return writer.toString();
    }

    /**
     * Returns a message for the throwable that a user can read: wrappers are skipped, and where the
     * message alone says nothing (none or only a name) the kind of the error is added.
     * @param th the throwable
     * @return the message
     */
    @Nonnull
    public static String getUserFriendlyErrorMessage( @Nullable Throwable th ) {
        if( th == null ) {
            return "";
        }
        // Skips wrappers and exceptions that only repeat their cause. A message equal to
        // cause.toString() is what a constructor that takes only the cause sets. The check against
        // th stops at a throwable that is its own cause.
        while( th.getCause() != null && th.getCause() != th
                        && ( th instanceof InvocationTargetException || th instanceof ExecutionException || th.getMessage() == null
                                        || th.getMessage().equals( th.getCause().toString() ) ) ) {
            th = th.getCause();
        }
        String msg = th.getMessage();
        if( isEmpty( msg ) ) {
            return th.getClass().getSimpleName();
        }
        // && binds before ||, so the class check applies only to IOException, and a plain
        // IOException keeps its bare message.
        if( th instanceof IOException && th.getClass() != IOException.class || th instanceof Error || th instanceof ClassNotFoundException ) {
            // messages such as a file or host name only say something with the kind of the error
            return th.getClass().getSimpleName() + ": " + msg;
        }
        return msg;
    }

    /**
     * Returns a message for the failed HTTP request of the connection: the response code and message,
     * and the text that the server sent with the error.
     * @param conn the connection
     * @return the message
     */
    @Nonnull
    public static String getUserFriendlyErrorMessage( @Nonnull HttpURLConnection conn ) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append( conn.getResponseCode() );
            String responseMessage = conn.getResponseMessage();
            if( !isEmpty( responseMessage ) ) {
                builder.append( ' ' ).append( responseMessage );
            }
            // null if the server sent no error body.
            InputStream error = conn.getErrorStream();
            if( error != null ) {
                try {
                    String text = new String( IOFunctions.readBytes( error ), StandardCharsets.UTF_8 ).trim();
                    if( !text.isEmpty() ) {
                        builder.append( ": " ).append( text );
                    }
                } finally {
                    // Closed in finally, so a failed read does not leave the stream open.
                    error.close();
                }
            }
            return builder.toString();
        } catch( IOException ex ) {
            // Also reached when getResponseCode fails because no connection could be made; the
            // message then comes from the exception.
            return getUserFriendlyErrorMessage( ex );
        }
    }
}
