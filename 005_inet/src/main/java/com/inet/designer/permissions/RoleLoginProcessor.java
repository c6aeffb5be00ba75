package com.inet.designer.permissions;

import com.inet.authentication.LoginProcessor;
import com.inet.lib.util.StringFunctions;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;

/**
 * A RoleLoginProcessor is a LoginProcessor that is initialized with a name and roles and can
 * respond to queries regarding these. If no name is given, the name of the local user as
 * determined by the operating system is used.
 */
public class RoleLoginProcessor
    extends LoginProcessor
{

    private String loginId;

    private ArrayList<String> roles = new ArrayList<>();

    @Nonnull
    @Override
    public String getLoginSource()
    {
        return "system";
    }

    /**
     * Creates a RoleLoginProcessor
     *
     * @param loginID the ID of a user
     * @param roleString a comma-separated string of all roles associated with the user
     */
    public RoleLoginProcessor( String loginID, String roleString )
    {
        super( null );
        // An empty or null ID falls back to the OS user name, and to "Designer" if the property
        // cannot be read, so getLoginID never returns an empty name.
        if( StringFunctions.isEmpty( loginID ) )
        {
            try
            {
                loginID = System.getProperty( "user.name", "Designer" );
            }
            catch( Exception e )
            {
                // ignore this
                loginID = "Designer";
            }
        }

        loginId = loginID;
        // Roles are split on commas, trimmed, lower-cased and empty entries dropped, so "
        // Admin,,user " gives [admin, user].
        StringTokenizer st = new StringTokenizer( roleString, ",", false );
        while( st.hasMoreTokens() )
        {
            String t = st.nextToken().trim();
            if( t.length() != 0 )
            {
                roles.add( t.toLowerCase() );
            }
        }
    }

    @Override
    public String getLoginID()
    {
        return loginId;
    }

    @Override
    public boolean isWebUserInRole( String user_role )
    {
        // The comparison ignores case, so stored lower-casing and the queried role's case never
        // have to match.
        for( String role : roles )
        {
            if( role.equalsIgnoreCase( user_role ) )
            {
                return true;
            }
        }
        return false;
    }

}
