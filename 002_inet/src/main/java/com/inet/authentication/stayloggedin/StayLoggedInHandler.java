package com.inet.authentication.stayloggedin;

import com.inet.annotations.JsonData;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.base.TwoFactorManager;
import com.inet.cache.MemoryStoreMap;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.http.ExpandableHttpSessionListener;
import com.inet.http.servlet.CookieWithSameSite;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.PasswordHashing;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.SecurityEventLog;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceListener;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.veto.VetoManager;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserManager;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class handle the stay logged in via cookie. When a user is logged in the system then a cookie is written with a
 * token that is generated on server side. The token is stored together with client information on the server in the
 * user data.
 * <p>
 * If the browser request new page then the cookie is send to server. The server checks the cookie with the server side
 * data to verify if the cookie is correct and not modified. If this is the case then the server creates a new token and
 * write it with the client data to the user data on server side. The new created token is send as cookie to the client.
 * <p>
 * This ensures that the cookie can no longer be replayed from the client as soon as the old token has been replaced by
 * the new one.
 */
public class StayLoggedInHandler
{

    /**
     * The 'SameSite' Cookie variable
     */
    public static final ConfigValue<String> SAME_SITE      = new ConfigValue<>( ConfigKey.COOKIE_SAME_SITE );

    /**
     * The authentication.stay_logged_in value.
     */
    public static final ConfigValue<Boolean> AUTHENTICATION_STAY_LOGGED_IN = new ConfigValue<>( ConfigKey.AUTHENTICATION_STAY_LOGGED_IN );

    /**
     * The real cookie name appends the local server port, so each listening port keeps its own
     * login cookie, for example "SID8080".
     */
    private static final String COOKIE                  = "SID";

    /**
     * Four weeks.
     */
    private static final int            MAX_LOGIN_TIME_SECONDS = 60 * 60 * 24 * 7 * 4;

    /**
     * The max number of stay logged in sessions per user.
     */
    private static final int MAX_SESSION_COUNT = 100;

    private static final Json                        json            = new Json();

    /**
     * Caches the tokens of recently created stay logged in sessions to handle concurrent http requests with the same
     * cookie. The key is the stay logged in session and the value are its tokens.
     */
    private static final MemoryStoreMap<StayLoggedInSession, String[]> sessionTokens   = new MemoryStoreMap<>( 5, false );

    /**
     * This is null when no two-factor plugin is present; every use checks it first.
     */
    private static final TwoFactorManager            twoFactorManager;


    /**
     * Listener registration must happen once per node, so that cluster delete events also
     * invalidate local HTTP sessions.
     */
    static
    {
        Persistence.getInstance().registerListener( new StayLoggedInNodeListener() );
        twoFactorManager = ServerPluginManager.getInstance().getOptionalInstance( TwoFactorManager.class );
    }

    /**
     * Check the cookie and add the session to the request when the session is new.
     *
     * @param loginProvider the login provider used to authenticate or null
     * @param request the servlet request
     * @param response the servlet response
     * @param addNewSession true, if a request with valid stay_logged_in cookie is followed by authentication of the
     *            connection and will generate a session cookie
     * @return true, if the SID authentication was successfully
     */
    public static boolean handleCookie( String loginProvider, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, boolean addNewSession )
    {
        if( addNewSession )
        {
            if( !AUTHENTICATION_STAY_LOGGED_IN.get() )
            {
                return false;
            }
            if( request.getRequestURI().contains( "/api/" ) )
            { // ignore API requests - SID is not required here
                return false;
            }
        }

        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        String cookieValue = getLoginCookieValue( request );
        String[] tokens = decodeCookieValue( cookieValue );

        // Under an active veto without a user manager, this returns true so that no cookie is
        // written and no stay logged in session is created.
        if( VetoManager.getInstance().isCurrentlyVetoed() && !LoginManager.isUserManagerAvailable() )
        {
            // prevents login sessions if a veto is active and the manager could not be fetched
            return true;
        }

        if( tokens != null )
        {
            String cookieUserId = tokens[0];
            // A cookie that belongs to another user than the authenticated one is invalidated for
            // its owner. The request then continues as if no cookie had been sent.
            if( currentUserAccountID != null && !StringFunctions.isEmpty( cookieUserId ) && !cookieUserId.equals( currentUserAccountID.toString() ) )
            { // make sure that the content of the cookie corresponds to the user authenticated using HTTP Basic Authentication
                updateStayLoggedInTokens( null, tokens, request, false );
                tokens = null;
                cookieValue = null;
            }
        }

        if( tokens == null )
        {
            if( currentUserAccountID == null )
            {
                return false;
            }
            if( loginProvider == null )
            {
                return false;
            }
            // The tokens are userID, clientID and token. A null clientID later makes
            // updateStayLoggedInTokens create a fresh client entry.
            tokens = new String[3];
            tokens[0] = currentUserAccountID.toString();
        }

        // This runs without the semaphore because there is either no cookie value to lock on or no
        // session to add.
        if( cookieValue == null || !addNewSession )
        { // cookieValue can be null and old tokens are used but we need a new or updated cookie now
            return writeLoginCookie( loginProvider, tokens, request, response, addNewSession );
        }

        //
        // increases session isolation for HTTP requests that can be processed in parallel
        //
        synchronized( ThreadUtils.getSemaphore( cookieValue ) )
        {

            // check if the previous request with the same cookie already added a session to this server session
            HttpSession session = request.getSession( false );
            // A parallel request that carries the same cookie may already have rotated the token
            // and logged in. Rotating again would invalidate the token that request sent back, so
            // the existing session is reused instead.
            if( session != null && session.getAttribute( "WebUserInfo" ) != null )
            {
                LoginManager.initUserAccount( request.getSession() );
                return true;
            }

            // write out the cookie when the previous request did not generate a session
            return writeLoginCookie( loginProvider, tokens, request, response, addNewSession );
        }
    }

    /**
     * Update the cookie and if the connection was authenticated then it write the session cookie.
     *
     * @param loginProvider the login provider used to authenticate
     * @param tokens the token data
     * @param request the servlet request
     * @param response the servlet response
     * @param addNewSession true, if this connection should generate a session cookie
     * @return true, if the SID authentication was successfully
     */
    private static boolean writeLoginCookie( String loginProvider, @Nonnull String[] tokens, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, boolean addNewSession )
    {
        // This mutates tokens. tokens[0] becomes null when authentication fails, which turns the
        // cookie into a deletion cookie below.
        updateStayLoggedInTokens( loginProvider, tokens, request, addNewSession );

        String cookieValue = encodeCookieValue( tokens );

        String cookieName = COOKIE + request.getLocalPort();
        CookieWithSameSite cookie = new CookieWithSameSite( cookieName, cookieValue );

        cookie.setHttpOnly( true );
        // The Secure flag follows the request, so plain-HTTP deployments still receive the cookie.
        cookie.setSecure( request.isSecure() );

        String contextPath = request.getContextPath();
        cookie.setPath( contextPath.isEmpty() ? "/" : contextPath );

        cookie.setSameSite( SAME_SITE.get() );

        if( StringFunctions.isEmpty( cookieValue ) )
        {
            cookie.setMaxAge( 0 );
            LoginProcessor.LOGGER.debug( "Delete login cookie" );
        }
        else
        {
            cookie.setMaxAge( MAX_LOGIN_TIME_SECONDS );
            LoginProcessor.LOGGER.debug( "Send new login cookie" );
            // The cookie is stored only when it is not empty. checkCookie resends it to parallel
            // requests that still carry the older value.
            request.getSession().setAttribute( COOKIE, cookie ); // remember the cookie in the session to resend it if a request arrives with an older cookie
        }
        cookie.addCookieTo( response );

        // if the cookie is empty then authentication was not successful
        return !StringFunctions.isEmpty( tokens[0] );
    }

    /**
     * Check if the request cookie differ from the cookie stored in the session and resend the session cookie in this
     * case.
     * <p>
     * This can happen if multiple requests are running in parallel and some of them were sent with an older login
     * cookie than the one created for the current session.
     *
     * @param session The current session.
     * @param request The current request.
     * @param response The current response.
     */
    @SuppressFBWarnings( value = "COOKIE_USAGE", justification = "cookie data need live longer as session" )
    public static void checkCookie( @Nonnull HttpSession session, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response )
    {
        Object sessionCookie = session.getAttribute( COOKIE );
        // The instanceof test already rejects null. The attribute may also hold an unrelated
        // object.
        if( sessionCookie == null || !(sessionCookie instanceof CookieWithSameSite) )
        {
            return;
        }
        CookieWithSameSite cookie = (CookieWithSameSite)sessionCookie;

        String cookieValue = getLoginCookieValue( request );
        // A request without any login cookie also differs, so it gets the cookie resent.
        if( !Objects.equals( cookieValue, cookie.getValue() ) )
        {
            if( LoginProcessor.LOGGER.isDebug() )
            {
                // cookie values are credentials and are not logged
                StringBuilder log = new StringBuilder( "Resend login cookie: " ).append( cookie.getName() );
                log.append( "\tReceived cookies:\n" );
                Cookie[] cookies1 = request.getCookies();
                if( cookies1 != null )
                {
                    for( Cookie reqCookie : cookies1 )
                    {
                        log.append( '\t' ).append( reqCookie.getName() ).append( '\n' );
                    }
                }
                LoginProcessor.LOGGER.debug( log );
            }
            cookie.addCookieTo( response );
        }
        else
        {
            // Once the client sends the current value, the attribute is dropped so that later
            // requests skip the resend.
            request.getSession().removeAttribute( COOKIE ); // the client already has the current cookie
        }
    }

    /**
     * Get the cookie for the client connection on the server side or <code>null</code> if no cookie currently exist.
     *
     * @param request the servlet request
     * @return the cookie value
     */
    @Nullable
    @SuppressFBWarnings( value = "COOKIE_USAGE", justification = "cookie data need live longer as session" )
    private static String getLoginCookieValue( @Nonnull HttpServletRequest request )
    {
        String cookieName = COOKIE + request.getLocalPort();
        Cookie[] cookies = request.getCookies();
        if( cookies != null )
        {
            for( Cookie cook : cookies )
            {
                if( cookieName.equals( cook.getName() ) )
                {
                    return cook.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Validate the tokens of the cookie against the stored sessions of the user and update the stored tokens.
     *
     * @param loginProvider the login provider used to authenticate
     * @param tokens the tokens hold the clientID and the old token value to compare as value
     * @param request the servlet request
     * @param addNewSession true, if this request should generate a new session cookie
     */
    private static void updateStayLoggedInTokens( String loginProvider, @Nonnull String[] tokens, HttpServletRequest request, boolean addNewSession )
    {
        // tokens[0] must be a parseable GUID here. Callers fill it either from a decoded cookie or
        // from the current account ID.
        GUID id = GUID.valueOf( tokens[0] );

        UserManager us = UserManager.getInstance();
        UserAccount user = us.getUserAccount( id );
        if( user == null || !user.isActive() )
        { // if the user that is retrieved by the ID from the cookie is deleted or inactive, return.
            tokens[0] = null;
            return;
        }
        // With forced two-factor, a user without two-factor settings loses every stored session,
        // not just this one.
        if( twoFactorManager != null && twoFactorManager.forceTwoFactor() )
        {
            // if two-factor is required but the user has no two-factor settings then all stay logged in sessions are dropped
            if( !twoFactorManager.hasTwoFactorSettings( user ) )
            {
                tokens[0] = null;
                us.updateUserData( id, FieldStayLoggedIn.INSTANCE, (ignored) -> null );
                return;
            }
        }

        us.updateUserData( id, FieldStayLoggedIn.INSTANCE, dataString ->
        {
            ArrayList<StayLoggedInSession> data;
            try
            {
                data = json.fromJson( dataString, new JsonParameterizedType( ArrayList.class, StayLoggedInSession.class ) );
            }
            catch( Throwable ignore )
            {
                data = new ArrayList<>();
            }

            //
            // Setup default values for non authentication update of tokens
            //
            String auth1 = loginProvider; // use given provider
            // When no session is added, matching entries are only removed and not re-added.
            // tokens[0] ends up null, so the client cookie is deleted.
            boolean removeOldToken = addNewSession; // validate and renew the token only if a new session should be added
            String clientID = tokens[1];
            boolean newToken = clientID == null;
            String[] cache = null;

            // remove all outdated entries and check if the current item exists when clientID is not null
            long purgeTime = System.currentTimeMillis() - MAX_LOGIN_TIME_SECONDS * 1000L;
            for( Iterator<StayLoggedInSession> it = data.iterator(); it.hasNext(); )
            {
                // validate the clientID for login
                StayLoggedInSession mem = it.next();
                if( mem.getLastUse() < purgeTime )
                {
                    it.remove();
                    if( LoginProcessor.LOGGER.isDebug() )
                    {
                        LoginProcessor.LOGGER.debug( "Login token removed because outdated: user: " + user.getDisplayName() + "; os: " + mem.getOS() + "; browser: " + mem.getBrowser() + "; date: " + new Timestamp( mem.getLastUse() ) );
                    }
                    continue;
                }
                if( clientID == null || !clientID.equals( mem.getClientID() ) )
                {
                    continue;
                }

                // The matched entry is always removed. It is re-added only as a new session with a
                // rotated or cached token.
                it.remove();
                auth1 = mem.getProvider();

                if( removeOldToken )
                {
                    // validate and do update
                    cache = sessionTokens.get( mem );
                    // A cached entry means a parallel request already rotated this session within
                    // the cache time. That request's tokens are accepted without checking the
                    // hash.
                    if( cache == null && !PasswordHashing.isMatching( mem.getHashToken(), tokens[2].toCharArray() ) )
                    {
                        newToken = false;
                        clientID = null; // the clientID will become invalid.
                        tokens[1] = null;

                        //
                        // invalid session cookie found, log security event
                        //
                        try( UserAccountScope is = UserAccountScope.create( id ) )
                        {
                            SecurityEventLog.InvalidSessionCookie.log();
                        }

                        LoginProcessor.LOGGER.debug( "Invalid session cookie" );
                    }
                    else
                    {
                        // A provider that is no longer active for stay logged in voids the
                        // session, even when the token matches.
                        if( !LoginManager.getActiveStayLoginProviders().contains( auth1 ) )
                        {
                            newToken = false;
                            clientID = null;
                            tokens[1] = null;
                            cache = null;

                            //
                            // invalid session cookie found, log security event
                            //
                            try( UserAccountScope is = UserAccountScope.create( id ) )
                            {
                                SecurityEventLog.InvalidSessionCookie.log();
                            }
                        }
                        else
                        {
                            newToken = true;
                            LoginProcessor.LOGGER.debug( "Login token validated" );
                        }
                    }
                }
                break;
            }

            // A user who is authenticated now but whose cookie was invalid or unknown gets a fresh
            // client entry instead of being logged out.
            if( removeOldToken && !newToken && loginProvider != null && tokens[0] != null )
            {
                // if token not found and the user is authenticated (but the cookie value else where) then add new token
                auth1 = loginProvider;
                clientID = null;
                newToken = true;
            }

            if( removeOldToken && newToken )
            {
                if( cache != null )
                {
                    // Parallel requests reuse the token issued by the first request, so all of
                    // them send the same cookie value back.
                    tokens[2] = cache[2]; // use old token value
                }
                else
                {
                    if( clientID == null )
                    {
                        tokens[1] = clientID = GUID.generateNew().toString();
                    }
                    tokens[2] = GUID.generateNew().toString();
                }
                StayLoggedInSession newSession = new StayLoggedInSession( request, auth1, tokens );
                // The tokens are cached so that concurrent requests with the old cookie take the
                // branch at the cache check.
                sessionTokens.put( newSession, tokens );
                request.getSession().setAttribute( StayLoggedInSession.class.getName(), newSession );
                data.add( newSession );
            }
            else
            {
                tokens[0] = null;
            }

            // New entries are appended at the end, so index 0 is the earliest added. Only one
            // entry is dropped per update.
            if( data.size() > MAX_SESSION_COUNT )
            {
                // drop the oldest entry when there are too many entries for this user
                data.remove( 0 );
            }
            return json.toJson( data );
        } );

        // With no provider given, authentication came from the cookie alone. The user's own
        // non-session login processor is installed so the request is logged in.
        if( !StringFunctions.isEmpty( tokens[0] ) && loginProvider == null )
        {
            // we now know the provider that has users' cookie, so we must use this provider from now on
            LoginManager.setCurrentLoginProcessor( request, us.getNonSessionLoginProcessor( id ) );
            LoginManager.initUserAccount( request.getSession() );
        }

        return;
    }

    /**
     * Convert the tokens to a cookie value.
     *
     * @param tokens the tokens
     * @return the cookie value
     */
    private static String encodeCookieValue( String[] tokens )
    {
        // An empty string means deleting the cookie (max age 0) in writeLoginCookie.
        if( tokens == null || StringFunctions.isEmpty( tokens[0] ) )
        {
            return "";
        }
        String jsonString = json.toJson( tokens );
        byte[] jsonBytes = jsonString.getBytes( StandardCharsets.ISO_8859_1 );
        return Base64.getUrlEncoder().encodeToString( jsonBytes );
    }

    /**
     * Decode a cookie value.
     *
     * @param cookieValue the cookie value
     * @return the tokens
     */
    private static String[] decodeCookieValue( @Nullable String cookieValue )
    {
        if( StringFunctions.isEmpty( cookieValue ) )
        {
            return null;
        }
        try
        {
            byte[] jsonString = Base64.getUrlDecoder().decode( cookieValue );
            String[] values = json.fromJson( jsonString, String[].class );
            // Only exactly three non-null tokens are accepted. Anything else counts as no cookie.
            if( values == null || values.length != 3 )
            {
                return null;
            }
            if( values[0] == null || values[1] == null || values[2] == null )
            {
                return null;
            }
            return values;
        }
        catch( Exception ex )
        {
            // incomplete or invalid login cookie
            return null;
        }
    }

    /**
     * Get all current active sessions.
     *
     * If no user data are available an empty list is returned.
     *
     * @param accountID The ID of the user account.
     * @return a list of all active sessions
     */
    @Nonnull
    public static List<StayLoggedInSession> getSessions( GUID accountID )
    {
        return getSessions( accountID, UserManager.getInstance() );
    }

    /**
     * Get all current active sessions.
     *
     * If no user data are available an empty list is returned.
     *
     * @param accountID The ID of the user account.
     * @param userManager the user manager
     * @return a list of all active sessions
     */
    @Nonnull
    public static List<StayLoggedInSession> getSessions( GUID accountID, UserManager userManager )
    {
        UserAccount account = userManager.getUserAccount( accountID );
        if( account != null )
        {
            String data = account.getValue( FieldStayLoggedIn.INSTANCE );
            //noinspection unchecked
            return data != null ? (ArrayList<StayLoggedInSession>)new Json().fromJson( data, new JsonParameterizedType( ArrayList.class, StayLoggedInSession.class ) )
                                : Collections.emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * Get the {@link StayLoggedInSession} that matches with the current user browser cookie.
     *
     * @param sessions an index of all user stay logged sessions
     * @return the matching session or null if the current cookie could not be resolved to a session.
     */
    public static StayLoggedInSession getActiveSession( List<StayLoggedInSession> sessions )
    {
        HttpServletRequest request = SessionStore.getHttpServletRequest();
        if( request == null )
        {
            return null;
        }
        String[] tokens = decodeCookieValue( getLoginCookieValue( request ) );
        if( tokens == null )
        {
            // no valid cookie, look up the stay logged in session of the current http session instead
            HttpSession session = SessionStore.getHttpSession();
            if( session != null )
            {
                String id = session.getId();
                for( HttpSession next : ExpandableHttpSessionListener.getActiveSessions() )
                {
                    if( id.equals( next.getId() ) )
                    {
                        StayLoggedInSession att = (StayLoggedInSession)next.getAttribute( StayLoggedInSession.class.getName() );
                        if( att != null )
                        {
                            // Only the clientID is known here. The user ID and token stay null,
                            // which is enough for matching below.
                            tokens = new String[]{ null, att.getClientID(), null };
                        }
                    }
                }
            }
        }
        if( tokens == null )
        {
            return null;
        }
        for( StayLoggedInSession mem : sessions )
        {
            if( mem.getClientID().equals( tokens[1] ) )
            {
                return mem;
            }
        }
        return null;
    }

    /**
     * Delete all stay logged in sessions for all users
     */
    public static void deleteAllStayLoggedInSessions()
    {
        UserManager us = UserManager.getRecoveryEnabledInstance();
        MutableUserData userData = new MutableUserData();
        // A null value clears the field for every account, including on the recovery user manager.
        userData.put( FieldStayLoggedIn.INSTANCE, null );
        for( Iterator<GUID> it = us.getIteratorOverUserAccountIDs(); it.hasNext(); )
        {
            us.updateUserData( it.next(), userData );
        }
    }

    /**
     * Delete all given sessions for the given user
     *
     * @param accountID The ID of the user account.
     * @param toDelete All sessions that should be deleted
     */
    public static void deleteSessions( @Nonnull GUID accountID, @Nonnull List<StayLoggedInSession> toDelete )
    {
        deleteSessions( accountID, toDelete, UserManager.getInstance() );

    }

    /**
     * Deletes all provided session for the given user from the given user manager
     *
     * @param accountID The ID of the user account.
     * @param toDelete All sessions that should be deleted
     * @param manager the user manager
     */
    public static void deleteSessions( @Nonnull GUID accountID, @Nonnull List<StayLoggedInSession> toDelete, UserManager manager )
    {
        LoginProcessor.LOGGER.debug( "Delete login cookie sessions" );
        manager.updateUserData( accountID, FieldStayLoggedIn.INSTANCE, (dataString) ->
        {
            ArrayList<StayLoggedInSession> data;
            try
            {
                data = json.fromJson( dataString, new JsonParameterizedType( ArrayList.class, StayLoggedInSession.class ) );
            }
            catch( Throwable ignore )
            {
                data = new ArrayList<>();
            }
            data.removeAll( toDelete );
            return json.toJson( data );
        } );
        try
        {
            // The HTTP session classes may be missing, for example outside a servlet container.
            // Stored sessions are still deleted.
            invalidateSessions( toDelete ); // invalidate the http sessions
        }
        catch( NoClassDefFoundError ignore )
        {
        }

        // send the event to all other nodes in cluster
        StayLoggedinNodeEvent nodeEvent = new StayLoggedinNodeEvent();
        // Other cluster nodes only invalidate their HTTP sessions. The stored user data has
        // already been updated here.
        nodeEvent.delete = toDelete;
        Persistence.getInstance().sendEvent( nodeEvent );
    }

    /**
     * Invalidate any active sessions for the given {@link StayLoggedInSession}s
     *
     * @param delete All sessions that should be deleted
     */
    private static void invalidateSessions( List<StayLoggedInSession> delete )
    {
        for( HttpSession session : ExpandableHttpSessionListener.getActiveSessions() )
        {
            Object sessionInfo = session.getAttribute( StayLoggedInSession.class.getName() );
            // This matching relies on StayLoggedInSession equality, the same as removeAll and the
            // token cache.
            if( sessionInfo != null && delete.contains( sessionInfo ) )
            {
                try
                {
                    session.invalidate();
                }
                catch( IllegalStateException ignore )
                {
                    // already invalidated
                }
            }
        }
    }

    /**
     * Listener that gets notified when stay logged in sessions got deleted in any node.
     *
     */
    private static class StayLoggedInNodeListener implements PersistenceListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void eventReceived( Object event )
        {
            // Only StayLoggedinNodeEvent instances are handled; other events are ignored.
            if( event instanceof StayLoggedinNodeEvent )
            {
                handleNodeEvent( (StayLoggedinNodeEvent)event );
            }
        }

        /**
         * Invalidates the sessions from a received cluster event.
         *
         * @param nodeEvent the node event
         */
        public void handleNodeEvent( StayLoggedinNodeEvent nodeEvent )
        {
            invalidateSessions( nodeEvent.delete );
        }
    }

    /**
     * Class to encode stay logged in deletion events. It contains which stayloggedin sessions should be delete.
     *
     */
    @JsonData
    private static class StayLoggedinNodeEvent
    {
        private List<StayLoggedInSession> delete;
    }

}
