/*
 * Stores each user account as an encoded JSON unit file in that user's own node directory below
 * one users folder, and keeps binary data beside it as files named after the lower-cased key plus
 * ".binary". Each change to a unit file goes through updateUnit or removeData: they take a
 * per-file lock, read the stored UserPersistenceUnit, build a new unit from it and write it back.
 * Field values are kept as a map from field key to a JSON string, and createAccount turns them
 * back into typed values using UserManager.getAllFields(). While FileSystemPersistenceHelper
 * reports maintenance mode, writes are skipped but the methods still return the account they
 * computed.
 */
package com.inet.usersandgroups.api.user.persistence;

import com.inet.error.PersistenceException;
import com.inet.id.GUID;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.permissions.Permission;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.FileSystemPersistenceDirectoryStructure;
import com.inet.usersandgroups.api.FileSystemPersistenceHelper;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.user.persistence.UserPersistenceUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * FileSystemUserPersistence persists users below <i>usersandgroups/users</i>. Each user has its own node directory
 * containing the JSON data file of the user.
 * <p>
 * Binary data are persisted in the node directory of the user and use the file name like:
 * <b>&lt;key&gt;</b>.binary where the key is converted to lower case.
 */
public class FileSystemUserPersistence implements UserPersistence
{
    /**
     * Resolves a user GUID to its node directory and JSON data file, and supplies the id and
     * binary-data iterators, all over the folder given to the constructor.
     */
    private final FileSystemPersistenceDirectoryStructure directoryStructure;

    /**
     * The root folder of all users, used only by deleteAll to remove everything at once.
     */
    private final PersistenceEntry usersDir;

    /**
     * The implementation of a file system based user persistence.
     * 
     * @param persistence the persistence used to persist the users
     */
    public FileSystemUserPersistence( @Nonnull Persistence persistence )
    {
        // The default location is the relative path "usersandgroups/users" resolved against the
        // given persistence.
        this(persistence.resolve("usersandgroups/users"));
    }

    /**
     * The implementation of a file system based user persistence to store the data in another folder.
     * 
     * @param userPersistenceFolder the folder to use for persistence
     */
    public FileSystemUserPersistence( @Nonnull PersistenceEntry userPersistenceFolder )
    {
        this.usersDir = userPersistenceFolder;
        // Both fields come from the same folder: deleteAll works on usersDir, and every other
        // method goes through directoryStructure.
        this.directoryStructure = new FileSystemPersistenceDirectoryStructure(userPersistenceFolder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init()
    {
        // nothing to initialize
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
        try
        {
            // In maintenance mode nothing is written, but the method still returns an account
            // built from the arguments.
            if( !FileSystemPersistenceHelper.isMaintenanceMode() )
            {
                // A new user starts with no login settings and no permissions, and the same empty
                // collections go to UserAccount.create below, so the returned account matches what
                // was stored.
                byte[] bytes = encodeUserData( accountType,
                                               lastModified,
                                               lastAccess,
                                               active,
                                               userData,
                                               Collections.emptyList(),
                                               Collections.emptySet() );
                PersistenceEntry jsonDataFile = directoryStructure.getJsonDataFile( uuid );
                // The write holds both the per-file semaphore and its monitor, the same pair that
                // updateUnit, removeData and load take, so a save cannot interleave with a read or
                // a read-modify-write of the same file.
                try (ThreadUtils.Semaphore ignored = lockFor( jsonDataFile ))
                {
                    synchronized (ignored)
                    {
                        // Replaces the whole file, so any unit already stored under this uuid is
                        // overwritten.
                        jsonDataFile.setBytes( bytes );
                    }
                }
            }
            return UserAccount.create( uuid,
                                       accountType,
                                       lastModified,
                                       lastAccess,
                                       userData,
                                       Collections.emptyList(),
                                       Collections.emptySet(),
                                       active);
        }
        catch( Exception e )
        {
            // Any failure, whether from encoding, locking or writing, reaches the caller as a
            // PersistenceException.
            throw new PersistenceException( e );
        }
    }

    /**
     * Turns the given state into the bytes of a UserPersistenceUnit. Only the fields reported by
     * getIncludedFields are stored, each as its key mapped to the JSON text of its value.
     */
    private static byte[] encodeUserData( UserAccountType accountType,
                                          long lastModified,
                                          long lastAccess,
                                          boolean active,
                                          MutableUserData userData,
                                          List<LoginSettings> loginSettings,
                                          Set<String> permissions )
    {
        try
        {
            Set<UserField<?>> includedFields = userData.getIncludedFields();
            // Sized to the number of included fields, since each field adds at most one entry.
            HashMap<String, String> fields = new HashMap<>( includedFields.size() );
            for( UserField<?> userField : includedFields )
            {
                Object value = userData.get( userField );
                // A field is skipped only when its value and its default are both null. A null
                // value with a non-null default is still stored, encoded from null, so that the
                // explicit value is recorded.
                if( value == null && userField.getDefaultValue() == null )
                {
                    continue;
                }
                @SuppressWarnings("unchecked")
                String jsonString = new Json().toJson( value );
                fields.put( userField.getKey(), jsonString );
            }
            // toEncodedJsonized produces the encoded form that readUnit later reads back through
            // an EncodedReader.
            return FileSystemPersistenceHelper.toEncodedJsonized( new UserPersistenceUnit( accountType,
                                                                                          lastModified,
                                                                                          lastAccess,
                                                                                          active,
                                                                                          fields,
                                                                                          loginSettings,
                                                                                          permissions) );
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount updateData( GUID uuid, long lastModified, MutableUserData userData )
    {
        // Merges into the stored fields: fields that are not in userData's included set keep the
        // values they had on disk.
        return updateUnit( uuid, unit -> {
            // The map of the freshly read unit is edited in place and then handed to the new unit.
            HashMap<String, String> userFields = unit.getFields();
            Set<UserField<?>> includedFields = userData.getIncludedFields();
            for( UserField<?> userField : includedFields )
            {
                Object value = userData.get( userField );
                // Same rule as encodeUserData, except that here the stored key is removed. Setting
                // a field with no default to null therefore erases it from the file.
                if( value == null && userField.getDefaultValue() == null )
                {
                    userFields.remove( userField.getKey() );
                    continue;
                }
                @SuppressWarnings("unchecked")
                String jsonString = new Json().toJson( value );
                userFields.put( userField.getKey(), jsonString );
            }

            // Besides the fields, only lastModified changes. Last access, active flag, login
            // settings and permissions are carried over from the stored unit.
            return new UserPersistenceUnit( unit.getAccountType(),
                    lastModified,
                    unit.getLastAccess(),
                    unit.isActive(),
                    userFields,
                    unit.getLoginSettings(),
                    unit.getPermissions() );
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeData( GUID uuid, List<UserField<?>> userFields )
    {
        // In maintenance mode this returns before anything is read, whereas updateUnit still reads
        // and returns an account.
        if( FileSystemPersistenceHelper.isMaintenanceMode() )
        {
            return;
        }
        PersistenceEntry jsonDataFile = directoryStructure.getJsonDataFile( uuid );
        try
        {
            try (ThreadUtils.Semaphore ignored = lockFor( jsonDataFile ))
            {
                synchronized (ignored)
                {
                    UserPersistenceUnit unit = readUnit( jsonDataFile );
                    HashMap<String, String> unitFields = unit.getFields();
                    // The size before and after removal shows whether any key was actually stored.
                    // For example, removing A and B from a file holding only A goes from 3 entries
                    // to 2 and is written. Removing only absent keys leaves the size unchanged and
                    // skips the write.
                    int sizeBefore = unitFields.size();
                    for( UserField<?> userField : userFields )
                    {
                        unitFields.remove( userField.getKey() );
                    }
                    if( sizeBefore == unitFields.size() )
                    {
                        // no data field removed
                        return;
                    }
                    // Unlike updateData, the stored lastModified is kept as it was.
                    jsonDataFile.setBytes( FileSystemPersistenceHelper.toEncodedJsonized( new UserPersistenceUnit( unit.getAccountType(),
                                                                                                                   unit.getLastModified
                                                                                                                       (),
                                                                                                                   unit.getLastAccess(),
                                                                                                                   unit.isActive(),
                                                                                                                   unitFields,
                                                                                                                   unit.getLoginSettings(),
                                                                                                                   unit.getPermissions() ) ) );
                }
            }
        }
        catch( JsonException | IOException e )
        {
            // Only JSON and I/O errors are wrapped; runtime exceptions from the lock or the entry
            // pass through unchanged.
            throw new PersistenceException( e );
        }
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
        return updateUnit( uuid, unit -> {
            // The add/remove merge of login settings is left to
            // UserPersistenceUnit.updateLoginSettings; this lambda only puts the result into a new
            // unit with the new lastModified.
            List<LoginSettings> loginSettings = UserPersistenceUnit.updateLoginSettings( unit.getLoginSettings(),
                                                                                         settingsToAdd,
                                                                                         settingsToRemove );

            return new UserPersistenceUnit( unit.getAccountType(),
                    lastModified,
                    unit.getLastAccess(),
                    unit.isActive(),
                    unit.getFields(),
                    loginSettings,
                    unit.getPermissions() );
        } );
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
        return updateUnit( uuid, unit -> {
            // Copies the stored set into a new HashSet, then adds before removing, so a permission
            // named in both sets ends up removed. Example: stored {a}, add {b, c}, remove {c}
            // gives {a, b}.
            Set<String> permissions = new HashSet<>( unit.getPermissions() );
            permissions.addAll( permissionsToAdd );
            permissions.removeAll( permissionsToRemove );

            return new UserPersistenceUnit( unit.getAccountType(),
                    lastModified,
                    unit.getLastAccess(),
                    unit.isActive(),
                    unit.getFields(),
                    unit.getLoginSettings(),
                    permissions );
        } );
    }

    @Override
    public UserAccount setAccountActive( GUID uuid, long lastModified, boolean active )
    {
        // Only the active flag and lastModified change; everything else is copied from the stored
        // unit.
        return updateUnit( uuid, unit -> {

            return new UserPersistenceUnit( unit.getAccountType(),
                    lastModified,
                    unit.getLastAccess(),
                    active,
                    unit.getFields(),
                    unit.getLoginSettings(),
                    unit.getPermissions() );
        } );
    }

    @Override
    public UserAccount setLastModified( GUID uuid, long lastModified )
    {
        // Only lastModified is replaced; the other six values come from the stored unit.
        return updateUnit( uuid, unit -> {

            return new UserPersistenceUnit( unit.getAccountType(),
                    lastModified,
                    unit.getLastAccess(),
                    unit.isActive(),
                    unit.getFields(),
                    unit.getLoginSettings(),
                    unit.getPermissions() );
        } );
    }

    @Override
    public UserAccount setLastAccess( GUID uuid, long lastAccess )
    {
        return updateUnit( uuid, unit -> {

            // lastModified is kept as stored, so recording an access does not count as a
            // modification.
            return new UserPersistenceUnit( unit.getAccountType(),
                    unit.getLastModified(),
                    lastAccess,
                    unit.isActive(),
                    unit.getFields(),
                    unit.getLoginSettings(),
                    unit.getPermissions() );
        } );
    }

    /**
     * The shared read-modify-write path for every setter: it reads the unit, applies update to it,
     * writes the result unless maintenance mode is on, and builds the account from the updated
     * unit without reading the file again.
     */
    private UserAccount updateUnit( GUID userid, Function<UserPersistenceUnit, UserPersistenceUnit> update )
    {
        PersistenceEntry jsonDataFile = directoryStructure.getJsonDataFile(userid);
        try
        {
            // The lock is taken before the read, so two updates to the same user run one after the
            // other, and each one sees the other's result instead of overwriting it.
            try (ThreadUtils.Semaphore ignored = lockFor( jsonDataFile ))
            {
                synchronized (ignored)
                {
                    UserPersistenceUnit unit = readUnit(jsonDataFile);
                    UserPersistenceUnit updatedUnit = update.apply(unit);
                    // In maintenance mode the update is computed and returned but not written, so
                    // a later load shows the unchanged file.
                    if (!FileSystemPersistenceHelper.isMaintenanceMode())
                    {
                        jsonDataFile.setBytes(FileSystemPersistenceHelper.toEncodedJsonized(updatedUnit));
                    }
                    // Building from updatedUnit with the current field list means the returned
                    // account reflects exactly what was just written.
                    return createAccount(userid, UserManager.getAllFields(), updatedUnit);
                }
            }
        }
        catch (JsonException | IOException e)
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * Parse failures are logged and replaced by
     * UserPersistenceUnit.createReplacementForCorruptedData(), so callers never see a
     * JsonException from here. Read failures are thrown as IOException.
     */
    private UserPersistenceUnit readUnit( PersistenceEntry entry ) throws IOException
    {
        // The EncodedReader decodes the format written by toEncodedJsonized, and the
        // try-with-resources block closes the entry's stream on every path.
        try (Reader reader = new EncodedReader( entry.getInputStream() ))
        {
            HashMap<String, String> map = new HashMap<>();
            return new Json().fromJson( reader, UserPersistenceUnit.class, map );
        }
        catch( JsonException e )
        {
            UsersAndGroups.LOGGER.error( "Could not read persisted user data: " + entry );
            UsersAndGroups.LOGGER.error( e );
            // When the unit comes from updateUnit, this replacement is what the update function
            // receives, and its result is then written over the corrupted file.
            return UserPersistenceUnit.createReplacementForCorruptedData();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete( GUID uuid )
    {
        // Deletes the whole node directory, so the JSON data file and every binary file of the
        // user go together.
        directoryStructure.getNodeDirectory( uuid ).deleteTree();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll()
    {
        try
        {
            // Removes the complete users folder, covering every user's JSON and binary files.
            usersDir.deleteTree();
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccount load( GUID uuid)
    {
        PersistenceEntry jsonDataFile = directoryStructure.getJsonDataFile( uuid );
        // A user without a JSON data file yields null without taking the lock, as the interface
        // requires for users never saved.
        if( !jsonDataFile.exists() )
        {
            return null;
        }
        try
        {
            // Reads under the same semaphore and monitor as the writers, so it never sees a
            // half-written file from them.
            try (ThreadUtils.Semaphore ignored = lockFor( jsonDataFile ))
            {
                synchronized (ignored)
                {
                    UserPersistenceUnit unit = readUnit( jsonDataFile );
                    return createAccount( uuid, UserManager.getAllFields(), unit);
                }
            }
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UserAccount> load( List<GUID> uuids, int maxlen)
    {
        List<UserAccount> res = new ArrayList<>();
        for( GUID uuid : uuids )
        {
            // The limit is checked before each load, so maxlen 0 returns an empty list, and a
            // negative maxlen never matches and loads all ids. Missing users do not count toward
            // the limit: with maxlen 2 and ids [a, b(missing), c, d], the result is [a, c].
            if( res.size() == maxlen )
            {
                break;
            }
            UserAccount user = load( uuid );
            if( user != null )
            {
                res.add( user );
            }
        }

        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<GUID> getUserAccountIdIterator( String suffix )
    {
        // A non-null ending is turned into a binary file-name ending, for example "x" becomes
        // "x.binary". Null is passed on unchanged.
        if( suffix != null )
        {
            suffix += ".binary";
        }
        return directoryStructure.getNodeIdIterator( suffix );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream loadBinaryData( GUID uuid, String key )
    {
        // The entry is resolved through getBinaryEntry, so the lookup uses the lower-cased key.
        PersistenceEntry binEntry;
        binEntry = getBinaryEntry( uuid, key );
        // check if the file for the key exists
        if( !binEntry.exists() )
        {
            // A missing binary file gives null rather than an exception. When a stream is
            // returned, the caller must close it.
            return null;
        }
        try
        {
            // return a stream for the data
            return binEntry.getInputStream();
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveBinaryData( GUID uuid, String key, InputStream in, int size)
    {
        // The size argument is not used here; the entry reads the data from the stream itself.
        PersistenceEntry tofile = getBinaryEntry( uuid, key );
        try
        {
            // In maintenance mode the stream is left unread and nothing is stored.
            if( !FileSystemPersistenceHelper.isMaintenanceMode() )
            {
                tofile.setInputStream(in);
            }
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteBinaryData( GUID uuid, String key )
    {
        // Uses the same lower-cased file name as save and load, so any casing of the key deletes
        // the same file.
        PersistenceEntry tofile = getBinaryEntry( uuid, key );
        try
        {
            if( !FileSystemPersistenceHelper.isMaintenanceMode() )
            {
                tofile.deleteValue();
            }
        }
        catch( Exception e )
        {
            throw new PersistenceException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserDataFor( GUID uuid )
    {
        // Only the JSON data file counts, so a node directory that holds only binary files reports
        // false, as the interface requires.
        PersistenceEntry jsonDataFile = directoryStructure.getJsonDataFile( uuid );
        return jsonDataFile.exists();
    }

    /**
     * Get the {@link PersistenceEntry} of a binary data
     *
     * @param id the uuid of the user
     * @param key the key of the binary data
     * @return a PersistenceEntry for the data
     */
    private PersistenceEntry getBinaryEntry( GUID id, String key )
    {
        PersistenceEntry nodeDirectory = directoryStructure.getNodeDirectory(id);
        // Lower-casing means keys that differ only in case share one file. For example,
        // "Avatar.PNG" and "avatar.png" both map to "avatar.png.binary".
        return nodeDirectory.resolve( key.toLowerCase() + ".binary" );
    }

    /**
     * Creates a UserAccount with the parameters
     *
     * @param uuid the id of the user
     * @param allFields all fields of the user
     * @param t the persisted data of the user
     * @return newly created UserAccount
     */
    private UserAccount createAccount( GUID uuid,
                                       List<UserField<Object>> allFields,
                                       UserPersistenceUnit t )
    {
        // Rebuilds a typed account from a stored unit: each stored JSON string is parsed with its
        // field's generic type, and the parsed values are handed to
        // MutableUserData.createAndFillWithValidValues together with the full field list.
        HashMap<String, String> fields = t.getFields();
        Map<UserField<Object>, Object> validFields = new HashMap<>();
        // Iterates the currently known fields, not the stored keys, so stored keys with no
        // matching field are ignored.
        for( UserField<Object> field : allFields )
        {
            String key = field.getKey();
            if( !fields.containsKey( key ) )
            {
                // don't set the field since it was not serialized
                continue;
            }
            String jsonValue = fields.get( key );
            try
            {
                // A value that fails to parse only drops that one field, with a warning; the rest
                // of the account still loads.
                Object userData = new Json().fromJson( jsonValue, field.getGenericType() );
                validFields.put( field, userData );
            }
            catch( JsonException e )
            {
                String message =
                               "Could not deserialize value of field \"%s\" defined for user account with ID \"%s\". Default value will be used instead.";
                message = String.format( message, key, uuid );
                UsersAndGroups.LOGGER.warn( message );
                UsersAndGroups.LOGGER.warn( e );
            }
        }

        // Fields left out of validFields, because they were never stored or failed to parse, are
        // handled by createAndFillWithValidValues.
        MutableUserData data = MutableUserData.createAndFillWithValidValues( uuid, allFields, validFields );

        Set<Permission> permissions = new HashSet<>();
        for( String permissionString : t.getPermissions() )
        {
            // Permissions are stored as plain strings and become Permission objects through
            // valueOfExistingOrCreate.
            permissions.add( Permission.valueOfExistingOrCreate( permissionString ) );
        }

        return UserAccount.create( uuid,
                                   t.getAccountType(),
                                   t.getLastModified(),
                                   t.getLastAccess(),
                                   data,
                                   t.getLoginSettings(),
                                   permissions,
                                   t.isActive());
    }

    /**
     * Returns the semaphore used to synchronize the access to the given user data file.
     *
     * @param unitFile the user data file
     * @return the semaphore
     */
    @Nonnull
    private static ThreadUtils.Semaphore lockFor( PersistenceEntry unitFile )
    {
        // The semaphore is keyed by the file entry. Every caller in this class also synchronizes
        // on the returned object, so each access to one user's file holds both.
        return ThreadUtils.getSemaphore( unitFile );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAccountFileSize( GUID uuid)
    {
        PersistenceEntry nodeDirectory = directoryStructure.getNodeDirectory(uuid);
        // A user without a node directory reports size 0.
        if( !nodeDirectory.exists() )
        {
            return 0;
        }
        // Adds up the sizes of all entries found by the "*" search in the node directory, JSON and
        // binary files alike, and the sum is widened to long on return.
        int size = 0;
        Iterable<PersistenceEntry> pathList = nodeDirectory.search( "*" );
        for( PersistenceEntry f : pathList )
        {
            size += f.size();
        }
        return size;
    }

    @Override
    public Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( @Nonnull GUID uuid )
    {
        // Enumerating the binary files is left entirely to the directory structure.
        return directoryStructure.getBinaryDataIterator( uuid );
    }
}
