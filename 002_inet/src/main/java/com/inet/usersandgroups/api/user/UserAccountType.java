package com.inet.usersandgroups.api.user;

import com.inet.annotations.PublicApi;
import com.inet.plugin.ApplicationDescription;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * Enumeration of all possible account types.
 */
@PublicApi
public enum UserAccountType
{

    /**
     * The user has all rights
     */
    Administrator,

    /**
     * The user has limited rights and is not able to change settings. This type of user is designed for one time access
     * to
     * the <b>exadmin</b> UI.
     */
    Guest,

    /**
     * The user is a non privileged person. (the default)
     */
    Standard,

    /**
     * User has only temporary access.<br>
     * This user is a guest that is <b>NOT</b> allow to stay logged in.
     */
    Temp;
    
    /**
     * Get a human readable display name for the account type. 
     * 
     * @return the display name string
     */
    public String getDisplayName()
    {
        // The message key is built from the constant name, so renaming a constant needs matching
        // "useraccounttype.<Name>" keys, including ".createlabel" and ".description".
        String s = UsersAndGroups.MSG.getMsg( "useraccounttype." + name() );
        if( this == Standard )
        {
            // Only Standard is prefixed with the product title.
            s = ApplicationDescription.get().getRemoteGuiInformation().getProductTitle() + " " + s;
        }
        return s;
    }

    /**
     * Get the display name to use for creating labels.
     * 
     * @return the string
     */
    public String getCreateLabel()
    {
        if( this == Standard )
        {
            return UsersAndGroups.MSG.getMsg( "useraccounttype." + name() + ".createlabel" );
        }
        return getDisplayName();
    }

    /**
     * Gets the description for a account type or null if there is no description.
     * 
     * @return the description or null
     */
    public String getDescription()
    {
        // Only Administrator and Guest have a description; the other types return null.
        if( this == Administrator || this == Guest )
        {
            return UsersAndGroups.MSG.getMsg( "useraccounttype." + name() + ".description" );
        }
        return null;
    }

}
