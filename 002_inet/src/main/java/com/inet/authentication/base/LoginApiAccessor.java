package com.inet.authentication.base;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bridge for accessing the internal API of base-login. This singleton is provided for internal modules and can be
 * replaced from within this package.
 *
 */
@InternalApi
public class LoginApiAccessor
{
    /**
     * Internationalization
     */
    public static final I18nMessages I18N = new I18nMessages("com.inet.authentication.i18n.Authentication", LoginApiAccessor.class);

    /**
     * Replaceable through setInstance; kept non-null so getInstance never returns null.
     */
    @Nonnull
    private static LoginApiAccessor instance = new LoginApiAccessor();

    /**
     * Package-private so only classes in this package can create or subclass a replacement
     * accessor.
     */
    LoginApiAccessor()
    {
        // prevent create this class from outside
    }

    /**
     * Get the singleton instance.
     *
     * @return the instance
     */
    @Nonnull
    public static LoginApiAccessor getInstance()
    {
        return instance;
    }

    /**
     * Only code in this package can swap the accessor. A null argument throws before the field is
     * changed, so the previous instance stays in place.
     */
    static void setInstance( @Nonnull LoginApiAccessor instance )
    {
        Objects.requireNonNull( instance );
        LoginApiAccessor.instance = instance;
    }

    /**
     * Create a new user account with the provided settings.<br>
     * <br>
     * <b>WARNING:</b> This is potential dangerous. Please use with care.
     *
     * @param accountType of the user account
     * @param loginSettings the login settings
     * @param userData the user data
     * @return the created user account or null
     * @throws IllegalArgumentException if the user manager rejects the arguments
     */
    @Nullable
    public UserAccount createUserAccount( @Nonnull UserAccountType accountType, @Nonnull LoginSettings loginSettings,
                                          @Nonnull MutableUserData userData )
        throws IllegalArgumentException
    {
        // UserManager takes the user data before the login settings, the reverse of this method's
        // parameter order.
        return UserManager.getInstance().createUserAccount( accountType, userData, loginSettings );
    }

    /**
     * Check if the server is in mode to add full users not only the data
     *
     * @return true to add full user account
     */
    public boolean isAddSignUpMode()
    {
        // always false here; subclasses may override this method
        return false;
    }
}
