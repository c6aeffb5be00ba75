package com.inet.usersandgroups.api.user.persistence;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances of this interface are used to persist and load users and their associated data.
 * <p>
 * Implementations of this interface must be thread safe.
 * <p>
 * The Interface specifies methods to create or delete user entries, as well as methods to fetch user data either by
 * their 'meta data' (i.e. all entries that were created through {@link UserField}s) or their binary data.
 *
 */
@InternalApi
public interface UserPersistence
{

    /**
     * Initializes the implementation of the UserPersistence.
     */
    void init();

    /**
     * Create and persist a new user
     *
     * @param id the id of the user
     * @param accountType the account type of the user
     * @param lastModified of the user
     * @param lastAccess of the user
     * @param active true if the user is active
     * @param userData the data of the user
     * @return UserAccount of the created user
     */
    UserAccount saveNew( GUID id,
                         UserAccountType accountType,
                         long lastModified,
                         long lastAccess,
                         boolean active,
                         MutableUserData userData );

    /**
     * update the data of a user
     *
     * @param id the id of the user
     * @param lastModified the timestamp of last modification
     * @param userData of the user
     * @return UserAccount of the updated user
     */
    UserAccount updateData( GUID id, long lastModified, MutableUserData userData );

    /**
     * Remove the data from a user
     *
     * @param id the id of the user
     * @param userFields the fields to remove
     */
    void removeData( GUID id, List<UserField<?>> userFields );

    /**
     * Add and remove permissions of a user
     *
     * @param id the id of the user
     * @param lastModified the timestamp of last modification
     * @param permissionsToAdd to add
     * @param permissionsToRemove the permissions to remove
     * @return UserAccount of the new permissions of a user
     */
    UserAccount updatePermissions( GUID id,
                                   long lastModified,
                                   Set<String> permissionsToAdd,
                                   Set<String> permissionsToRemove );

    /**
     * Add and remove login settings from an user
     *
     * @param id the id of the user
     * @param lastModified the timestamp of last modification
     * @param settingsToAdd the settings to add
     * @param settingsToRemove the settings to remove
     * @return UserAccount of the user with new settings
     */
    UserAccount updateLoginSettings( GUID id,
                                     long lastModified,
                                     List<LoginSettings> settingsToAdd,
                                     List<LoginSettings> settingsToRemove );

    /**
     * Set the active status of an account
     *
     * @param id the id of the user
     * @param lastModified the timestamp of last modification
     * @param active of the account
     * @return UserAccount of the account with new status
     */
    UserAccount setAccountActive( GUID id, long lastModified, boolean active );

    /**
     * update the time of the last modification of an user
     *
     * @param id the id of the user
     * @param lastModified the timestamp of last modification
     * @return UserAccount of the user with new time
     */
    UserAccount setLastModified( GUID id, long lastModified );

    /**
     * update the last time of an access
     *
     * @param id the id of the user
     * @param lastAccess the time of the access
     * @return UserAccount of the user with new time
     */
    UserAccount setLastAccess( GUID id, long lastAccess );

    /**
     * Removes all user information of a user from the persistence. Even the binary data of this user must be deleted.
     *
     * @param id
     *            The user ID of the user which's data shall be deleted.
     */
    void delete( GUID id );

    /**
     * Removes all user information (full users with all their data) as well as binary data from this persistence.
     */
    void deleteAll();

    /**
     * Fetches a user.
     * <p>
     * NOTE: This method should ONLY return a user that must have already been persisted by method
     * {@link #saveNew(GUID, UserAccountType, long, long, boolean, MutableUserData)}. If there is no such user, null
     * should be returned.
     * 
     * @param id the id of the user
     * @return UserAccount with the matching id or null if no such user exists
     */
    UserAccount load( GUID id );

    /**
     * Fetch multiple user accounts by ID
     *
     * @param ids list of ids to load
     * @param maxlen maximum number of user accounts to return
     * @return list of user accounts
     */
    List<UserAccount> load( List<GUID> ids, int maxlen );

    /**
     * Returns an Iterator of user IDs, which iterates over all user IDs held by this UserPersistence.
     * <p>
     * This method can be slow. Do not call it when possible.
     * 
     * @return all user ids
     */
    default Iterator<GUID> getUserAccountIdIterator()
    {
        // Passing null means no filter on the file ending, so all user ids are returned.
        return getUserAccountIdIterator( null );
    }

    /**
     * Returns an Iterator of user IDs, which iterates over all user IDs held by this UserPersistence.
     * <p>
     * This method can be slow. Do not call it when possible.
     * <p>
     * For a higher UUID uniqueness this method can be called with an ending string.
     *
     * @param ending ending of the filename of the users. Can be null.
     * @return all user ids
     */
    Iterator<GUID> getUserAccountIdIterator( @Nullable String ending );

    /**
     * Returns an iterator on all user binary data for the given user.
     *
     * @param uuid the id of the user
     * @return an iterator returning all binary data and their keys
     */
    Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( @Nonnull GUID uuid );

    /**
     * Checks if the {@link UserPersistence} contains user information for the given {@link GUID}. If these are binary
     * data only, <tt>false</tt> must be returned.
     *
     * @param id The ID of the user which's existence shall be checked.
     * @return <code>true</code> if information about the given user exists within this {@link UserPersistence}, false
     *         otherwise.
     */
    boolean hasUserDataFor( GUID id );

    /**
     * Loads binary data associated with a user.
     * <p>
     * NOTE: The key of a binary data will be a filename like "key.png" etc.
     * 
     * @param id the id of the user
     * @param key the name of the binary data
     * @return the data of the key
     */
    InputStream loadBinaryData( GUID id, String key );

    /**
     * Saves binary data of a user.
     * 
     * @param id the id of the user
     * @param key for retrieving data via {@link #loadBinaryData(GUID, String)} later
     * @param inputStream an inputStream of the data
     * @param size of the data
     */
    void saveBinaryData( GUID id, String key, InputStream inputStream, int size );

    /**
     * Deletes the binary data for a given user.
     * 
     * @param id the id of the user
     * @param key of the binary data
     */
    void deleteBinaryData( GUID id, String key );

    /**
     * Gets the complete size of all user account files for the passed {@link GUID}.
     *
     * @param uuid for which the file sizes of all files will be added
     * @return the size of all files combined
     */
    long getAccountFileSize( GUID uuid );

}
