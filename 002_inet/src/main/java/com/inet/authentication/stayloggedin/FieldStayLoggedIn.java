package com.inet.authentication.stayloggedin;

import com.inet.authentication.base.LoginApiAccessor;
import com.inet.usersandgroups.api.UserField;

/**
 * The user field with the "stay logged in" sessions of a user, stored as a JSON list of {@link StayLoggedInSession}.
 */
public class FieldStayLoggedIn extends UserField<String>
{
    /**
     * The key of this user field.
     */
    public static final String            KEY      = "stayloggedin";

    /**
     * The only instance.
     */
    public static final FieldStayLoggedIn INSTANCE = new FieldStayLoggedIn();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private FieldStayLoggedIn()
    {
        super( KEY );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        // The label is looked up on each call, in the current language.
        return LoginApiAccessor.I18N.getMsg( "field.stayloggedin" );
    }
}
