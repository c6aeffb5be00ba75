/*
 * Reads NTLM messages from an HTTP Authorization header into a small value object that holds the
 * message type and, where found, the domain, user and hostname. parseAuthorizationHttpHeader
 * strips the "NTLM " prefix and Base64-decodes the rest. parseNtlmMessage then picks a parser by
 * the type byte: type 1 fills domain and hostname as ISO-8859-1 text, type 3 fills all three
 * fields as 16-bit little-endian text, and type 2 keeps only the type. Each field is found through
 * a length and an offset read little-endian from fixed header positions.
 */
package com.inet.authentication.base;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@InternalApi
public class NtlmMessage
{
    /**
     * Message type read from byte 8; it is 1, 2 or 3 for any instance, because other values yield
     * no object.
     */
    private final int type;

    private String user;
    private String domain;
    private String hostname;

    private static final Charset UNICODE_CHARSET = Charset.forName( "UnicodeLittleUnmarked" );

    private NtlmMessage( int type )
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Nullable
    public String getUser()
    {
        return user;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getHostname()
    {
        return hostname;
    }

    @Nullable
    public static NtlmMessage parseAuthorizationHttpHeader( String authorization )
    {
        if( authorization == null || !authorization.startsWith( "NTLM " ) )
        {
            return null;
        }
        try
        {
            // substring(5) drops the five characters of "NTLM ". Malformed Base64, a too-short
            // array or an offset past the end all throw, and the catch below turns that into null.
            return parseNtlmMessage( Base64.getDecoder().decode( authorization.substring( 5 ) ) );
        }
        catch( Throwable t )
        {
            LoginProcessor.LOGGER.debug( t );
            return null;
        }
    }

    @Nullable
    public static NtlmMessage parseNtlmMessage( @Nonnull byte[] bytes )
    {
        // The type byte sits right after the 8-byte signature, and only this one signed byte is
        // read.
        int type = bytes[8];
        // not fully implemented; contains the informations of known messages
        switch( type )
        {
            case 1:
                return parseType1Message( new NtlmMessage( type ), bytes );
            case 2:
                return parseType2Message( new NtlmMessage( type ), bytes );
            case 3:
                return parseType3Message( new NtlmMessage( type ), bytes );
            default:
                // unsupported messages
                break;
        }
        return null;
    }

    private static NtlmMessage parseType1Message( NtlmMessage result, byte[] bytes )
    {
        // domain
        int length = readUnsignedShort( bytes, 16 );
        // Each field is described by a 2-byte length at one position and a 4-byte offset four
        // bytes later, both counted from the start of the message.
        int offset = readInt( bytes, 20 );
        result.domain = new String( bytes, offset, length, StandardCharsets.ISO_8859_1 );
        // hostname
        length = readUnsignedShort( bytes, 24 );
        offset = readInt( bytes, 28 );
        result.hostname = new String( bytes, offset, length, StandardCharsets.ISO_8859_1 );
        return result;
    }

    private static NtlmMessage parseType2Message( NtlmMessage result, byte[] bytes )
    {
        // server challenge
        return result;
    }

    private static NtlmMessage parseType3Message( NtlmMessage result, byte[] bytes )
    {
        // domain
        int length = readUnsignedShort( bytes, 28 );
        int offset = readInt( bytes, 32 );
        // Type 3 text is decoded as 16-bit units, so a length of 10 bytes yields 5 characters.
        result.domain = readString( bytes, offset, length );
        // user
        length = readUnsignedShort( bytes, 36 );
        offset = readInt( bytes, 40 );
        result.user = readString( bytes, offset, length );
        // hostname
        length = readUnsignedShort( bytes, 44 );
        offset = readInt( bytes, 48 );
        result.hostname = readString( bytes, offset, length );
        return result;
    }

    private static int readUnsignedShort( byte[] bytes, int offset )
    {
        // Little-endian: bytes 0x34, 0x12 give 0x34 + (0x12 << 8) = 0x1234 = 4660. Masking with
        // 0xFF keeps a negative byte from spreading its sign.
        return ( bytes[offset] & 0xFF ) + ( ( bytes[offset + 1] & 0xFF ) << 8 );
    }

    private static int readInt( byte[] bytes, int offset )
    {
        // Same little-endian order over four bytes; a top byte of 0x80 or more makes the result
        // negative.
        return ( bytes[offset] & 0xFF ) + ( ( bytes[offset + 1] & 0xFF ) << 8 ) + ( ( bytes[offset + 2] & 0xFF ) << 16 ) + ( ( bytes[offset + 3] & 0xFF ) << 24 );
    }

    @Nonnull
    private static String readString( byte[] bytes, int offset, int length )
    {
        // length is in bytes; 0 characters in the decoded text are replaced with spaces
        return new String( bytes, offset, length, UNICODE_CHARSET ).replace( (char)0, ' ' );
    }
}
