package com.inet.authentication.stayloggedin;

import com.inet.http.utils.Browser;
import com.inet.lib.util.PasswordHashing;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * A "stay logged in" session of a user: a client with its login cookie. The token of the cookie is stored as hash
 * only. Two sessions are equal if they have the same client id.
 */
public class StayLoggedInSession
{
    /**
     * The operating system of a client, known from its header "User-Agent".
     */
    public enum OS
    {
        /** Microsoft Windows */
        Windows( "Windows" ),
        /** Apple iOS */
        iOS( "iOS" ),
        /** Apple macOS */
        macOS( "macOS" ),
        /** Android */
        Android( "Android" ),
        /** Linux */
        Linux( "Linux" ),
        /** any other system */
        Unknown( "Unknown" );

        private final String displayName;

        private OS( String displayName )
        {
            this.displayName = displayName;
        }

        /**
         * @return the name for the user
         */
        @Nonnull
        public String getDisplayName()
        {
            return displayName;
        }

        /**
         * @param userAgent the header "User-Agent", can be null
         * @return the operating system, never null
         */
        @Nonnull
        static OS parse( @Nullable String userAgent )
        {
            if( userAgent == null )
            {
                return Unknown;
            }
            // The order matters. Typical iPhone and iPad agents contain "Mac OS X", and Android
            // agents contain "Linux", so the more specific checks must come first.
            if( userAgent.contains( "Windows" ) )
            {
                return Windows;
            }
            if( userAgent.contains( "iPhone" ) || userAgent.contains( "iPad" ) )
            {
                return iOS;
            }
            if( userAgent.contains( "Mac OS" ) || userAgent.contains( "Macintosh" ) )
            {
                return macOS;
            }
            if( userAgent.contains( "Android" ) )
            {
                return Android;
            }
            if( userAgent.contains( "Linux" ) )
            {
                return Linux;
            }
            return Unknown;
        }
    }

    private String clientID;

    private String provider;

    private String hashToken;

    private long   lastUse;

    private String os;

    private String browser;

    /**
     * Create a session for the current request.
     *
     * @param request the request of the client
     * @param provider the name of the login
     * @param tokens the tokens of the cookie: the user id, the client id and the token
     */
    public StayLoggedInSession( @Nonnull HttpServletRequest request, String provider, @Nonnull String[] tokens )
    {
        // tokens needs at least three entries: index 0 is the user id, which is not kept; index 1
        // is the client id; index 2 is the token. Fewer entries throw
        // ArrayIndexOutOfBoundsException.
        this.clientID = tokens[1];
        this.provider = provider;
        // Only the hash of the token is stored, never the token itself.
        this.hashToken = PasswordHashing.hash( tokens[2].toCharArray() );
        this.lastUse = System.currentTimeMillis();
        String userAgent = request.getHeader( "User-Agent" );
        // Stored as enum names so the JSON stays plain strings. The getters map them back.
        this.os = OS.parse( userAgent ).name();
        this.browser = Browser.parseBrowser( userAgent ).name();
    }

    /**
     * For the JSON deserialization.
     */
    StayLoggedInSession()
    {
    }

    /**
     * @return the id of the client
     */
    public String getClientID()
    {
        return clientID;
    }

    /**
     * @return the name of the login
     */
    public String getProvider()
    {
        return provider;
    }

    /**
     * @return the hash of the token
     */
    public String getHashToken()
    {
        return hashToken;
    }

    /**
     * @return the time of the last use in milliseconds since the epoch
     */
    public long getLastUse()
    {
        return lastUse;
    }

    /**
     * @return the operating system of the client
     */
    @Nonnull
    public OS getOS()
    {
        try
        {
            // Null, or a stored name with no matching constant, gives Unknown instead of an
            // exception.
            return os == null ? OS.Unknown : OS.valueOf( os );
        }
        catch( IllegalArgumentException ex )
        {
            return OS.Unknown;
        }
    }

    /**
     * @return the browser of the client
     */
    @Nonnull
    public Browser getBrowser()
    {
        try
        {
            return browser == null ? Browser.UNKNOWN : Browser.valueOf( browser );
        }
        catch( IllegalArgumentException ex )
        {
            return Browser.UNKNOWN;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Equality and hash use only clientID, which keeps them consistent. Two sessions with a
        // null client id are equal.
        return Objects.hashCode( clientID );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof StayLoggedInSession && Objects.equals( clientID, ((StayLoggedInSession)obj).clientID );
    }
}
