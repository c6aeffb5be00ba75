/*
 * Wraps another UserPersistence with a time-limited in-memory account cache and with per-user,
 * per-key locking of binary data. Every mutating call goes to the delegate first and only then
 * stores the returned account in the cache or evicts it, so a delegate exception leaves the cache
 * untouched. Reads try the cache before the delegate. The whole cache is cleared whenever
 * UserField extensions change, which drops accounts built from the earlier field set.
 */
package com.inet.usersandgroups.api.user.persistence;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.id.GUID;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.user.persistence.BinaryDataSyncObject;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Wraps a UserPersistence instance to cache user objects a limited time and serialize concurrent access to the same
 * binary data of a user.
 *
 */
@InternalApi
public class UserPersistenceWithCache implements UserPersistence
{

    /**
     * Maps user ids to the last account loaded or returned by the delegate, with entries expiring
     * after the timeout given in seconds.
     */
    private final MemoryStoreMap<GUID, UserAccount> accountCache;
    private final UserPersistence delegate;

    /**
     * Creates a new wrapper with default timeout.
     *
     * @param delegate the implementation to use for persistence
     */
    public UserPersistenceWithCache( UserPersistence delegate )
    {
        // The default timeout is 60 minutes, that is 3600 seconds.
        this( delegate, (int)TimeUnit.MINUTES.toSeconds( 60 ) );
    }

    /**
     * Creates a new wrapper with custom timeout.
     *
     * @param delegate
     *            the implementation to use for persistence
     * @param cacheTimeout
     *            a timeout in seconds
     */
    private UserPersistenceWithCache( UserPersistence delegate, int cacheTimeout )
    {
        if( delegate == null )
        {
            throw new IllegalArgumentException( "persistence must not be null" );
        }
        // Wrapping one cache inside another is refused.
        if( delegate instanceof UserPersistenceWithCache )
        {
            throw new IllegalArgumentException( "duplicate persistence cache" );
        }

        this.delegate = delegate;
        this.accountCache = new MemoryStoreMap<>( cacheTimeout, true );
        // Each change to registered UserField extensions calls hardReset and empties the whole
        // cache.
        DynamicExtensionManager.getInstance().registerListener( UserField.class, ( l ) -> hardReset() );
    }

    @Override
    public void init()
    {
        delegate.init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount saveNew( GUID uuid,
                                UserAccountType accountType,
                                long lastModified,
                                long lastAccess,
                                boolean active,
                                MutableUserData userData )
    {
        UserAccount account = delegate.saveNew( uuid, accountType, lastModified, lastAccess, active, userData );
        // Cached under the id of the returned account rather than the uuid argument.
        this.accountCache.put( account.getID(), account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount updateData( GUID uuid, long lastModified, MutableUserData userData )
    {
        UserAccount account = delegate.updateData( uuid, lastModified, userData );
        this.accountCache.put( uuid, account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeData( GUID uuid, List<UserField<?>> userFields )
    {
        delegate.removeData( uuid, userFields );
        // removeData returns no account, so the entry is evicted and the next load reads from the
        // delegate.
        this.accountCache.remove( uuid );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount updateLoginSettings( GUID uuid,
                                            long lastModified,
                                            List<LoginSettings> settingsToAdd,
                                            List<LoginSettings> settingsToRemove )
    {
        UserAccount account = delegate.updateLoginSettings( uuid, lastModified, settingsToAdd, settingsToRemove );
        this.accountCache.put( uuid, account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount updatePermissions( GUID uuid,
                                          long lastModified,
                                          Set<String> permissionsToAdd,
                                          Set<String> permissionsToRemove )
    {
        UserAccount account = delegate.updatePermissions( uuid, lastModified, permissionsToAdd, permissionsToRemove );
        this.accountCache.put( uuid, account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount setAccountActive( GUID uuid, long lastModified, boolean active )
    {
        UserAccount account = delegate.setAccountActive( uuid, lastModified, active );
        this.accountCache.put( uuid, account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount setLastModified( GUID uuid, long lastModified )
    {
        UserAccount account = delegate.setLastModified( uuid, lastModified );
        this.accountCache.put( uuid, account );
        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount setLastAccess( GUID uuid, long lastAccess )
    {
        UserAccount account = delegate.setLastAccess( uuid, lastAccess );
        this.accountCache.put( uuid, account );
        return account;
    }

    @Override
    public void delete( GUID id )
    {
        this.delegate.delete( id );
        this.accountCache.remove( id );
    }

    @Override
    public void deleteAll()
    {
        this.delegate.deleteAll();
        // Clears the cache only after the delegate has deleted everything.
        this.accountCache.clear();
    }

    @Override
    public UserAccount load( GUID id )
    {
        // A cached account is returned without asking the delegate, so changes made directly on
        // the delegate show up only after expiry or eviction.
        UserAccount cached = this.accountCache.get( id );
        if( cached != null )
        {
            return cached;
        }
        UserAccount user = this.delegate.load( id );
        // Null results are not cached, so an unknown id goes to the delegate on every call.
        if( user != null )
        {
            this.accountCache.put( id, user );
        }
        return user;
    }

    @Override
    public List<UserAccount> load( List<GUID> ids, int maxlen )
    {
        Map<GUID, UserAccount> temp = new HashMap<>();
        List<GUID> missingIds = new ArrayList<>();

        int maxHits = maxlen;
        for( GUID userId : ids )
        {
            // Stops scanning once the cache hits alone reach the limit. Ids after that point are
            // neither found nor requested.
            if( temp.size() == maxHits )
            {
                break;
            }
            UserAccount info = this.accountCache.get( userId );
            if( info != null )
            {
                temp.put( userId, info );
            }
            else
            {
                missingIds.add( userId );
            }
        }

        // What remains of the limit after the cache hits. For example, with maxlen 5, 2 cache hits
        // and 4 missing ids, the delegate is asked for at most 3.
        maxHits -= temp.size() ;
        // When the cache hits already fill the limit, or nothing is missing, the delegate is not
        // called.
        if( !missingIds.isEmpty() && maxHits > 0 )
        {
            List<UserAccount> accounts = this.delegate.load( missingIds, maxHits);
            for( UserAccount account : accounts )
            {
                GUID id = account.getID();
                temp.put( id, account );
                this.accountCache.put( id, account );
            }
        }

        // The result is rebuilt in the order of ids. Because the lookup runs once for each
        // occurrence, a repeated id appears repeatedly: ids [a, a] both cached give [a, a].
        List<UserAccount> res = new ArrayList<>();
        for( GUID userId : ids )
        {
            UserAccount info = temp.get( userId );
            if( info != null )
            {
                res.add( info );
            }
        }

        return res;
    }

    @Override
    public Iterator<GUID> getUserAccountIdIterator( @Nullable String ending )
    {
        return this.delegate.getUserAccountIdIterator( ending );
    }

    @Override
    public boolean hasUserDataFor( GUID id )
    {
        // A cached account counts as data present without asking the delegate.
        return this.accountCache.containsKey( id ) ? true : this.delegate.hasUserDataFor( id );
    }

    /**
     * Special handling of binary data. To ensure consistency of the underlying data, the access to binary data will be
     * serialized on a per user/key combination basis. This will prevent simultaneous writes, write while read, as well
     * as simultaneously closing and opening streams. The lock is released when the returned stream is closed.
     *
     * @see UserPersistence#loadBinaryData(GUID, String)
     */
    @Override
    public InputStream loadBinaryData( GUID id, String key )
    {
        // One lock per id and key pair, so different keys of the same user do not block each
        // other.
        BinaryDataSyncObject syncObject = BinaryDataSyncObject.of( id, key );
        // The lock is taken here and stays held after the method returns, until the returned
        // stream is closed.
        ServerLock serverLock = ThreadUtils.getLock( syncObject );

        InputStream binaryData;
        try
        {
            binaryData = this.delegate.loadBinaryData( id, key );
        }
        catch( Throwable th )
        {
            // If the delegate fails, the lock is released before the error is rethrown, since no
            // stream exists to release it later.
            serverLock.close();
            throw th;
        }

        if( binaryData == null )
        {
            // No stream means nothing for the caller to close, so the lock is released at once.
            serverLock.close();
            return null;
        }

        // The caller must close this stream; until then, every save, delete or load of the same id
        // and key waits.
        return new FilterInputStream( binaryData )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void close() throws IOException
            {
                try
                {
                    super.close();
                }
                finally
                {
                    // Released in finally, so the lock is freed even when closing the underlying
                    // stream throws.
                    serverLock.close();
                }
            }
        };
    }

    @Override
    public void saveBinaryData( GUID id, String key, InputStream in, int length)
    {
        BinaryDataSyncObject syncObject = BinaryDataSyncObject.of( id, key );
        try (ServerLock lock = ThreadUtils.getLock( syncObject ))
        {
            // The length parameter is replaced by -1 before it reaches the delegate.
            this.delegate.saveBinaryData( id, key, in, -1 );
        }
    }

    @Override
    public void deleteBinaryData( GUID id, String key )
    {
        BinaryDataSyncObject syncObject = BinaryDataSyncObject.of( id, key );
        try (ServerLock lock = ThreadUtils.getLock( syncObject ))
        {
            // Holding the same lock as load, a delete cannot run while a stream on this key is
            // still open.
            this.delegate.deleteBinaryData( id, key );
        }
    }

    /**
     * remove a single account from the cache
     *
     * @param id the id of the user account which should be removed from the cache
     */
    void evict( GUID id )
    {
        // Package-private eviction of one account; the next load of that id reads from the
        // delegate.
        this.accountCache.remove( id );
    }

    /**
     * clear all data from the cache
     */
    public void hardReset()
    {
        // Also invoked by the UserField listener registered in the constructor.
        this.accountCache.clear();
    }

    @Override
    public long getAccountFileSize( GUID uuid )
    {
        return this.delegate.getAccountFileSize( uuid );
    }

    @Override
    public Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( GUID uuid )
    {
        // Passed straight to the delegate, without the per-key lock used by the other binary
        // methods.
        return this.delegate.getBinaryDataIterator( uuid );
    }
}
