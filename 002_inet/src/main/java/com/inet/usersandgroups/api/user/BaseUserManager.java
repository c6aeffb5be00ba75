/*
 * Keeps user accounts and their attached data: creating, updating, deleting, activating and
 * deactivating accounts, storing binary data, resolving logins to accounts and recording the
 * auth-group roles each login brings. Every mutating method follows the same path: validate the
 * arguments, take the per-account lock, load the original account from the cached persistence,
 * write the change, update the search data cache, and then, outside the lock, write the event log
 * and notify listeners. init must run once before use: it builds the search data cache and the
 * in-memory privileged account and initializes the search engine on a background thread, and
 * search-based methods wait for that thread through a latch. Auth group names per account are kept
 * in a memory cache that role changes and deletions invalidate.
 */
package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.LoginRoles;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.stayloggedin.StayLoggedInHandler;
import com.inet.cache.MemoryStoreMap;
import com.inet.config.ConfigurationManager;
import com.inet.error.ServiceUnavailableException;
import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.UTF8StreamReader;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.notification.Notification;
import com.inet.notification.NotificationManager;
import com.inet.permissions.Permission;
import com.inet.persistence.Persistence;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigViewConfig;
import com.inet.plugin.image.UserAvatar;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.thread.EventDispatcher;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.UsersAndGroupsEventLog;
import com.inet.usersandgroups.UsersAndGroupsEventLogWrapper;
import com.inet.usersandgroups.api.Field;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupKey;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.persistence.UserNodeSynchronizer;
import com.inet.usersandgroups.api.user.persistence.UserPersistence;
import com.inet.usersandgroups.api.user.persistence.UserPersistenceWithCache;
import com.inet.usersandgroups.api.user.search.UserSearchDataCache;
import com.inet.usersandgroups.api.user.search.UserSearchEngine;
import com.inet.usersandgroups.user.UserDataDifferenceChecker;
import com.inet.usersandgroups.user.search.SearchTagLoginSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basic implementation of the {@link UserManager} interface that handles app/user caching and search data cache +
 * search engine.
 *
 * This implementation requires an additional persistence implementation.
 *
 * @see UserManager
 */
@InternalApi
public class BaseUserManager extends UserManager implements LoginListener {

    // field keys which must not be used by registered user fields
    public static final List<String> RESERVED_FIELD_KEYS = Collections.unmodifiableList(Arrays.asList("useraccountid",
            "active",
            "loginsettings",
            "loginid",
            "authgroupname",
            "permissions",
            "useraccounttype",
            "lastaccess",
            "useraccountdisplayname"));

    /**
     * Binary key for storing the "external roles" used for the particular logins of the user.
     */
    public static final BinaryDataKey ROLES_KEY = new BinaryDataKey("roles", false);

    /**
     * Wraps the persistence handed to the constructor; every account read and write in this class
     * goes through it, while the raw persistence is only passed to createSearchDataCache.
     */
    private final UserPersistenceWithCache cachedPersistence;

    /**
     * The original persistence. It is used to create the search data cache.
     */
    private final UserPersistence persistence;

    /**
     * Receives listeners from registerListener and, once the background init has finished, the
     * UserNodeSynchronizer that mirrors user events into persistence.
     */
    private final EventDispatcher<UserEventListener> userEventDispatcher = new EventDispatcher<>();

    /**
     * The application cache of authentication group names for our users.
     */
    private final MemoryStoreMap<GUID, Set<String>> authGroupNamesCache = new MemoryStoreMap<>(900, true);

    /**
     * Stays null until init runs; init treats a non-null value as "already initialized" and
     * refuses a second call.
     */
    private UserSearchDataCache searchDataCache;

    /**
     * Must not be used before the init thread has counted down initLatch; the methods below reach
     * it through ensurePluginsLoaded, which waits for that.
     */
    private UserSearchEngine searchEngine;

    /**
     * User Account of Privileged Account User.
     */
    private UserAccount privilegedUserAccount;

    /**
     * By default, forwards each event to the log with the account ID and display name;
     * disableLoggingEvents swaps it for a no-op, and nothing here switches it back.
     */
    private UsersAndGroupsEventLogWrapper eventLogWrapper = (log, userAccountID, userAccountDisplayName, params) -> log.log(userAccountID,
            userAccountDisplayName,
            params);

    /**
     * Starts at one and is counted down exactly once, in the finally block of the init thread, so
     * waiting callers are released even when the engine init throws.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Init the search engines.
     *
     * @param persistence to save and load the users from and into.
     * @param searchengine to find active user/logins
     */
    public BaseUserManager( UserPersistence persistence, UserSearchEngine searchengine ) {
        // Both dependencies are required, and the constructor rejects null before building
        // anything.
        if( persistence == null ) {
            throw new IllegalArgumentException( "persistence must not be null" );
        }
        if( searchengine == null ) {
            throw new IllegalArgumentException( "search engine must not be null" );
        }
        // The cached wrapper and the raw persistence share the same backend; only the cached one
        // is used for account operations.
        this.cachedPersistence = new UserPersistenceWithCache( persistence );
        this.persistence = persistence;
        this.searchEngine = searchengine;

    }

    /**
     * Disables logging of events.
     */
    public void disableLoggingEvents() {
        // Only affects calls made after this point; events already logged stay logged.
        this.eventLogWrapper = (log, userAccountID, userAccountDisplayName, params) -> {
            // do not log
        };
    }

    /**
     * Initializes the persistence, the search data cache and the privileged account and starts the initialization
     * of the search engine in a background thread.
     *
     * @throws IOException if the persistence can not be initialized
     */
    public void init() throws IOException {
        // Registered UserField extensions are checked first: duplicate keys, or keys listed in
        // RESERVED_FIELD_KEYS, make init throw before any state is touched.
        List<UserField> registeredFields = DynamicExtensionManager.getInstance().get( UserField.class );
        UsersAndGroups.throwIfRegisteredFieldsHaveNonUniqueKeys( registeredFields, UserField.class );
        UsersAndGroups.throwIfKeysOfRegisteredFieldsCollideWithReservedKeys( RESERVED_FIELD_KEYS,
                                                                             registeredFields,
                                                                             UserField.class );

        // searchDataCache is assigned a few lines below, so a second init call fails here.
        if( this.searchDataCache != null ) {
            throw new IllegalStateException( "user manager is already initialized" );
        }

        // The persistence must be ready before the search data cache is built on top of it.
        this.cachedPersistence.init();
        this.searchDataCache = createSearchDataCache( this.persistence );

        // fill the PrivilegedUser mock account
        MutableUserData mutableUserData = new MutableUserData();

        // Every field first gets the value that field defines for the privileged user; the first
        // name and the config view are then overwritten below.
        getAllFields().forEach( ( key ) -> mutableUserData.put( key, key.getValueForPrivilegedUser() ) );
        // enable config view to show all options
        ConfigViewConfig config = new ConfigViewConfig();
        // The advanced flag is stored in the privileged account's config view so that it sees all
        // options.
        config.setAdvanced( true );
        mutableUserData.put( UsersAndGroups.FIELD_FIRSTNAME, "PrivilegedAccount" );
        mutableUserData.put( UsersAndGroups.USERFIELD_CONFIG_VIEWCONFIG, new Json().toJson( config ) );
        // The privileged account exists only in memory: getUserAccount returns it for
        // PRIVILEGED_ACCOUNT_ID, and checkNotPrivileged makes the mutating methods reject that ID.
        this.privilegedUserAccount = UserAccount.createForActiveUser( PRIVILEGED_ACCOUNT_ID,
                UserAccountType.Administrator,
                0,
                0,
                mutableUserData,
                Collections.emptyList(),
                Collections.emptySet() );
        // Runs the engine init on its own thread so that init returns at once; callers that need
        // the engine block in ensurePluginsLoaded until the latch opens, or fail fast on the GUI
        // thread.
        new Thread( "User Search Engine Init" )
        {
            @Override
            public void run() {
                // Runs the block through AccessController.doPrivileged, so permission checks stop
                // at this code's protection domain rather than the whole thread's caller stack.
                AccessController.doPrivileged( (PrivilegedAction<Void>)() -> {
                    try {
                        //Init the search engine with the default search engine
                        BaseUserManager.this.searchEngine.init( BaseUserManager.this.cachedPersistence,
                                BaseUserManager.this.searchDataCache );
                    } catch( Throwable e ) {
                        // Any Throwable is logged as fatal so the thread still reaches the finally
                        // block and the listener registration below.
                        LogManager.getApplicationLogger().fatal( e );
                    } finally {
                        // Counting down in finally releases the waiters whether or not the engine
                        // init succeeded.
                        BaseUserManager.this.initLatch.countDown();
                    }

                    // Looks for an index entry whose useraccountid equals the master ID, to learn
                    // whether a master account exists.
                    final SearchCommand searchCommand = new SearchCommand( "useraccountid",
                            SearchCondition.SearchTermOperator.Equals,
                            UserManager.MASTER_ACCOUNT_ID.toString() );

                    boolean existsMasterAccount = !BaseUserManager.this.searchEngine.getSearchEngine()
                            .simpleSearch( searchCommand ).isEmpty();
                    // Only when the master account is found is the search data cache asked to
                    // index all permissions for it.
                    if( existsMasterAccount ) {
                        // the MASTER account exists -> index all permissions for it
                        BaseUserManager.this.searchDataCache.indexAllPermissionsForMasterUser();
                    }

                    //Listen for user events to store them in the persistence
                    UserNodeSynchronizer userNodeSynchronizer = new UserNodeSynchronizer( BaseUserManager.this.cachedPersistence );
                    // The synchronizer is registered with both the user event dispatcher and the
                    // global persistence only after engine init, so user events dispatched before
                    // this point never reach it.
                    BaseUserManager.this.userEventDispatcher.registerListener( userNodeSynchronizer );
                    //Listen for persistence events
                    Persistence.getInstance().registerListener( userNodeSynchronizer );
                    return null;
                } );
            }
        }.start();
    }

    /**
     * Create the data cache for this user. May be overridden.
     * 
     * @param p the persistence
     * @return the data cache
     */
    protected UserSearchDataCache createSearchDataCache( UserPersistence p ) {
        // Hook for subclasses; the default builds the cache from the raw, uncached persistence
        // that init passes in.
        return new UserSearchDataCache( p );
    }

    /**
     * Waits until the initialization of the search engine has finished.
     *
     * @return {@link UserSearchEngine}, never null
     * @throws ServiceUnavailableException if called from the GUI thread before the initialization has finished
     **/
    private UserSearchEngine ensurePluginsLoaded() {
        // Once the latch reaches zero, the engine is returned without any waiting.
        if( this.initLatch.getCount() > 0 ) {
            // On the GUI thread, a ServiceUnavailableException replaces blocking until the
            // background init is done.
            if( ThreadUtils.isGuiThread() ) {
                throw new ServiceUnavailableException();
            } else {
                try {
                    // If the wait is interrupted, it ends and the engine is returned without the
                    // interrupt flag being restored.
                    this.initLatch.await();
                } catch( InterruptedException e ) {
                    // ignore
                }
            }
        }
        return searchEngine;
    }

    /**
     * @see UserManager#createUserAccount(UserAccountType, MutableUserData)
     */
    @Override
    public UserAccount createUserAccount( UserAccountType accountType, MutableUserData userData ) {
        if( accountType == null ) {
            throw new IllegalArgumentException( "account type must not be null" );
        }
        if( userData == null ) {
            throw new IllegalArgumentException( "user data must not be null" );
        }

        // Only the fields returned by getAllFields are carried over into the stored data.
        userData = userData.copyWithSpecifiedFieldsOnly( getAllFields(), true );

        // Administrator accounts get a fixed ID, RECOVERY_ACCOUNT_ID in recovery mode and
        // MASTER_ACCOUNT_ID otherwise; every other type gets a freshly generated GUID.
        final GUID userAccountID = UserAccountType.Administrator.equals( accountType )
                ? ( ConfigurationManager.isRecoveryMode() ? RECOVERY_ACCOUNT_ID : MASTER_ACCOUNT_ID )
                : GUID.generateNew();

        UserAccount userAccount = this.cachedPersistence.saveNew( //
                                                                 userAccountID, //
                                                                 accountType, //
                                                                 System.currentTimeMillis(), //
                                                                 0, //
                                                                 true, //
                                                                 userData );

        // The search data cache is updated only after the account has been persisted, then the
        // event log is written and listeners are notified, in that order.
        this.searchDataCache.userCreated( userAccount );

        this.eventLogWrapper.log( UsersAndGroupsEventLog.UserCreated,
                                  userAccount.getID(),
                                  userAccount.getDisplayName() );

        // An exception from a listener is logged inside the callback, so it never propagates out
        // of createUserAccount.
        this.userEventDispatcher.dispatchEvent( listener -> {
            try {
                listener.userAccountCreated( userAccount );
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );

        return userAccount;
    }

    /**
     * @see UserManager#updateUserData(GUID, MutableUserData)
     */
    @Override
    public void updateUserData( GUID accountID, MutableUserData userData ) {
        // Null and the privileged ID are rejected before any lock is taken.
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );
        if( userData == null ) {
            throw new IllegalArgumentException( "user data must not be null" );
        }

        List<UserField> allFields = (List)getAllFields();

        UserAccount originalUserAccount;
        UserAccount updatedAccount;

        // Per-account locking used throughout: getLock fetches the semaphore for this ID,
        // try-with-resources releases it, and the synchronized block on the same object serializes
        // the read-modify-write of this one account.
        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {

            synchronized( lock ) {

                // The original account is read inside the lock so that the difference check
                // compares against the state this update will replace.
                originalUserAccount = getUserAccount( accountID );
                checkAccountExists( originalUserAccount, accountID );
                // Incoming data is also reduced to the known fields here, as in createUserAccount
                // but with the flag set to false.
                userData = userData.copyWithSpecifiedFieldsOnly( allFields, false );

                // The check result selects the path: NO_DIFFERENCES returns with nothing written,
                // DIFFERENT_INDEXED_DATA writes and refreshes the search data cache, and any other
                // result only writes to persistence.
                final UserDataDifferenceChecker.UserDataCheckResult checkResult = UserDataDifferenceChecker.check( originalUserAccount,
                                                                                                                   userData );
                // Returning here also skips the listener events and every event-log entry below.
                if( checkResult == UserDataDifferenceChecker.UserDataCheckResult.NO_DIFFERENCES ) {
                    return;
                }
                updatedAccount = this.cachedPersistence.updateData( accountID,
                                                                       System.currentTimeMillis(),
                                                                       userData );

                // Unindexed changes skip the search data cache, which only holds indexed values.
                if( checkResult == UserDataDifferenceChecker.UserDataCheckResult.DIFFERENT_INDEXED_DATA ) {
                    this.searchDataCache.userUpdated( originalUserAccount, updatedAccount );
                }
            }
        }
        // Copied into effectively final locals so the listener lambda can capture them.
        UserAccount finalOriginalUserAccount = originalUserAccount;
        UserAccount finalUpdatedAccount = updatedAccount;
        // Listeners are called after the lock has been released.
        this.userEventDispatcher.dispatchEvent( listener -> {
            try {
                listener.userAccountUpdated( finalOriginalUserAccount, finalUpdatedAccount );
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );

        // Log entries are produced only for fields present in the update, and compared with the
        // pre-update account. Example: the locked field going from null to "blocked" logs
        // UserBlockingNoticeSet with "blocked", going back to null logs UserBlockingNoticeRemoved,
        // and any other loggable field that changes logs UserDataChanged with its key.
        for( UserField userField : allFields ) {
            if( userData.containsField( userField ) ) {
                // determine the old value (which already has been replaced by the update in cached persistence)
                Object oldValue = originalUserAccount.getValue( userField );

                Object newValue = userData.get( userField );

                if( userField.isValueChangeLoggable() && !Objects.equals( oldValue, newValue ) ) {
                    // The user-locked field is logged as a blocking notice being set or removed
                    // instead of a plain data change.
                    if( userField.getKey().equals( UsersAndGroups.FIELD_USER_LOCKED.getKey() ) ) {
                        // log lock operation
                        if( newValue != null ) {
                            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserBlockingNoticeSet,
                                                      accountID,
                                                      updatedAccount.getDisplayName(),
                                                      newValue );
                        } else {
                            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserBlockingNoticeRemoved,
                                                      accountID,
                                                      updatedAccount.getDisplayName() );
                        }
                    } else {
                        this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDataChanged,
                                                  accountID,
                                                  updatedAccount.getDisplayName(),
                                                  userField.getKey() );
                    }
                }
            }
        }
    }

    @Override
    public <VALUE> void updateUserData( GUID userAccountID, UserField<VALUE> field, Function<VALUE, VALUE> mapper ) {
        // The lock is held across reading the current value, applying the mapper and the nested
        // updateUserData call, so other updates of this account that also synchronize on this lock
        // cannot run between the read and the write.
        try( ThreadUtils.Semaphore lock = getLock( userAccountID ) ) {
            synchronized( lock ) {
                UserAccount userAccount = getUserAccount( userAccountID );
                // The mapper receives the value stored for this field right now, or null if none.
                VALUE newValue = mapper.apply( userAccount.getValue( field ) );
                MutableUserData userData = new MutableUserData();
                // A data object holding only this one field limits both the difference check and
                // the event log to this field.
                userData.put( field, newValue );
                updateUserData( userAccountID, userData );
            }
        }
    }

    /**
     * @see UserManager#updateLoginSettings(GUID, List, List, boolean)
     */
    @Override
    public void updateLoginSettings( GUID accountID,
                                     List<LoginSettings> loginSettingsToAdd,
                                     List<LoginSettings> loginSettingsToRemove,
            boolean writeLog ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );
        UsersAndGroups.throwIfNullOrContainsNull( loginSettingsToAdd, "list \"settingsToAdd\"" );
        UsersAndGroups.throwIfNullOrContainsNull( loginSettingsToRemove, "list \"settingsToRemove\"" );

        // Empty add and remove lists leave the account untouched, with no lock taken, no event and
        // no log entry.
        if( loginSettingsToAdd.isEmpty() && loginSettingsToRemove.isEmpty() ) {
            return;
        }

        UserAccount updatedUserAccount;
        UserAccount originalUserAccount;

        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {
                originalUserAccount = getUserAccount( accountID );
                checkAccountExists( originalUserAccount, accountID );

                // Only the settings being added are checked against other active accounts, and a
                // conflict throws IllegalArgumentException before anything is persisted.
                assertLoginSettingsAvailable( accountID, loginSettingsToAdd );

                updatedUserAccount = this.cachedPersistence.updateLoginSettings( accountID,
                                                                                 System.currentTimeMillis(),
                                                                                 loginSettingsToAdd,
                                                                                 loginSettingsToRemove );

                // Unlike updateUserData, the search data cache is refreshed on every
                // login-settings change, since login settings are indexed.
                this.searchDataCache.userUpdated( originalUserAccount, updatedUserAccount );
            }
        }

        UserAccount finalUpdatedUserAccount = updatedUserAccount;
        UserAccount finalOriginalUserAccount = originalUserAccount;
        this.userEventDispatcher.dispatchEvent( listener -> {
            try {
                listener.userAccountUpdated( finalOriginalUserAccount, finalUpdatedUserAccount );
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );

        // Each added or removed setting gets its own log entry as "source|id"; for example source
        // "ldap" and ID "jdoe" are logged as "ldap|jdoe".
        if( writeLog ) {
            for( LoginSettings loginSettingToAdd : loginSettingsToAdd ) {
                this.eventLogWrapper.log( UsersAndGroupsEventLog.UserLoginAdded,
                                          accountID,
                                          updatedUserAccount.getDisplayName(),
                                          loginSettingToAdd.getLoginSource() + "|" + loginSettingToAdd.getLoginID() );
            }
            for( LoginSettings loginSettingToRemove : loginSettingsToRemove ) {
                this.eventLogWrapper.log( UsersAndGroupsEventLog.UserLoginRemoved,
                                          accountID,
                                          updatedUserAccount.getDisplayName(),
                                          loginSettingToRemove.getLoginSource() + "|"
                                                  + loginSettingToRemove.getLoginID() );
            }
        }
    }

    /**
     * Verify that the provided LoginSettings are assigned to no other user account.
     * <p>
     * Only (re)activated {@link UserAccount}s are checked. Login settings that are assigned to inactive accounts can
     * be assigned to an active account.
     * 
     * @param accountID the user account ID of the user to check the assigned LoginSettings
     * @param loginSettingsToCheck the LoginSettings to check if they are assigned exclusively to the specified user
     *            account
     * @throws IllegalArgumentException if a {@link LoginSettings} is assigned twice to two different users
     */
    private void assertLoginSettingsAvailable( GUID accountID, List<LoginSettings> loginSettingsToCheck ) {
        // Empty input, or no setting used by another active account, means there is nothing to
        // report.
        List<LoginSettings> usedSettings = filterSettingsUsedByOtherAccounts( accountID, loginSettingsToCheck );
        if( usedSettings.isEmpty() ) {
            return;
        }
        // Only the first conflicting setting is named in the message, even when several conflict.
        LoginSettings usedLoginSettings = usedSettings.get( 0 );
        String provider = usedLoginSettings.getLoginSource();
        try {
            // Maps the login source to the display name of the authentication description whose
            // "provider" setting matches it; if none matches or the lookup throws, the raw source
            // is shown.
            for( AuthenticationDescription description : LoginManager.getAllAuthenticationDescriptions() ) {
                if( Objects.equals( description.getSettings().get( "provider" ), provider ) ) {
                    provider = description.getDisplayName();
                    break;
                }
            }
        } catch( Throwable t ) {
            // ignore, this is only a display
        }
        String msg = UsersAndGroups.MSG.getMsg( "error.alreadyAssignedLoginSettings",
                                                provider,
                                                usedLoginSettings.getDisplayName() );
        throw new IllegalArgumentException( msg );
    }

    /**
     * @see UserManager#updateUserPermissions(GUID, Set, Set)
     */
    @Override
    public void updateUserPermissions( GUID accountID,
                                       Set<Permission> permissionsToAdd,
                                       Set<Permission> permissionsToRemove ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );
        UsersAndGroups.throwIfNullOrContainsNull( permissionsToAdd, "set \"permissionsToAdd\"" );
        UsersAndGroups.throwIfNullOrContainsNull( permissionsToRemove, "set \"permissionsToRemove\"" );

        // Keeps only permissions whose key resolves through Permission.valueOf; unknown keys are
        // dropped from the additions, while removals are not filtered.
        final Predicate<Permission> isVersion4Permission = ( permission ) -> {
            try {
                // only known permissions pass here, checked by the valueOf function
                Permission.valueOf( permission.getKey() );
                return true;
            } catch( IllegalArgumentException e ) {
                // not a known permission
                return false;
            }
        };
        permissionsToAdd = permissionsToAdd.stream().filter( isVersion4Permission ).collect( Collectors.toSet() );

        // The key sets are built before locking and are what persistence and the event log
        // receive.
        final Set<String> permissionsToAddNew = permissionsToAdd.stream()
                .map( Permission::getKey )
                .collect( Collectors.toSet() );
        final Set<String> permissionsToRemoveNew = permissionsToRemove.stream()
                .map( Permission::getKey )
                .collect( Collectors.toSet() );

        UserAccount originalUserAccount;
        UserAccount updatedUserAccount;

        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {

                originalUserAccount = getUserAccount( accountID );
                checkAccountExists( originalUserAccount, accountID );

                // copy to allow equals comparison later
                Set<Permission> permissionsToSave = new HashSet<>( originalUserAccount.getPermissions() );
                // The working set is a copy, so comparing it with the original below shows whether
                // this call changes anything.
                permissionsToSave.addAll( permissionsToAdd );
                permissionsToSave.removeAll( permissionsToRemove );

                // only if the content has changed execute an event and correct search indexer etc....
                if( permissionsToSave.equals( originalUserAccount.getPermissions() ) ) {
                    // Returns with no write, log or event when the result equals the original set.
                    // Example: original {A}, adding {A} and removing {B} still yields {A}.
                    return;
                }
                // Persistence receives the requested key sets, not the computed final set.
                updatedUserAccount = this.cachedPersistence.updatePermissions( accountID,
                                                                               System.currentTimeMillis(),
                                                                               permissionsToAddNew,
                                                                               permissionsToRemoveNew );
                this.searchDataCache.userUpdated( originalUserAccount, updatedUserAccount );
            }
        }

        // The log lists the requested keys, not only the ones that actually changed. Example:
        // original {A}, adding {A, B} saves and logs both A and B as added.
        if( permissionsToAddNew.size() > 0 ) {
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserPermissionsAdded,
                                      accountID,
                                      originalUserAccount.getDisplayName(),
                                      permissionsToAddNew );
        }
        if( permissionsToRemoveNew.size() > 0 ) {
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserPermissionsRemoved,
                                      accountID,
                                      originalUserAccount.getDisplayName(),
                                      permissionsToRemoveNew );
        }

        UserAccount finalUpdatedUserAccount = updatedUserAccount;
        UserAccount finalOriginalUserAccount = originalUserAccount;
        // Listeners run last, after the lock is released and the logs are written.
        this.userEventDispatcher.dispatchEvent( ( listener ) -> {
            try {
                listener.userAccountUpdated( finalOriginalUserAccount, finalUpdatedUserAccount );
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );
    }

    /**
     * Gets the lock. This method does not lock, only fetch the lock for locking.
     * 
     * @param accountID to get the lock for
     * @return the lock, never null
     */
    @Nonnull
    static ThreadUtils.Semaphore getLock( GUID accountID ) {
        // Package-visible and static so other classes here can lock the same account; the caller
        // must close the returned semaphore, as the try-with-resources blocks in this class do.
        return ThreadUtils.getSemaphore( accountID );
    }

    /**
     * Load AuthGroupNames.
     * 
     * @param persistance The persistance.
     * @param accountID The accountId.
     * @return Set of AuthGroup names, not null.
     */
    public static Set<String> loadAuthGroupNames( UserPersistence persistance, GUID accountID ) {
        // Merges the role sets of all login sources. Example: {"ldap": [a, b], "saml": [b, c]}
        // becomes {a, b, c}.
        Set<String> groups = new HashSet<>();
        Map<String, Set<String>> settings = loadRoles( persistance, accountID );
        for( Set<String> internalValues : settings.values() ) {
            groups.addAll( internalValues );
        }
        return groups;
    }

    /**
     * Load roles from persistence.
     *
     * @param persistance The persistance.
     * @param accountID The accountId.
     * @return Map from login source -> set of group names
     */
    private static Map<String, Set<String>> loadRoles( UserPersistence persistance, GUID accountID ) {
        // Roles are stored as JSON under ROLES_KEY, mapping each login source to a set of group
        // names.
        try( InputStream in = persistance.loadBinaryData( accountID, ROLES_KEY.getKey() ) ) {
            // An account without stored roles yields an empty map.
            if( in == null ) {
                return new HashMap<>();
            }
            return new Json().fromJson( new UTF8StreamReader( in ),
                    new JsonParameterizedType( Map.class,
                            String.class,
                            new JsonParameterizedType( Set.class, String.class ) ) );
        } catch( JsonException | IOException e ) {
            // A read or parse failure is logged and treated as "no roles", so callers never get an
            // exception from here.
            UsersAndGroups.LOGGER.error( e );
            return new HashMap<>();
        }
    }

    @Override
    public void deleteValuesOfRemovedCustomFields( List<UserField<?>> customFields ) {
        // By default, every stored account ID is visited.
        deleteValuesOfRemovedCustomFields( customFields, () -> getIteratorOverUserAccountIDs() );
    }

    /**
     * Deletes the values of the given custom fields for all user accounts provided by the supplier.
     *
     * @param customFields the removed custom fields
     * @param userIteratorsupplier supplies the IDs of the user accounts to clean up
     */
    public void deleteValuesOfRemovedCustomFields( List<UserField<?>> customFields,
            Supplier<Iterator<GUID>> userIteratorsupplier ) {
        if( customFields == null ) {
            throw new IllegalArgumentException( "list must not be null" );
        }
        if( userIteratorsupplier == null ) {
            throw new IllegalArgumentException( "supplier must not be null" );
        }
        // Non-custom fields are refused, and the message lists all offending keys, not only the
        // first.
        List<String> notCustomFieldKeys = customFields.stream()
                .filter( userField -> !userField.isCustomField() )
                .map( Field::getKey )
                .collect( Collectors.toList() );
        if( !notCustomFieldKeys.isEmpty() ) {
            throw new IllegalArgumentException( "list must contain only custom fields; keys of provided non-custom fields: "
                    + notCustomFieldKeys );
        }
        // Accounts are locked one at a time, so each account is consistent, but the run as a whole
        // is not atomic; no search cache update, event or log entry is produced.
        Iterator<GUID> userAccountIDs = userIteratorsupplier.get();
        while( userAccountIDs.hasNext() ) {
            GUID userAccountID = userAccountIDs.next();
            // Each account's lock is held only while its custom field values are removed.
            try( ThreadUtils.Semaphore lock = getLock( userAccountID ) ) {
                synchronized( lock ) {
                    this.cachedPersistence.removeData( userAccountID, customFields );
                }
            }
        }
    }

    /**
     * @see UserManager#deleteUserAccount(GUID)
     */
    @Override
    public void deleteUserAccount( GUID accountID ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        final UserAccount userAccount = getUserAccount( accountID );
        // Deleting an unknown account is a silent no-op.
        if( userAccount == null ) {
            return;
        }
        // An account with a blocking notice cannot be deleted; the notice is HTML-encoded before
        // it is put into the message.
        final String userLocked = userAccount.getValue( UsersAndGroups.FIELD_USER_LOCKED );
        if( userLocked != null ) {
            throw new IllegalArgumentException( "Cannot delete because user is LOCKED: "
                    + StringFunctions.encodeHTML( userLocked ) );
        }

        // Listeners are called and waited for while the account still exists, before the lock is
        // taken.
        this.userEventDispatcher.dispatchEventAndWait( listener -> listener.userAccountBeforeDeleted( userAccount ) );

        Set<String> groups;
        try( ThreadUtils.Semaphore lock = BaseUserManager.getLock( accountID ) ) {
            synchronized( lock ) {
                // Auth group names are read before deletion so that they can still be handed to
                // the search data cache and to AuthGroupManager afterwards.
                groups = loadAuthGroupNames( this.cachedPersistence, accountID );
                //Remove the current user account ID from list caches
                this.authGroupNamesCache.remove( accountID );
                // The cached auth group names are dropped before the account is deleted, so a
                // later lookup will not see them.
                this.cachedPersistence.delete( accountID );
                this.searchDataCache.userDeleted( userAccount, groups );
            }
        }
        // Update AuthGroup cache
        AuthGroupManager.getInstance().updateAuthGroupCache( groups, Collections.emptySet() );

        // After the lock is released, AuthGroupManager drops this account's groups, then the
        // deletion is logged and listeners are notified.
        this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDeleted, accountID, userAccount.getDisplayName() );
        this.userEventDispatcher.dispatchEvent( ( listener ) -> {
            try {
                listener.userAccountDeleted( userAccount );
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );
    }

    //---------- (re)activates / (re)deactivates a user account ------------

    /**
     * @see UserManager#setUserAccountActive(GUID)
     */
    @Override
    public void setUserAccountActive( GUID accountID ) {
        // Activation shares changeActiveState with deactivation.
        changeActiveState( accountID, true );
    }

    /**
     * @see UserManager#setUserAccountInactive(GUID)
     */
    @Override
    public void setUserAccountInactive( GUID accountID ) {
        // The master check comes before any other validation; a null ID passes it and is rejected
        // in changeActiveState.
        if( UserManager.MASTER_ACCOUNT_ID.equals( accountID ) ) {
            throw new IllegalArgumentException( "Master Account can not be deactivated." );
        }
        changeActiveState( accountID, false );
    }

    private void changeActiveState( GUID accountID, boolean isActiveAccount ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        UserAccount originalUserAccount;
        UserAccount updatedUserAccount;
        try( ThreadUtils.Semaphore lock = BaseUserManager.getLock( accountID ) ) {
            synchronized( lock ) {
                originalUserAccount = getUserAccount( accountID );
                checkAccountExists( originalUserAccount, accountID );

                // Asking for the state the account already has returns with no write, log or
                // event.
                if( originalUserAccount.isActive() == isActiveAccount ) {
                    return;
                }
                // Reactivation re-checks all of the account's login settings, because active
                // accounts must not share a login with another active account.
                if( isActiveAccount ) {
                    assertLoginSettingsAvailable( accountID, originalUserAccount.getLoginSettings() );
                }

                // The new state is persisted and the search data cache refreshed while the lock is
                // still held.
                updatedUserAccount = this.cachedPersistence.setAccountActive( accountID,
                                                                            System.currentTimeMillis(),
                                                                            isActiveAccount );
                this.searchDataCache.userUpdated( originalUserAccount, updatedUserAccount );
            }
        }

        // Logging and session cleanup happen after the lock has been released.
        if( isActiveAccount ) {
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserReactivated,
                                      accountID,
                                      updatedUserAccount.getDisplayName() );
        } else {
            // Deactivation also removes every stay-logged-in session of the account.
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDeactivated,
                                      accountID,
                                      updatedUserAccount.getDisplayName() );

            // delete all stay logged in sessions that is related to the user
            StayLoggedInHandler.deleteSessions( accountID,
                                                StayLoggedInHandler.getSessions( accountID, this ),
                                                this );
        }

        UserAccount finalUpdatedUserAccount = updatedUserAccount;
        // Listeners receive the updated account, through a reactivated or deactivated callback
        // that matches the new state.
        this.userEventDispatcher.dispatchEvent( ( listener ) -> {
            try {
                if( isActiveAccount ) {
                    listener.userAccountReactivated( finalUpdatedUserAccount );
                } else {
                    listener.userAccountDeactivated( finalUpdatedUserAccount );
                }
            } catch( Exception e ) {
                UsersAndGroups.LOGGER.error( e );
            }
        } );
    }

    //---------- data retrieval -------------

    /**
     * @see UserManager#getBinaryData(GUID, BinaryDataKey)
     */
    @Override
    public InputStream getBinaryData( GUID accountID, BinaryDataKey key ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        if( key == null ) {
            throw new IllegalArgumentException( "key must not be null" );
        }

        InputStream inputStream;

        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {

                // Only the load runs under the lock; the caller reads the returned stream after
                // the lock has been released.
                inputStream = this.cachedPersistence.loadBinaryData( accountID, key.getKey() );
            }
        }

        // Reading the avatar key, outside recovery mode, schedules an automatic avatar refresh on
        // the common pool; the stream returned from this call is the one loaded before any
        // refresh.
        if( Objects.equals( UserAvatar.BINARYKEY_USERAVATAR, key ) && !ConfigurationManager.isRecoveryMode() ) {
            // Check for updates of automatic user avatars
            // this is done asynchronously.
            ForkJoinPool.commonPool().execute( () -> {
                // The updater is optional; without one registered, the task does nothing.
                UserAvatarAutomaticUpdater updater = ServerPluginManager.getInstance()
                        .getOptionalInstance( UserAvatarAutomaticUpdater.class );
                if( updater != null ) {
                    updater.updateAvatarIfNeeded( accountID );
                }
            } );
        }

        return inputStream;
    }

    //---------- data storage -------------

    /**
     * @see UserManager#storeBinaryData(GUID, BinaryDataKey, InputStream, int)
     */
    @Override
    public void storeBinaryData( GUID accountID, BinaryDataKey key, InputStream inputStream, int length ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        if( key == null ) {
            throw new IllegalArgumentException( "key must not be null" );
        }
        if( inputStream == null ) {
            throw new IllegalArgumentException( "input stream must not be null" );
        }

        // Existence is checked first without the lock, which also supplies the display name for
        // the log entry.
        final UserAccount userAccount = getUserAccount( accountID );
        checkAccountExists( userAccount, accountID );

        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {
                // Re-checked under the lock: if the account vanished in between,
                // checkAccountExists with null throws the same "does not exist" error.
                if( !this.cachedPersistence.hasUserDataFor( accountID ) ) {
                    checkAccountExists( null, accountID );
                }

                // The data is saved with a length of -1, so the given length argument is not
                // passed on.
                this.cachedPersistence.saveBinaryData( accountID, key.getKey(), inputStream, -1 );
                // Whether the account's last-modified time moves depends on the key.
                if( key.shouldUpdateLastModified() ) {
                    this.cachedPersistence.setLastModified( accountID, System.currentTimeMillis() );
                }
            }
        }

        // Keys can opt out of the event log.
        if( key.shouldUpdateEventLog() ) {
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDataChanged,
                                      accountID,
                                      userAccount.getDisplayName(),
                                      key.getKey() );
        }
    }

    //---------- data deletion -------------

    @Override
    public void deleteBinaryData( GUID accountID, BinaryDataKey key ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        if( key == null ) {
            throw new IllegalArgumentException( "key must not be null" );
        }

        final UserAccount userAccount = getUserAccount( accountID );
        // Deleting data of an unknown account is a silent no-op.
        if( userAccount == null ) {
            return;
        }
        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {
                // Removal and the optional last-modified update happen together under the lock.
                this.cachedPersistence.deleteBinaryData( accountID, key.getKey() );
                if( key.shouldUpdateLastModified() ) {
                    this.cachedPersistence.setLastModified( accountID, System.currentTimeMillis() );
                }
            }
        }
        if( key.shouldUpdateEventLog() ) {
            this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDataChanged,
                                      accountID,
                                      userAccount.getDisplayName(),
                                      key.getKey() );
        }
    }

    //---------- retrieval of user accounts -------------

    /**
     * @see UserManager#getUserAccount(GUID)
     */
    @Override
    public UserAccount getUserAccount( GUID accountID ) {
        // The privileged user does not exists in persistence by default
        if( PRIVILEGED_ACCOUNT_ID.equals( accountID ) ) {
            // The check comes before requireNotNull, so a null ID falls through to it and is
            // rejected there.
            return this.privilegedUserAccount;
        }
        // Regular accounts are loaded through the cached persistence; the result is null if the ID
        // is unknown.
        requireNotNull( accountID, "accountID" );

        return this.cachedPersistence.load( accountID );
    }

    /**
     * @see UserManager#getUserAccounts(List)
     */
    @Override
    public List<UserAccount> getUserAccounts( List<GUID> accountIDs ) {
        // The list and each element must be non-null.
        UsersAndGroups.throwIfNullOrContainsNull( accountIDs, "list \"accountIDs\"" );

        // this call makes use of a specific (possibly optimized) backend load method (if available)
        return this.cachedPersistence.load( accountIDs, Integer.MAX_VALUE );
    }

    /**
     * @see UserManager#getIteratorOverUserAccountIDs()
     */
    @Override
    public Iterator<GUID> getIteratorOverUserAccountIDs( BinaryDataKey binaryDataKey ) {
        // A null key is passed on to the persistence as null.
        String binaryDataKeyValue = binaryDataKey == null ? null : binaryDataKey.getKey();
        return this.cachedPersistence.getUserAccountIdIterator( binaryDataKeyValue );

    }

    //---------- listener management -------------

    /**
     * @see UserManager#registerListener(UserEventListener)
     */
    @Override
    public void registerListener( UserEventListener listener ) {
        this.userEventDispatcher.registerListener( listener );
    }

    /**
     * @see UserManager#unregisterListener(UserEventListener)
     */
    @Override
    public void unregisterListener( UserEventListener listener ) {
        this.userEventDispatcher.unregisterListener( listener );
    }

    /**
     * @see UserManager#getField
     */
    @Override
    public UserField<Object> getField( String key ) {
        // Case-insensitive linear scan that returns the first match or null. Example: "FIRSTNAME"
        // matches a field keyed "firstname".
        for( UserField field : getAllFields() ) {
            if( field.getKey().equalsIgnoreCase( key ) ) {
                return field;
            }
        }
        return null;
    }

    //---------- retrieval of user accounts by search -------------

    /**
     * @see UserManager#search(String, List, List, int, SearchID)
     */
    @Override
    public SearchResult<GUID> search( String phrase,
                                      List<SearchExpression> additionalExpressions,
                                      List<SearchExpression> boostExpressionList,
                                      int maxNumberOfEntries,
                                      @Nullable SearchID searchID ) {

        // Every argument is validated before waiting on the engine.
        if( phrase == null ) {
            throw new IllegalArgumentException( "phrase must not be null" );
        }
        if( additionalExpressions == null ) {
            throw new IllegalArgumentException( "list of additional expressions must not be null" );
        }
        if( boostExpressionList == null ) {
            throw new IllegalArgumentException( "list of boosting expressions must not be null" );
        }
        if( maxNumberOfEntries <= 0 ) {
            throw new IllegalArgumentException( "max number of search result entries must be greater than zero" );
        }

        // May block until the background init is done, or throw on the GUI thread.
        return ensurePluginsLoaded().search( phrase,
                                             additionalExpressions,
                                             boostExpressionList,
                                             maxNumberOfEntries,
                                             searchID );
    }

    /**
     * @see UserManager#getSearchEngine()
     */
    @Override
    public IndexSearchEngine<GUID> getSearchEngine() {
        return ensurePluginsLoaded().getSearchEngine();
    }

    /**
     * Searches the IDs of the active user accounts with the given login settings.
     *
     * @param loginSource the login source
     * @param loginID the login ID
     * @return the search result
     */
    public SearchResult<GUID> findActiveUserAccountID( String loginSource, String loginID ) {
        // Returns the raw search hits, without the existence, active-state and login checks that
        // findActiveUserAccount adds.
        return ensurePluginsLoaded().findActiveUserAccount( loginSource, loginID );
    }

    /**
     * @see UserManager#findActiveUserAccount(String, String)
     */
    @Override
    public UserAccount findActiveUserAccount( String loginSource, String loginID ) {
        // the master login is resolved directly without the search engine
        if( "master".equals( loginSource ) && "Master".equals( loginID ) ) {
            // The literal master source and ID resolve straight to the master account, without the
            // search engine or an active check.
            return this.getUserAccount( MASTER_ACCOUNT_ID );
        }

        // The index may be stale, so each hit is reloaded and verified below.
        SearchResult<GUID> searchResult = ensurePluginsLoaded().findActiveUserAccount( loginSource, loginID );
        UserAccount userAccount = null;
        boolean more = false;
        List<GUID> ids = new ArrayList<>();
        // A partial result already counts as a reason to reindex.
        boolean reindex = searchResult.isPartialResult();
        String token = SearchTagLoginSettings.settingsAsToken( loginSource, loginID );
        // A hit counts only if one of its login settings for this source produces the same token
        // as the requested source and ID.
        Predicate<UserAccount> matchesLoginSources = u -> u.getLoginSettingsFor( loginSource ).stream().anyMatch( l -> {
            final String currentToken = SearchTagLoginSettings.settingsAsToken( l.getLoginSource(), l.getLoginID() );
            return currentToken.equals( token );
        } );
        for( SearchResultEntry<GUID> ue : searchResult.getEntries() ) {
            final UserAccount acc = getUserAccount( ue.getId() );
            // A missing, inactive or non-matching account marks the index as corrupt and is
            // skipped.
            if( ( acc == null ) || !acc.isActive() || !matchesLoginSources.test( acc ) ) {
                reindex = true;
                continue;
            }
            // The first valid hit is kept; any further valid hit only flags a duplicate.
            if( null == userAccount ) {
                userAccount = acc;
            } else {
                more = true;
            }
            ids.add( acc.getID() );
        }
        // Duplicate logins are logged and reported to all administrators as a critical
        // notification on the common pool, but the first account is still returned unless a
        // reindex is also needed.
        if( more ) {
            String eMsg = String.format(
                "found more than one active user account with assigned login settings: loginSource=\"%s\" loginID=\"%s\" userAccountIDs=\"%s\"",
                loginSource,
                loginID,
                ids.toString() );
            UsersAndGroups.LOGGER.error( eMsg );
            Notification notification = new Notification( "Duplicate Logins Error", eMsg );

            notification.setCritical( true );
            notification.setTargetUrl( "usersandgroups/" );

            // Sending on the common pool keeps the notification off the login path.
            ForkJoinPool.commonPool().execute(
                () -> NotificationManager.getInstance().sendNotificationToAllAdministrators( notification ) );
        }
        // Any false match makes the call fail: a reindex of the user and group engines is started
        // unless one is running, and a ServiceUnavailableException is thrown. Example: a hit whose
        // account was deleted loads as null and ends here.
        if( reindex ) {
            // Skipping the start while a reindex runs avoids piling up concurrent reindexes.
            if( !getSearchEngine().isReindexRunning() ) {
                StringBuilder reindexProtocol = new StringBuilder();
                reindexProtocol.append( "process of reindexing the search engine is going to be started" );
                reindexProtocol.append( " because at least one user account has been false matched " );
                reindexProtocol.append( "during search for active account with assigned login settings: " );
                reindexProtocol.append( "loginSource=\"" ).append( loginSource ).append( "\" loginID=\"" )
                        .append( loginID ).append( "\" " );
                UsersAndGroups.LOGGER.error( reindexProtocol.toString() );
                //Start reIndexing async
                getSearchEngine().reIndexAsync();
                UserGroupManager.getInstance().getSearchEngine().reIndexAsync();
            }
            // The message includes the engine's running index count.
            String message = UsersAndGroups.MSG.getMsg( "error.corruptUserSearchIndex",
                                                        getSearchEngine().getRunningIndexCount() );
            throw new ServiceUnavailableException( message );
        }

        // Null when no verified hit exists.
        return userAccount;
    }

    /**
     * Set the auth groups from the login.
     *
     * @see LoginListener#userLoggedIn(UserAccount, LoginProcessor)
     */
    @Override
    public void userLoggedIn( @Nonnull UserAccount userAccount, @Nonnull LoginProcessor login ) {
        final Set<String> roles = new HashSet<>();
        // Logins that report roles supply them directly, and invalid group names are dropped;
        // otherwise every known auth group is tested through isWebUserInRole.
        if( login instanceof LoginRoles ) {
            for( String group : ( (LoginRoles)login ).getRoles() ) {
                if( UserGroupKey.isValidGroupName( group ) ) {
                    roles.add( group );
                }
            }
        } else {
            for( UserGroupInfo group : UserGroupManager.getInstance().getGroups( UsersAndGroups.GROUPTYPE_AUTH ) ) {
                String name = group.getName();
                if( login.isWebUserInRole( name ) ) {
                    roles.add( name );
                }
            }
        }
        final GUID ID = userAccount.getID();
        // Records this account as the current one before its stored data is touched.
        setCurrentUserAccountID( ID );
        // The source is lowercased so that the same login maps to one entry in the roles map
        // regardless of case.
        String loginSource = login.getLoginSource().toLowerCase();
        Set<String> oldRoles;

        try( ThreadUtils.Semaphore lock = getLock( ID ) ) {
            synchronized( lock ) {

                // save lastAccess for current user account

                // Get current time
                long currentTimeMillis = System.currentTimeMillis();

                // The last access time is updated on every login, even when the roles turn out to
                // be unchanged.
                long oldAccess = getUserAccount( ID ).getLastAccess();

                // Store in persistence
                this.cachedPersistence.setLastAccess( ID, currentTimeMillis );

                // The search data cache needs both the old and the new access time to move the
                // account in its index.
                this.searchDataCache.userAccountLastAccessUpdated( ID, oldAccess, currentTimeMillis );

                // handle AuthGroups
                Map<String, Set<String>> map = loadRoles( this.cachedPersistence, ID );
                // Only the roles stored for this login source are compared; other sources keep
                // their entries.
                oldRoles = map.getOrDefault( loginSource, Collections.emptySet() );
                // Unchanged roles return here, skipping the role save, the AuthGroupManager update
                // and the event-log entry that follow the lock.
                if( roles.equals( oldRoles ) ) {
                    return;
                }

                // Replaces only this source's entry. Example: stored {"ldap": [a]} after a "SAML"
                // login with role b becomes {"ldap": [a], "saml": [b]}, and the account's group
                // names become {a, b}.
                map.put( loginSource, roles );
                byte[] newData = new Json().toJson( map ).getBytes( StandardCharsets.UTF_8 );

                // The cached group names are dropped before the new roles are saved, so the next
                // getAuthGroupsForUser reloads them.
                this.authGroupNamesCache.remove( ID );
                this.cachedPersistence.saveBinaryData( ID, ROLES_KEY.getKey(), new FastByteArrayInputStream( newData ),
                                                       -1 );
                //Update the searchDataCache after the persistence is updated.
                this.searchDataCache.userAuthGroupNamesUpdated( ID, oldRoles, roles );
            }
        }

        // Update AuthGroup cache
        AuthGroupManager.getInstance().updateAuthGroupCache( oldRoles, roles );

        // Log in event log
        this.eventLogWrapper.log( UsersAndGroupsEventLog.UserDataChanged,
                                  ID,
                                  userAccount.getDisplayName(),
                                  ROLES_KEY.getKey() );
    }

    /**
     * Reads the current groups first, possibly from the cache, so that they can be removed from
     * the search data cache and from AuthGroupManager; the stored roles binary data is not changed
     * here.
     */
    @Override
    public void clearUserAuthGroupNames( GUID azurUserAccountID ) {
        // Get old AuthGroups to update the cache
        Set<String> oldAuthGroups = getAuthGroupsForUser( azurUserAccountID );

        // The lock covers only the cache removal and the search data update.
        try( ThreadUtils.Semaphore lock = getLock( azurUserAccountID ) ) {
            synchronized( lock ) {
                this.authGroupNamesCache.remove( azurUserAccountID );
                this.searchDataCache.userAuthGroupNamesUpdated( azurUserAccountID,
                                                                oldAuthGroups,
                                                                Collections.emptySet() );
            }
        }
        // Update AuthGroup cache
        AuthGroupManager.getInstance().updateAuthGroupCache( oldAuthGroups, Collections.emptySet() );
    }

    /**
     * @see UserManager#getNonSessionLoginProcessor(GUID, String, String)
     */
    @Override
    public LoginProcessor getNonSessionLoginProcessor( GUID userAccountID, String loginID, String loginSource ) {
        // The privileged ID is refused here, just as in the other account operations.
        requireNotNull( userAccountID, "accountID" );
        checkNotPrivileged( userAccountID );

        // The roles come from the stored data of all login sources merged together, not from one
        // source.
        Set<String> authGroupsForUser = getAuthGroupsForUser( userAccountID );

        // The processor carries the roles fixed at this point; later role changes do not affect
        // it.
        return new NonSessionLoginProcessor( userAccountID, loginID, loginSource, authGroupsForUser );
    }

    /**
     * The implementation of the login for a non session load.
     */
    public static class NonSessionLoginProcessor extends LoginProcessor implements LoginRoles {

        /**
         * Returned by getUserAccountID; set once in the constructor.
         */
        private GUID accountID;

        /**
         * The login id of the login.
         */
        private String loginID;

        /**
         * The source name of the login.
         */
        private String loginSource;

        /**
         * Kept as passed in; from getNonSessionLoginProcessor it is the unmodifiable cached set.
         */
        private Set<String> roles;

        /**
         * Null until the first isWebUserInRole call builds it.
         */
        private Set<String> lowerCaseRoles;

        NonSessionLoginProcessor( GUID accountID, String loginID, String loginSource, Set<String> roles ) {
            // The super constructor receives null.
            super( null );
            this.accountID = accountID;
            this.loginID = loginID;
            this.loginSource = loginSource;
            this.roles = roles;
        }

        @Override
        public GUID getUserAccountID() {
            return this.accountID;
        }

        @Override
        public boolean isWebUserInRole( String role ) {
            // Builds the lowercase set lazily on the first role query, so role checks ignore case.
            // Example: roles {"Admins"} make isWebUserInRole("ADMINS") true.
            Set<String> set = this.lowerCaseRoles;
            if( set == null ) {
                set = new HashSet<>();
                for( String s : this.roles ) {
                    set.add( s.toLowerCase() );
                }
                this.lowerCaseRoles = set;
            }
            return set.contains( role.toLowerCase() );
        }

        @Nonnull
        @Override
        public String getLoginSource() {
            return this.loginSource;
        }

        @Override
        public String getLoginID() {
            return this.loginID;
        }

        @Override
        public Set<String> getRoles() {
            // Callers get a read-only view of the roles.
            return Collections.unmodifiableSet( this.roles );
        }

    }

    //---------- retrieval of user account members of an auth group -------------

    /**
     * @see UserManager#getAuthGroupMemberIDs(String)
     */
    @Override
    public Set<GUID> getAuthGroupMemberIDs( String groupName ) {
        if( groupName == null ) {
            throw new IllegalArgumentException( "group name must not be null" );
        }
        // Names made only of whitespace are rejected as well.
        if( groupName.trim().isEmpty() ) {
            throw new IllegalArgumentException( "group name must not be empty after trim" );
        }

        // Member lookup goes through the search engine and may block until init is done.
        return ensurePluginsLoaded().findAuthGroupMembers( groupName );
    }

    /**
     * Privileged and master accounts never have auth groups, so an empty set is returned without
     * reading the cache or persistence.
     */
    @Override
    public Set<String> getAuthGroupsForUser( GUID userAccountID ) {
        requireNotNull( userAccountID, "accountID" );

        // No cache entry or persistence read is used for these two IDs.
        if( PRIVILEGED_ACCOUNT_ID.equals( userAccountID ) || MASTER_ACCOUNT_ID.equals( userAccountID ) ) {
            return Collections.emptySet();
        }

        // A cache hit is returned without locking.
        Set<String> authGroupNames = this.authGroupNamesCache.get( userAccountID );
        if( authGroupNames != null ) {
            return authGroupNames;
        }

        try( ThreadUtils.Semaphore lock = getLock( userAccountID ) ) {
            synchronized( lock ) {
                // Checked again under the lock, so a caller that waited picks up the entry stored
                // by the one before it instead of loading again.
                authGroupNames = this.authGroupNamesCache.get( userAccountID );
                if( authGroupNames != null ) {
                    return authGroupNames;
                }
                // Stored unmodifiable, so callers cannot alter the cached set.
                authGroupNames = Collections.unmodifiableSet( loadAuthGroupNames( this.cachedPersistence,
                        userAccountID ) );
                this.authGroupNamesCache.put( userAccountID, authGroupNames );
                return authGroupNames;
            }
        }
    }

    /**
     * Throws if the account does not exist, then reports which of its login settings other active
     * accounts also hold.
     */
    @Override
    public List<LoginSettings> findConflictingLoginSettings( GUID userAccountID ) {
        UserAccount userAccount = getUserAccount( userAccountID );
        checkAccountExists( userAccount, userAccountID );
        return filterSettingsUsedByOtherAccounts( userAccountID, userAccount.getLoginSettings() );
    }

    /**
     * Filter all settings which are assigned to an active user different from the specified account.
     * 
     * @param userAccountID the user account to compare only active user accounts with
     * @param loginSettingsToCheck the {@link LoginSettings} to check
     * @return list of {@link LoginSettings} which are assigned to the specified {@code userAccountID} and another user.
     */
    private List<LoginSettings> filterSettingsUsedByOtherAccounts( GUID userAccountID,
            List<LoginSettings> loginSettingsToCheck ) {
        // Settings are kept in the order given.
        List<LoginSettings> list = new ArrayList<>();
        // Waits for the engine, or throws on the GUI thread before init is done.
        UserSearchEngine activePlugins = ensurePluginsLoaded();

        for( LoginSettings settings : loginSettingsToCheck ) {
            List<SearchResultEntry<GUID>> results = activePlugins.findActiveUserAccount( settings.getLoginSource(),
                                                                                         settings.getLoginID() )
                    .getEntries();
            // A setting conflicts when any active hit belongs to another account; no hits, or only
            // this account, is fine. Example: hits [self] pass, while hits [self, other] add the
            // setting to the list.
            if( !results.stream().allMatch( e -> Objects.equals( e.getId(), userAccountID ) ) ) {
                list.add( settings );
            }

        }

        return list;
    }

    //---------- assertion methods for preventing principal illegal argument values  -------------

    private void requireNotNull( Object ref, String desc ) {
        if( ref == null ) {
            throw new IllegalArgumentException( desc + " must not be null" );
        }
    }

    /**
     * The privileged account lives only in memory, so persistence-backed operations on it are
     * refused.
     */
    private static void checkNotPrivileged( GUID userAccountID ) {
        if( PRIVILEGED_ACCOUNT_ID.equals( userAccountID ) ) {
            throw new IllegalArgumentException(
                    "operation is not allowed"
                    + " in case of ID which is reserved for privileged background processing" );
        }
    }

    /**
     * Uses a localized "does not exist" message naming the expected ID.
     */
    private static void checkAccountExists( @Nullable UserAccount userAccount, @Nonnull GUID expectedAccountID ) {
        if( userAccount == null ) {
            throw new IllegalArgumentException(
                    UsersAndGroups.MSG.getMsg( "error.accountDoesNotExist", expectedAccountID ) );
        }
    }

    /**
     * Resets the persistence, empties the auth group cache and starts an asynchronous reindex; the
     * search data cache is not reset here.
     */
    @Override
    public void hardReset() throws IOException {
        // The persistence is reset first, so the reindex started below works on the reset data.
        cachedPersistence.hardReset();
        authGroupNamesCache.clear();
        getSearchEngine().reIndexAsync();
    }

    @Override
    public long getAccountFileSize( GUID accountId ) {
        return cachedPersistence.getAccountFileSize( accountId );
    }

    /**
     * Rejects null and the privileged ID before any lock is taken.
     */
    @Override
    public Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( GUID accountID ) {
        requireNotNull( accountID, "accountID" );
        checkNotPrivileged( accountID );

        // Only creating the iterator is locked; iterating happens after the lock has been
        // released.
        try( ThreadUtils.Semaphore lock = getLock( accountID ) ) {
            synchronized( lock ) {
                return this.cachedPersistence.getBinaryDataIterator( accountID );
            }
        }
    }

}
