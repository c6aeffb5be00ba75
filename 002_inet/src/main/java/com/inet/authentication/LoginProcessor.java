package com.inet.authentication;

import com.inet.annotations.PublicApi;
import com.inet.authentication.base.LoginApiAccessor;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.logging.SecurityEventLog;
import com.inet.plugin.DynamicExtension;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.thread.BaseRunnableSession;
import com.inet.thread.SessionLocal;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.user.search.SearchTagLoginSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class handles one login call.
 *
 */
@PublicApi
public abstract class LoginProcessor {

    /**
     * Read on every call, so changes to the configuration take effect for the next login.
     */
    private static final ConfigValue<Boolean> allowNewUserConfig = new ConfigValue<>(ConfigKey.AUTHENTICATION_ALLOW_NEW_USER);

    /**
     * When set, it takes priority over the session-bound processor in getCurrent for every thread.
     */
    private static LoginProcessor currentForAllThreads;

    private static final SessionLocal<LoginProcessor> sessionCurrent = new SessionLocal<>();

    private static final DynamicExtension<LoginListener> loginListeners = new DynamicExtension<>(LoginListener.class);

    /**
     * This static id can be used to receive the {@link LoginProcessor#getLoginSource()} to stop querying the current
     * {@link LoginProcessor} and to check for a "system" login. This login is used if LoginProcessor.current is null.
     */
    public static final String SYSTEM_LOGIN_SOURCE = "system";

    /**
     * This static id can be used to receive the {@link LoginProcessor#getLoginSource()} for a the MasterLogin.
     */
    public static final String MASTER_LOGIN_SOURCE = "master";

    /**
     * This static id can be used to receive the {@link LoginProcessor#getLoginID()} for a the MasterLogin.
     */
    public static final String MASTER_LOGIN_ID = "Master";

    /**
     * This static id can be used to receive the {@link LoginProcessor#getLoginSource()} for a the Guest Login.
     */
    public static final String GUEST_LOGIN_SOURCE = "guest";

    /**
     * This static id can be used to receive the {@link LoginProcessor#getLoginSource()} for a temporary login.
     */
    public static final String TEMP_LOGIN_SOURCE = "temp";

    private final AuthenticationDescription description;

    private GUID userAccountId;

    private UserCreationState creationState;

    /**
     * The logger to use, default is "Authentication".
     */
    @Nonnull
    public static final Logger LOGGER = LogManager.getLogger( "Authentication" );

    protected LoginProcessor( AuthenticationDescription description ) {
        this.description = description;
    }


    /**
     * Get the {@link AuthenticationDescription} of this processor. This is set while creating this processor.
     * 
     * @return AuthenticationDescription or null, if the Authentication creation is not completed.
     */
    @Nullable
    public AuthenticationDescription getAuthenticationDescription() {
        return description;
    }

    /**
     * get the account id to check an server account for login. This may be null if the authentication is server-based.
     *
     * @return the LoginAccountID to login.
     * @see #getUserAccountID()
     */
    @Nullable
    public GUID getUserAccountID() {
        return userAccountId;
    }

    /**
     * Resolve the user account for the login ID and notify the login listeners.
     *
     * @param filter a filte to check a account
     * @return the LoginAccountID to login.
     */
    @Nullable
    GUID authenticateLogin( Predicate<UserAccount> filter ) {
        // The account id is resolved only once; later calls return the cached id without checking
        // the filter or notifying listeners again.
        if( userAccountId == null ) {
            final String loginID = getLoginID();
            if( !StringFunctions.isEmpty( loginID ) ) {
                UserAccount account = getOrCreateUserAccount( loginID );
                if( account != null ) {
                    GUID accountId = account.getID();
                    LoginApiAccessor loginApi = LoginApiAccessor.getInstance();
                    // In add-signup mode the account is taken without applying the filter and
                    // without notifying login listeners.
                    boolean isAddSignUp = loginApi.isAddSignUpMode();
                    if( isAddSignUp ) {
                        userAccountId = accountId;
                    } else {
                        boolean doLogin = true;
                        if( filter != null ) {
                            doLogin = filter.test( account );
                        }
                        if( doLogin ) {
                            userAccountId = accountId;
                            // ----- Callback -----
                            for( LoginListener listener : loginListeners.get() ) {
                                // A failing listener is logged and skipped, so it neither blocks
                                // the other listeners nor undoes the login.
                                try {
                                    listener.userLoggedIn( account, this );
                                } catch( Exception e ) {
                                    LOGGER.error( e );
                                }
                            }
                            // ----- End Callback -----
                        }
                    }
                }
            }
        }
        return userAccountId;
    }

    /**
     * Get the user account or create a new user.
     * 
     * @param loginID customer ID of the login login
     * @return a existing account or a accoumt that is newly created or null if now account is created or set.
     */
    @Nullable
    protected UserAccount getOrCreateUserAccount( @Nonnull String loginID ) {
        LoginApiAccessor loginApi = LoginApiAccessor.getInstance();
        boolean isAddSignUp = loginApi.isAddSignUpMode();
        UserManager um;
        if( isAddSignUp ) {
            um = UserManager.getRecoveryEnabledInstance();
        } else {
            um = UserManager.getInstance();
        }
        // The semaphore key is the lowercased login id, so logins that differ only in case are
        // serialized and cannot create two accounts at once.
        String sem = loginID.toLowerCase();
        try (ThreadUtils.Semaphore s = ThreadUtils.getSemaphore( sem ) ) {
            synchronized( s ) {
                // find the user account
                UserAccount account = um.findActiveUserAccount( getLoginSource(), loginID );
                if( account == null && !isAddSignUp ) {
                    account = linkSystemLoginSettings( getLoginSource(), loginID, um );
                }
                if( account == null ) {
                    if( isCreateUserAccountSupported() ) {
                        // create a new account

                        // create query to search for login settings {loginsettings:user.user}
                        String searchTag = SearchTagLoginSettings.settingsAsToken( getLoginSource(), loginID );
                        SearchCommand loginSettingsCommand = new SearchCommand(
                            "loginsettings",
                            SearchCondition.SearchTermOperator.Equals,
                            searchTag );
                        // An indexed login settings entry without an active account means a
                        // matching account already exists but is inactive or not yet found, so it
                        // is reused instead of creating a duplicate.
                        List result = um.getSearchEngine().search( loginSettingsCommand ).getEntries();

                        LoginSettings loginSettings = createLoginSettings( loginID );
                        if( result.size() == 0 ) {
                            // no login entries exist for the current login -> create a new user

                            // add a valid user without credentials
                            account = loginApi.createUserAccount( getUserAccountType(), loginSettings, createNewUserData() );
                            // Only a successful creation marks the login as new; a null account
                            // leaves the state unchanged.
                            if( account != null ) {
                                creationState = UserCreationState.NewUser;
                            }
                        } else if( result.size() != 0 ) {
                            // activate the user that was already found and index
                            account = um.getUserAccount( (GUID)((SearchResultEntry)result.get( 0 )).getId() );
                            if( account != null ) {
                                // only log in user account if they are still active
                                if( !account.isActive() ) {
                                    SecurityEventLog.DeactivatedUser.log( loginID );
                                    throw new ClientMessageException( LoginApiAccessor.I18N.getMsg( "user.deactivated", loginSettings.getDisplayName() ) );
                                }
                            }
                            // Re-indexing runs asynchronously so the search index catches up with
                            // the reused account without delaying the login.
                            um.getSearchEngine().reIndexAsync();
                        }
                    } else {
                        LOGGER.debug( "The new authenticated user was not created because this is disabled in the configuration: " + loginID );
                        SecurityEventLog.CreationBlocked.log( loginID );
                        creationState = UserCreationState.CreationBlocked;
                    }
                } else if( isAddSignUp ) {
                    LoginSettings loginSettings = createLoginSettings( loginID );
                    loginApi.createUserAccount( getUserAccountType(), loginSettings, createNewUserData() );
                }
                return account;
            }
        }
    }

    /**
     * Creates a {@link LoginSettings} for given login ID. The login settings are only used for view in a UserAccount.
     *
     * @param loginId to create the settings
     * @return the settings, never null
     */
    @Nonnull
    public LoginSettings createLoginSettings( String loginId ) {
        return new LoginSettings( getLoginSource(), loginId, null );
    }

    private UserAccount linkSystemLoginSettings( String source, String loginId, UserManager um ) {
        String id = loginId.replace( '/', '\\' );
        if( source == SYSTEM_LOGIN_SOURCE && id.contains( "\\" ) ) {
            String userName = id.substring( id.indexOf( '\\' ) + 1 );
            UserAccount account = um.findActiveUserAccount( source, userName );
            if( account != null ) {
                // does loginSettings already exist? .+[/\\]ADUSER
                final String filterId = ".+[/\\\\]" + userName;
                boolean hasLogin = account.getLoginSettingsFor( source ).stream().anyMatch( l -> l.getLoginID().matches( filterId ) );
                if( hasLogin ) {
                    return null;
                }
                LoginSettings loginSettings = createLoginSettings( id );
                um.updateLoginSettings( account.getID(), Arrays.asList( loginSettings ), Collections.emptyList() );
                return account;
            }
        }
        return null;
    }

    /**
     * Check if new user accounts can be created upon login. This is based on the
     * {@link ConfigKey#AUTHENTICATION_ALLOW_NEW_USER} configuration.
     *
     * @return true if a user account can be created
     */
    protected boolean isCreateUserAccountSupported() {
        // With new users disabled in the configuration, creation is still allowed in add-signup
        // mode.
        if( allowNewUserConfig.get().booleanValue() ) {
            return true;
        } else {
            // need to be set for signup API
            return LoginApiAccessor.getInstance().isAddSignUpMode();
        }
    }

    /**
     * Create empty user data to be used for a new user. This is called from
     * {@link #getOrCreateUserAccount(String)} if {@link #isCreateUserAccountSupported()} returns true and a new user
     * should be added to the server.
     *
     * @return UserData where settings can be applied
     */
    @Nonnull
    protected MutableUserData createNewUserData() {
        return new MutableUserData();
    }

    /**
     * Get the source of this login. This is needed to load the account from a external system with multiple different
     * login systems and to ignore a value in {@link LoginSettings}. It must not be null. This should return for
     * example:
     * <ul>
     * <li>{@link #SYSTEM_LOGIN_SOURCE} for the java system authentication</li>
     * <li>AD for a Active Directory</li>
     * </ul>
     *
     * @return the name of the login system, never null.
     */
    @Nonnull
    public abstract String getLoginSource();

    /**
     * Get the id to login.
     *
     * @return the customer ID to login or null.
     */
    @Nullable
    public abstract String getLoginID();

    /**
     * Get the type that should be user for a new account.
     *
     * @return account type to use for new account
     */
    @Nonnull
    public UserAccountType getUserAccountType() {
        return UserAccountType.Standard;
    }

    /**
     * Check if the user is member of a web role.
     *
     * @param role to check
     * @return true if the user is in this role.
     */
    public abstract boolean isWebUserInRole( String role );

    /**
     * Check if this a new login
     * 
     * @return true, if the current user was new
     */
    public boolean isNewUser() {
        return creationState == UserCreationState.NewUser;
    }

    /**
     * Check if the creation of a new user was blocked.
     * 
     * A new user creation is blocked if the setting {@link ConfigKey} AUTHENTICATION_ALLOW_NEW_USER is false.
     * 
     * {@link #isNewUser()} will return false. The login id is logged in the login logger.
     * 
     * @return true, if the user not created because the configuration is false and a new user was in the login request.
     */
    public boolean isCreationBlocked() {
        return creationState == UserCreationState.CreationBlocked;
    }

    /**
     * Unwrap the LoginProcessor to the original class.
     *
     * @param clazz the class to unwrap
     * @return the typed LoginProcessor or null
     */
    public <T> T unwrap( Class<T> clazz ) {
        // Returns this processor when its class is the given type or a subtype, otherwise null.
        if( clazz.isAssignableFrom( getClass() ) ) {
            return (T)this;
        } else {
            return null;
        }
    }

    /**
     * Set the LoginProcessor as LoginProcessor for all threads. (For clients with multiple User sessions)
     *
     * @param login the the LoginProcessor
     */
    public static void setCurrentForAllThreads( LoginProcessor login ) {
        currentForAllThreads = login;
        // Resolving the account here fires the login listeners once for a processor shared by all
        // threads; null clears the shared account id.
        GUID userAccountID = currentForAllThreads == null ? null : currentForAllThreads.authenticateLogin( null );
        UserManager.getInstance().setCurrentUserAccountIDForAllThreads( userAccountID );
    }

    /**
     * Set the {@link LoginProcessor}AuthenticationProvider for the current session.
     *
     * @param login the login {@link LoginProcessor}
     */
    public static void setCurrent( LoginProcessor login ) {
        sessionCurrent.set( login );
    }

    /**
     * Set the {@link LoginProcessor}AuthenticationProvider for a session.
     * 
     * @param session the session
     * @param login the login {@link LoginProcessor}
     */
    public static void setCurrent( @Nonnull BaseRunnableSession session, LoginProcessor login ) {
        session.setSessionValue( sessionCurrent, login );
    }

    /**
     * Destroy the current login.
     */
    public static void destroyCurrent() {
        // Only the session value is cleared; a processor set for all threads stays in effect.
        sessionCurrent.removeThreadFromSession();
    }

    /**
     * Get the current login in this session
     *
     * @return the current login, or null if no login exist or the last login was destroyed.
     */
    @Nullable
    public static LoginProcessor getCurrent() {
        if( currentForAllThreads != null ) {
            return currentForAllThreads;
        }
        return sessionCurrent.get();
    }

    /**
     * Check if this processor was made by the provider from created by the passed arguments.
     *
     * @param loginId the login id
     * @param password the password
     * @param loginSettings the created login settings
     * @return true, if this processor was made by the provider, false if this processed must be destroyed and the new
     *         LoginSetting used for a new processor.
     */
    public boolean isSameAccount( @Nonnull String loginId, @Nullable char[] password, LoginSettings loginSettings ) {
        // The source must match exactly while the login id is compared ignoring case; the password
        // is not taken into account.
        return Objects.equals( getLoginSource(), loginSettings.getLoginSource() )
            && loginId.equalsIgnoreCase( loginSettings.getLoginID() );
    }

    private static enum UserCreationState {
        NewUser,
        CreationBlocked;
    }
}
