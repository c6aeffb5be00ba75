// Stand-in for the server platform's comparison of user data: tells whether new values of fields
// differ from an account, and whether a searchable field is among them.
package com.inet.usersandgroups.user;

import java.util.Objects;

import javax.annotation.Nonnull;

import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;

/**
 * Compares new values of fields with an account.
 */
public class UserDataDifferenceChecker
{
    /**
     * The result of a comparison.
     */
    public enum UserDataCheckResult
    {
        /** All values are the same. */
        NO_DIFFERENCES,
        /** Values of searchable fields differ. */
        DIFFERENT_INDEXED_DATA,
        /** Only values of fields that are not searchable differ. */
        DIFFERENT_DATA
    }

    private UserDataDifferenceChecker()
    {
        // static helpers only
    }

    /**
     * Compares the values with the account.
     *
     * @param account the account
     * @param newData the new values
     * @return the result
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    @Nonnull
    public static UserDataCheckResult check( @Nonnull UserAccount account, @Nonnull MutableUserData newData )
    {
        UserDataCheckResult result = UserDataCheckResult.NO_DIFFERENCES;
        for( Object object : newData.getIncludedFields() )
        {
            UserField field = (UserField)object;
            if( !Objects.equals( account.getValue( field ), newData.get( field ) ) )
            {
                if( field.getSearchTag() != null )
                {
                    return UserDataCheckResult.DIFFERENT_INDEXED_DATA;
                }
                result = UserDataCheckResult.DIFFERENT_DATA;
            }
        }
        return result;
    }
}
