package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigurationManager;
import com.inet.field.FieldManager;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtension;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.SearchResult;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.search.veto.UserSearchIndexVetoPower;
import com.inet.thread.BaseRunnableSession;
import com.inet.thread.SessionLocal;
import com.inet.usersandgroups.api.BaseUserManagerFactory;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.UserManagerFactory;
import com.inet.usersandgroups.user.search.SearchTagActive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Access to the object that manages and maintains user accounts and their information.
 */
@InternalApi
public abstract class UserManager implements FieldManager<GUID>, AuthGroupMembersProvider
{
    /**
     * The account id of the privileged account.
     */
    public static final GUID PRIVILEGED_ACCOUNT_ID = new GUID( "privilegedxdp8fp4k2oym5pv" );

    /**
     * The account id of the master account.
     */
    public static final GUID MASTER_ACCOUNT_ID = new GUID( "sys06h5v2a7d2o4ca4vgxwj2l" );

    /**
     * The account id of the recovery account.
     */
    public static final GUID RECOVERY_ACCOUNT_ID = new GUID( "sys09vx03y1xv4fnvrp23ixzl" );

    /**
     * If not masked, supply access to the user account within the specific session.
     */
    private static final SessionLocal<GUID> currentUserAccountSessionKey = new SessionLocal<>();

    /**
     * Account ID set for the current thread inside a user account scope; it takes precedence over the session value.
     */
    private static final ThreadLocal<GUID> threadUserAccountID = new ThreadLocal<>();

    /**
     * Account ID that applies to all threads and sessions if set.
     */
    private static GUID globalUserAccountID;

    /**
     * Veto for the user account search index.
     */
    private static SearchIndexVeto userAccountSearchVeto = new SearchIndexVeto( "User Account Search Index" );

    /**
     * The callback only touches both manager instances, which builds them through InstanceHolder
     * and so initializes the index the first time the veto needs it.
     */
    private static UserSearchIndexVetoPower userAccountVetoPower =
        new UserSearchIndexVetoPower( userAccountSearchVeto, () -> {
            // These methods will initialize the index on first call.
            getInstance();
            getRecoveryEnabledInstance();
        } );

    /**
     * The registered {@link UserField} extensions.
     */
    private static final DynamicExtension<UserField> userFieldExtensions = new DynamicExtension<>( UserField.class );

    /**
     * The singleton holder that will init the managers if needed,
     */
    private static class InstanceHolder
    {
        /**
         * Declaration order matters: defaultInstance must be built first, because
         * createInstance(true) may return it. If the two lines were swapped, recoveryInstance
         * would be null outside recovery mode.
         */
        static private UserManager defaultInstance = createInstance( false );

        static private UserManager recoveryInstance = createInstance( true );

        /**
         * Decides which manager each accessor gets. With useLogin true, help center mode and
         * normal mode reuse defaultInstance. Only recovery mode builds a separate plugin manager
         * for it. With useLogin false, help center and recovery mode get a base manager, while
         * normal mode gets a plugin manager without recovery.
         */
        static private UserManager createInstance( boolean useLogin )
        {
            if( ConfigurationManager.isHelpCenterMode() )
                return  useLogin ? defaultInstance : createBaseManager();
            if( ConfigurationManager.isRecoveryMode() )
            {
                if( useLogin )
                    return createPluginManager( useLogin );
                return createBaseManager();
            }
            // Outside help center and recovery mode, both accessors return the same object.
            return useLogin ? defaultInstance : createPluginManager( useLogin );
        }

        static private UserManager createBaseManager()
        {
            final BaseUserManagerFactory factory = new BaseUserManagerFactory();
            // A base manager gets no search veto, so index writes through it are not coordinated
            // by userAccountVetoPower.
            return factory.createManager( false, null );
        }

        static private UserManager createPluginManager( boolean recoveryEnabled )
        {
            // If no plugin provides a UserManagerFactory, the base factory is used. Unlike
            // createBaseManager, this path still passes the veto.
            UserManagerFactory optionalInstance = ServerPluginManager.getInstance().getOptionalInstance( UserManagerFactory.class );
            if( optionalInstance == null )
            {
                optionalInstance = new BaseUserManagerFactory();
            }
            // In recovery mode useLogin is true here, so the manager is created with recovery
            // enabled.
            return optionalInstance.createManager( recoveryEnabled, userAccountSearchVeto );
        }
    };

    private static boolean pluginsLoaded;

    /**
     * @return the veto that must be locked for index writes.
     */
    public static UserSearchIndexVetoPower getVetoPower()
    {
        return userAccountVetoPower;
    }

    /**
     * Looks up the factory once so plugins are loaded before InstanceHolder is first touched. The
     * returned instance is ignored, and later calls return early.
     */
    private static void ensurePluginsLoaded()
    {
        if( pluginsLoaded )
        {
            return;
        }

        // The result is discarded on purpose: only the side effect of loading the plugins is
        // needed here.
        ServerPluginManager.getInstance().getOptionalInstance( UserManagerFactory.class );
        // set pluginsLoaded
        pluginsLoaded = true;
    }

    /**
     * The way to get access to the user manager.
     *
     * @return the current user manager.
     */
    @Nonnull
    public static UserManager getInstance()
    {
        // Must run before InstanceHolder is accessed, because accessing it triggers class
        // initialization and creates both managers.
        ensurePluginsLoaded();
        return InstanceHolder.defaultInstance;
    }

    /**
     * The same as {@link #getInstance()} but with a {@link UserManager} which
     * supports the recovery feature.
     *
     * @return the recovery enabled user manager
     */
    @Nonnull
    public static UserManager getRecoveryEnabledInstance()
    {
        ensurePluginsLoaded();
        return InstanceHolder.recoveryInstance;
    }

    /**
     * Create an empty new user account. (Better use
     * {@link #createUserAccount(UserAccountType, MutableUserData, LoginSettings)}.)
     *
     * @param type the type for this new account.
     * @param userData the data for the new account.
     * @return the new user account.
     * @see #createUserAccount(UserAccountType, MutableUserData, LoginSettings)
     */
    abstract public UserAccount createUserAccount( UserAccountType type, MutableUserData userData );

    /**
     * Create an empty new user account with the login settings provided. If adding the login settings fails, the
     * new account is deleted again.
     *
     * @param type the type for this new account.
     * @param userData the data for the new account.
     * @param initialLoginSettings the login settings which should be used during account creation
     * @return the new user account.
     * @see #createUserAccount(UserAccountType, MutableUserData)
     */
    public UserAccount createUserAccount( @Nonnull UserAccountType type, @Nonnull MutableUserData userData,
                                          @Nonnull LoginSettings initialLoginSettings )
    {
        // If any later step throws a RuntimeException, this account is deleted again so no
        // half-configured account remains.
        final UserAccount userAccount = createUserAccount( type, userData );
        try
        {
            final List<LoginSettings> accountSettings = new ArrayList<>();
            accountSettings.add( initialLoginSettings );
            updateLoginSettings( userAccount.getID(), accountSettings, Collections.emptyList() );
        }
        catch( RuntimeException re )
        {
            try
            {
                // A failure while deleting is attached to the original exception as suppressed, so
                // the first cause is the one the caller sees. The identity check avoids adding an
                // exception to itself, which addSuppressed rejects.
                deleteUserAccount( userAccount.getID() );
            }
            catch( Exception e )
            {
                if( re != e )
                {
                    re.addSuppressed( e );
                }
            }
            throw re;
        }
        // The account is reloaded so the returned object includes the login settings just added.
        return getUserAccount( userAccount.getID() );
    }

    /**
     * Update an existing user account.
     *
     * @param accountID the ID of the entry to update.
     * @param userData the new field data.
     */
    abstract public void updateUserData( GUID accountID, MutableUserData userData );

    /**
     * Update an existing user account. This method should be used if only one field of the user account should be changed.
     *
     * @param accountID the ID of the entry to update.
     * @param field the {@link UserField} that should be changed
     * @param valueFactory uses the current value to create the new value
     * @param <VALUE> the Type of the {@link UserField}
     */
    abstract public <VALUE> void updateUserData( GUID accountID, UserField<VALUE> field,
                                                 Function<VALUE, VALUE> valueFactory );

    /**
     * Method to add or remove {@link LoginSettings} for a specified user account.
     *
     * @param userAccountID the id of the user account to change.
     * @param addSettings the login setting to add to the user account.
     * @param removeSettings the login setting to remove from the user account.
     */
    public void updateLoginSettings( GUID userAccountID, List<LoginSettings> addSettings, List<LoginSettings> removeSettings )
    {
        // Defaults to checking the second factor.
        updateLoginSettings( userAccountID, addSettings, removeSettings, true );
    }

    /**
     * Method to add or remove {@link LoginSettings} for a specified user account.
     *
     * @param userAccountID the id of the user account to change.
     * @param addSettings the login settings to add to the user account.
     * @param removeSettings the login settings to remove from the user account.
     * @param checkSecondFactor whether the second factor should be checked.
     */
    abstract public void updateLoginSettings( GUID userAccountID, List<LoginSettings> addSettings,
                                              List<LoginSettings> removeSettings, boolean checkSecondFactor );

    /**
     * Add and remove permissions of a user account.
     *
     * @param entryID the account to change.
     * @param addPermissions the permissions to add.
     * @param removePermissions the permissions to remove.
     */
    abstract public void updateUserPermissions( GUID entryID, Set<Permission> addPermissions,
                                                Set<Permission> removePermissions );

    /**
     * Deleting all user data for fields that are not in the given list.
     *
     * @param validFields list of valid user fields
     */
    abstract public void deleteValuesOfRemovedCustomFields( List<UserField<?>> validFields );

    /**
     * Removing a user account.
     *
     * @param entryID the account to remove.
     */
    abstract public void deleteUserAccount( GUID entryID );

    /**
     * Set a user account active, so it can be used to log in.
     *
     * @param entryID the account to change.
     */
    abstract public void setUserAccountActive( GUID entryID );

    /**
     * Set a user account active, so it can be used to log in.
     *
     * @param entryID the account to change.
     * @see #setUserAccountActive(GUID)
     */
    public void activateUserAccount( GUID entryID )
    {
        setUserAccountActive( entryID );
    }

    /**
     * Set a user account inactive, so it can <b>NOT</b> be used to log in.
     *
     * @param entryID the account to change.
     */
    abstract public void setUserAccountInactive( GUID entryID );

    /**
     * Set a user account inactive, so it can <b>NOT</b> be used to log in.
     *
     * @param entryID the account to change.
     * @see #setUserAccountInactive(GUID)
     */
    public void deactivateUserAccount( GUID entryID )
    {
        setUserAccountInactive( entryID );
    }

    /**
     * Returns an input-stream for reading binary data (like a picture).
     *
     * @param entryID the user account, for which data is needed.
     * @param key the key (like a category) of the data.
     * @return the needed input-stream.
     */
    abstract public InputStream getBinaryData( GUID entryID, BinaryDataKey key );

    /**
     * Stores binary data (like a picture).
     *
     * @param entryID the user account, for which data is provided.
     * @param key the key (like a category) of the data.
     * @param stream the input-stream with the provided data.
     * @param streamSize the size (in bytes) of the stream.
     */
    abstract public void storeBinaryData( GUID entryID, BinaryDataKey key, InputStream stream, int streamSize );

    /**
     * Delete stored binary data for the specified entry ID and key.
     *
     * @param entryID the user account, for which data should be deleted.
     * @param key the key (like a category), the data belongs to for deletion.
     */
    abstract public void deleteBinaryData( GUID entryID, BinaryDataKey key );

    /**
     * Returns a {@link LoginProcessor} which is not bound to the session. The loginID and loginSource are taken from
     * the first login settings of the account, if any.
     *
     * @param userAccountGUID the id of the user account for which the LoginProcessor is
     * @return a LoginProcessor.
     */
    public LoginProcessor getNonSessionLoginProcessor( GUID userAccountGUID )
    {
        // If the account is missing or has no login settings, both loginID and loginSource stay
        // null. Only the first entry in the list is used.
        UserAccount userAccount = getUserAccount( userAccountGUID );
        String loginID = null;
        String loginSource = null;
        if( userAccount != null )
        {
            List<LoginSettings> loginSettings = userAccount.getLoginSettings();
            if( loginSettings.size() > 0 )
            {
                LoginSettings settings = loginSettings.get( 0 );
                loginID = settings.getLoginID();
                loginSource = settings.getLoginSource();
            }
        }
        return getNonSessionLoginProcessor( userAccountGUID, loginID, loginSource );
    }

    /**
     * Returns a {@link LoginProcessor} which is not bound to the session.
     *
     * @param userAccountGUID the id of the user account for which the LoginProcessor is
     * @param loginID the login ID
     * @param loginSource the login source
     * @return a LoginProcessor.
     */
    abstract public LoginProcessor getNonSessionLoginProcessor( GUID userAccountGUID, String loginID,
                                                                String loginSource );

    //
    // Accessing information
    //

    /**
     * Returns a {@link UserAccount} for the specified ID.
     *
     * @param entryID the id of the user account.
     * @return the user account
     */
    abstract public UserAccount getUserAccount( GUID entryID );

    /**
     * Returns a {@link UserAccount} for the specified ID.
     *
     * @param entryID the id of the user account.
     * @param useUserCache not used.
     * @return the user account
     * @deprecated the flag is ignored, use {@link #getUserAccount(GUID)}
     */
    @Deprecated
    public UserAccount getUserAccount( GUID entryID, boolean useUserCache )
    {
        return getUserAccount( entryID );
    }

    /**
     * Offers access to multiple user accounts.
     *
     * @param ids the IDs of the accounts wished.
     * @return a list with UserAccounts.
     */
    abstract public List<UserAccount> getUserAccounts( List<GUID> ids );

    /**
     * Get iterator over all user accounts.
     *
     * @return a new iterator over the account IDs
     */
    public Iterator<GUID> getIteratorOverUserAccountIDs()
    {
        return getIteratorOverUserAccountIDs( null );
    }

    /**
     * Get iterator over all user accounts.
     *
     * @param sortKey the key for the order of the entries, or null
     * @return a new iterator over the account IDs
     */
    abstract public Iterator<GUID> getIteratorOverUserAccountIDs( BinaryDataKey sortKey );

    /**
     * Method to access all binary data keys and their input streams of a specified user account.
     *
     * @param userAccountID the id of the account from which the keys are required.
     * @return an Iterator over all binary data keys and their input streams of the user account.
     */
    abstract public Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( GUID userAccountID );

    //
    // Observing changes
    //

    /**
     * Add a listener to get notified after changes.
     *
     * @param listener the listener to add.
     */
    abstract public void registerListener( UserEventListener listener );

    /**
     * Remove a listener.
     *
     * @param listener the listener to remove.
     */
    abstract public void unregisterListener( UserEventListener listener );

    /**
     * Get all registered {@link UserField}s.
     *
     * @param <VALUE> value type of the {@link UserField}.
     * @return a list with the field types.
     */
    @SuppressWarnings("unchecked")
    static public <VALUE> List<UserField<VALUE>> getAllFields()
    {
        return (List<UserField<VALUE>>) (List) userFieldExtensions.get();
    }

    /**
     * Get the {@link UserField} (not the value). This can be used to get the search tag.
     *
     * @param key the key of the field.
     * @return the user field.
     */
    public abstract <T> UserField<T> getField( String key );

    /**
     * Search for user accounts.
     *
     * @param query - the search query
     * @param valueTagExpressions set of {@link SearchExpression}s for dynamic/value search tags.
     * @param valuelessTags List of the needed valueless search tags in the entry.
     * @param maxResultCount maximal count of search results to store in the SearchResult.
     * @param neededSearchEngineIdentity the expected {@link SearchID}
     * @return {@link SearchResult}
     */
    abstract public SearchResult<GUID> search( String query, List<SearchExpression> valueTagExpressions,
                                               List<SearchExpression> valuelessTags, int maxResultCount,
                    @Nullable SearchID neededSearchEngineIdentity );

    /**
     * Returns an active {@link UserAccount} that matches the two parameters.
     *
     * @param secondFactorID the id to search for
     * @param source the source of the id
     * @return the active user account
     */
    abstract public UserAccount findActiveUserAccount( String secondFactorID, String source );

    /**
     * Get the {@link IndexSearchEngine} that is used.
     */
    @Override
    abstract public IndexSearchEngine<GUID> getSearchEngine();

    /**
     * Searches for all {@link LoginSettings} that conflict with the login settings of the given account.
     * @param settings the id of the user account
     * @return a list with all conflicting login settings.
     */
    abstract public List<LoginSettings> findConflictingLoginSettings( GUID settings );

    /**
     * Get the known number of indices.
     *
     * @return the number of indices.
     * @see IndexSearchEngine#getIndexCountOfIDs()
     */
    public int getIndexCount()
    {
        // Reports the count the search engine knows, which may include inactive accounts.
        return getSearchEngine().getIndexCountOfIDs();
    }

    /**
     * Get the number of active indices.
     *
     * @return the number of active indices.
     * @see IndexSearchEngine#simpleSearch(SearchCommand)
     */
    public int getActiveIndexCount()
    {
        // Counts the accounts whose "active" tag equals the string form of true.
        return getSearchEngine()
            .simpleSearch( new SearchCommand( "active", SearchCondition.SearchTermOperator.Equals,
                                              SearchTagActive.valueAsString( true ) ) )
            .size();
    }

    /**
     * Set a new current {@link UserAccount}.
     *
     * @param currentAccountID the id of the provided {@link UserAccount} or null if no user is logged in.
     */
    public void setCurrentUserAccountID( @Nullable GUID currentAccountID )
    {
        // While a thread-scoped account is set, session logins are rejected, because the thread
        // value would hide the session value anyway.
        if( threadUserAccountID.get() != null )
        {
            throw new IllegalStateException( "Login inside of an UserAcountScope block is forbidden." );
        }
        currentUserAccountSessionKey.set( currentAccountID );
    }

    /**
     * Sets the account ID of the current thread and returns the previous one.
     *
     * @param currentAccountID the new account ID for this thread or null
     * @return the previous account ID of this thread or null
     */
    @Nullable
    GUID swapThreadUserAccountID( @Nullable GUID currentAccountID )
    {
        // The caller must restore the returned value when its scope ends. Otherwise later code on
        // this thread keeps seeing the scoped account.
        GUID previous = threadUserAccountID.get();
        threadUserAccountID.set( currentAccountID );
        return previous;
    }

    /**
     * Returns the current {@link UserAccount} for this thread/session.
     *
     * @return the id of the current {@link UserAccount} or null
     */
    @Nullable
    public GUID getCurrentUserAccountID()
    {
        // Lookup precedence is thread value, then session value, then the global value. The global
        // value is used only when both others are null.
        GUID accountId = threadUserAccountID.get();
        if( accountId == null )
        {
            accountId = currentUserAccountSessionKey.get();
            if( accountId == null )
            {
                accountId = globalUserAccountID;
            }
        }
        return accountId;
    }

    /**
     * Returns the current {@link UserAccount} for this thread/session.
     *
     * @param session  the session from which to load the user account information
     * @return the id of the current {@link UserAccount} or null
     */
    @Nullable
    public GUID getCurrentUserAccountID( @Nullable BaseRunnableSession session )
    {
        // The precedence here differs from getCurrentUserAccountID(): the global value wins over
        // the session value, and the thread value is ignored.
        GUID accountId = globalUserAccountID;
        if( accountId == null )
        {
            accountId = session != null ? session.getSessionValue( currentUserAccountSessionKey )
                                        : currentUserAccountSessionKey.get();
        }
        return accountId;
    }

    /**
     * Set the current {@link UserAccount} for this thread/session.
     *
     * @param session  the session in which to store the user account information
     * @param currentAccountID the id of the current {@link UserAccount} or null
     */
    public void setCurrentUserAccountID( BaseRunnableSession session, @Nullable GUID currentAccountID )
    {
        // The session must be non-null here. Unlike the getter, there is no null fallback.
        session.setSessionValue( currentUserAccountSessionKey, currentAccountID );
    }

    /**
     * Returns the current {@link UserAccount} for this thread/session.
     *
     * @return the current {@link UserAccount} or null
     */
    @Nullable
    public UserAccount getCurrentUserAccount()
    {
        // A missing or inactive account yields null. Outside a scope it also logs the user out as
        // a side effect.
        GUID accountId = getCurrentUserAccountID();
        UserAccount account;
        if( accountId != null )
        {
            account = getUserAccount( accountId );
            if( account != null )
            {
                if( account.isActive() )
                {
                    return account;
                }
                else if( threadUserAccountID.get() != null )
                {
                    // In a UserAccountScope we are allowed to work with deactivated accounts
                    return account;
                }
            }
            // This point is reached when the account no longer exists, or when it is inactive
            // outside a scope.
            if( threadUserAccountID.get() == null )
            {
                // Remove a current account if it is inactive and we are not in a UserAccountScope
                setCurrentUserAccountID( null );
                LoginManager.userLoggedOut( null, null );
            }
        }
        return null;
    }

    /**
     * Set the current {@link UserAccount} for all sessions and threads.
     * <ul>
     *     <li>If this is set it is returned from {@link #getCurrentUserAccountID(BaseRunnableSession)} and used by
     *     {@link #getCurrentUserAccountID()} if no thread or session value is present.</li>
     *     <li>With {@code currentAccountID = null} only the thread and session values are used again.</li>
     * </ul>
     * @param currentAccountID the id of the current {@link UserAccount} or null
     */
    public void setCurrentUserAccountIDForAllThreads( @Nullable GUID currentAccountID )
    {
        // Affects every thread and session without synchronization. Pass null to fall back to the
        // per-thread and per-session values.
        globalUserAccountID = currentAccountID;
    }

    /**
     * Delete the whole user repository and all data. Not supported by default.
     */
    public void hardReset() throws IOException
    {
        // Implementations that support a reset must override this method.
        throw new UnsupportedOperationException();
    }

    /**
     * Get the size of the user account file.
     *
     * @param userAccountID for which user account to get the file size
     * @return the size in bytes.
     */
    abstract public long getAccountFileSize( GUID userAccountID );

    /**
     * Remove usergroup info from the user account
     *
     * @param userAccountID of the account
     */
    public abstract void clearUserAuthGroupNames( GUID userAccountID );
}
