package com.inet.lib.util;

import com.inet.annotations.InternalApi;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

/**
 * Utility functions for encoding and decoding URL parameters, URL paths, HTTP header values and hex strings.
 */
@InternalApi
public class EncodingFunctions {

    private EncodingFunctions() {
        // utility class, no instances
    }

    /**
     * Encode a string to a parameter value of a url with UTF-8. Note that the URLEncoder will encode " " to "+" which
     * means that the result looks like "one+two".
     *
     * @param unencodeParameterValue string to encode and which is free of any encoding, for example "one two";
     * @return the encoded parameter value
     */
    public static String encodeUrlParameter( String unencodeParameterValue ) {
        return URLEncoder.encode( unencodeParameterValue, StandardCharsets.UTF_8 );
    }

    /**
     * Decodes a parameter value of an url with UTF-8 to a plain string. A "+" is decoded to a space.
     *
     * @param encParameterValue the encoded parameter value, for example "one+two"
     * @return the parameter value, for example "one two".
     */
    public static String decodeUrlParameter( String encParameterValue ) {
        return URLDecoder.decode( encParameterValue, StandardCharsets.UTF_8 );
    }

    /**
     * Encode a file path for the use in a url. Backslashes are replaced by slashes before the path is encoded with
     * {@link #encodeUrlPath(String)}.
     *
     * @param path to encode
     * @return encoded path
     */
    public static String encodeFileUrlPath( String path ) {
        return encodeUrlPath( path.replace( '\\', '/' ) );
    }

    /**
     * Encode a path for the use in a url. Spaces, some special characters and non ascii characters are percent encoded
     * as UTF-8.
     *
     * @param path to encode
     * @return encoded path, or the same as {@code path} if nothing to encode
     */
    public static String encodeUrlPath( String path ) {
        StringBuffer sb = null;
        int lastPos = 0;
        int len = path.length();
        for( int pos = 0; pos < len; pos++ ) {
            char c = path.charAt( pos );
            boolean hasEnc;
            switch( c ) {
                // characters that are percent encoded in a path
                case ' ':
                case '#':
                case '%':
                case '<':
                case '>':
                case '?':
                case ',':
                case '{':
                case '}':
                case '[':
                case ']':
                case '|':
                case '\\':
                case '^':
                case '`':
                case '\u007f':
                case '"':
                    hasEnc = true;
                    break;
                default:
                    // Every non-ASCII char is percent encoded as UTF-8; the cases above cover the
                    // ASCII characters that are also escaped.
                    hasEnc = c >= 0x80;
            }
            if( hasEnc ) {
                if( sb == null ) {
                    // Created lazily, so input that needs no encoding is returned as the same
                    // instance without copying.
                    sb = new StringBuffer( len );
                }
                // Copies the run of unencoded characters since the last encoded one before
                // appending the escape.
                sb.append( path, lastPos, pos );
                lastPos = pos + 1;
                if( c < 0x80 ) {
                    appendPercentEncoded( sb, c );
                } else if( c < 0x800 ) {
                    // Two-byte UTF-8 form for U+0080 to U+07FF, e.g. 'é' (0xE9) becomes %C3%A9.
                    appendPercentEncoded( sb, 0xC0 | (c >> 6) & 0x1F );
                    appendPercentEncoded( sb, 0x80 | (c >> 0) & 0x3F );
                } else if( Character.isHighSurrogate( c ) && pos + 1 < len ) {
                    char nextC = path.charAt( pos + 1 );
                    // Skips the low surrogate that was just consumed; lastPos moves with it so the
                    // pair is not copied raw afterwards.
                    pos++;
                    lastPos++;
                    // Combines the surrogate pair into the code point, e.g. U+1F600 gives 0x1F600
                    // and encodes as %F0%9F%98%80.
                    int fullCharValue = ((c & 0x3FF) << 10 | (nextC & 0x3FF)) + 0x10000;
                    appendPercentEncoded( sb, 0xF0 | (fullCharValue >> 18) & 0x07 );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 12) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 6) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 0) & 0x3F );
                } else {
                    // Three-byte UTF-8 form for the rest of the BMP, e.g. '€' (0x20AC) becomes
                    // %E2%82%AC.
                    appendPercentEncoded( sb, 0xE0 | (c >> 12) & 0x0F );
                    appendPercentEncoded( sb, 0x80 | (c >> 6) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (c >> 0) & 0x3F );
                }
            }
        }
        if( sb == null ) {
            return path;
        }
        // Appends the unencoded tail after the last escaped character.
        sb.append( path, lastPos, len );
        return sb.toString();
    }

    /**
     * Encode a string to a header value of a http response. Encoded characters are escaped with % as UTF-8.
     * <ul>
     *   <li>In RFC 5987 mode only letters, digits and the characters !#$&amp;+-.^_`|~ are kept.
     *   <li>Otherwise control characters and characters above #ff (or 255) are escaped.
     * </ul>
     *
     * @param unencodeParameterValue string to encode
     * @param rfc5987 true, to encode according to RFC 5987
     * @return the encoded string
     */
    @Nonnull
    public static String encodeHttpHeader( @Nonnull String unencodeParameterValue, boolean rfc5987 ) {
        StringBuffer sb = null;
        int lastPos = 0;
        int len = unencodeParameterValue.length();
        for( int pos = 0; pos < len; pos++ ) {
            char c = unencodeParameterValue.charAt( pos );
            boolean hasEnc;
            if( !rfc5987 ) {
                // Outside RFC 5987 mode, Latin-1 characters from 0x20 to 0xFF stay as they are,
                // but anything above 0xFF is escaped as UTF-8 bytes, not as Latin-1.
                hasEnc = c < 0x20 || c > 0xFF;
            } else {
                switch( c ) {
                    case '!':
                    case '#':
                    case '$':
                    case '&':
                    case '+':
                    case '-':
                    case '.':
                    case '^':
                    case '_':
                    case '`':
                    case '|':
                    case '~':
                        hasEnc = false;
                        break;
                    default:
                        // In RFC 5987 mode every other character, including space and Latin-1
                        // letters, is escaped, e.g. a space becomes %20.
                        hasEnc = !(('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9'));
                }
            }
            if( hasEnc ) {
                if( sb == null ) {
                    sb = new StringBuffer( len );
                }
                sb.append( unencodeParameterValue, lastPos, pos );
                lastPos = pos + 1;
                if( c < 0x80 ) {
                    appendPercentEncoded( sb, c );
                } else if( c < 0x800 ) {
                    appendPercentEncoded( sb, 0xC0 | (c >> 6) & 0x1F );
                    appendPercentEncoded( sb, 0x80 | (c >> 0) & 0x3F );
                } else if( Character.isHighSurrogate( c ) && pos + 1 < len ) {
                    char nextC = unencodeParameterValue.charAt( pos + 1 );
                    pos++;
                    lastPos++;
                    // Same surrogate pair handling as in encodeUrlPath: one code point, four UTF-8
                    // bytes.
                    int fullCharValue = ((c & 0x3FF) << 10 | (nextC & 0x3FF)) + 0x10000;
                    appendPercentEncoded( sb, 0xF0 | (fullCharValue >> 18) & 0x07 );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 12) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 6) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (fullCharValue >> 0) & 0x3F );
                } else {
                    appendPercentEncoded( sb, 0xE0 | (c >> 12) & 0x0F );
                    appendPercentEncoded( sb, 0x80 | (c >> 6) & 0x3F );
                    appendPercentEncoded( sb, 0x80 | (c >> 0) & 0x3F );
                }
            }
        }
        if( sb == null ) {
            return unencodeParameterValue;
        }
        sb.append( unencodeParameterValue, lastPos, len );
        return sb.toString();
    }

    /**
     * Writes one byte as '%' plus two upper case hex digits; only the low 8 bits of the value are
     * used, e.g. 0x2F gives %2F.
     */
    private static void appendPercentEncoded( StringBuffer sb, int unicode ) {
        sb.append( '%' );
        sb.append( (char)HEX_DIGITS[(unicode >> 4) & 0x0F] );
        sb.append( (char)HEX_DIGITS[(unicode >> 0) & 0x0F] );
    }

    private static final byte[] HEX_DIGITS = new byte[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Decode a url to reach the original string.
     *
     * @param urlPath url
     * @return original string
     */
    public static String decodeUrlPath( String urlPath ) {
        String decodedPath = urlPath;
        try {
            // A string without a scheme is decoded to its URI path; a string that is not a valid
            // URI is returned unchanged.
            URI url = new URI( decodedPath ); // check for prefix, like "xmlrpc:" or "http:"
            String scheme = url.getScheme();
            if( scheme != null ) {
                String path = url.getPath();
                // A single-letter scheme is taken as a drive letter, e.g. "c:/dir/a%20b" gives
                // "c:/dir/a b".
                if( scheme.length() == 1 && path != null ) { // add for c: d: s: or such
                    return scheme + ":" + path;
                }
                // Any other scheme, like "http:", is rejected with the whole input as the message.
                throw new IllegalArgumentException( decodedPath );
            }
            // Can be null when the URI has no path part, and that null is returned.
            decodedPath = url.getPath();
        } catch( URISyntaxException ignore ) {
            // can be ignore, use the path as it is
        }
        return decodedPath;
    }

    /**
     * @param digest the bytes to convert
     * @param len the count of bytes to convert
     * @return upper case hex string
     */
    public static String toHexString( @Nonnull byte[] digest, int len ) {
        // The deprecated String(byte[], int) constructor sets each char from a byte, which is
        // correct here because every byte is an ASCII hex digit.
        return new String( toHexBytes( digest, len ), 0 );
    }

    /**
     * @param digest the bytes to convert
     * @param len the count of bytes to convert
     * @return upper case hex bytes
     */
    @SuppressWarnings( "all" )
    public static byte[] toHexBytes( @Nonnull byte[] digest, int len ) {
        // Two hex chars per byte, e.g. {0x0A, 0xFF} with len 2 gives "0AFF"; len must not exceed
        // digest.length.
        byte[] buf = new byte[len * 2];
        for( int i = 0, j = 0; i < len; i++ ) {
            byte b = digest[i];
            buf[j++] = HEX_DIGITS[(b >> 4) & 0x0f];
            buf[j++] = HEX_DIGITS[b & 0x0f];
        }
        return buf;
    }

}
