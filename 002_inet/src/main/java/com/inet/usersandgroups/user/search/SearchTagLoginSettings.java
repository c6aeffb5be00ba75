package com.inet.usersandgroups.user.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.usersandgroups.api.user.LoginSettings;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Search tag used to identify a user. It contains the important data of the logins. Example:<br>
 * <ul>
 * <li>system|user\name</li>
 * </ul>
 */
public class SearchTagLoginSettings extends SearchTag
{

    /**
     * Constant <code>KEY="loginsettings"</code>
     */
    public static final String KEY = "loginsettings";

    /**
     * Create new tag
     */
    public SearchTagLoginSettings()
    {
        // Indexed as an ID, so tokens must match exactly as built by settingsAsToken.
        super( KEY, SearchDataType.ID, false, createTokenizer(), 100 );
    }

    /**
     * Create the token for the given login source and login id.
     * 
     * @param loginSource the login source
     * @param loginID the loginid
     * @return the token used in this {@link SearchTag}.
     */
    @Nonnull
    public static String settingsAsToken( String loginSource, String loginID )
    {
        if( "system".equals( loginSource ) )
        {
            loginID = loginID.replace( '/', '\\' );
        }
        // Lowercasing the id makes matching case-insensitive, e.g. "system","Dom/Bob" gives
        // "system|dom\bob"; the source itself is not lowercased, and a null id throws.
        return loginSource + "|" + loginID.toLowerCase();
    }

    @SuppressWarnings( "unchecked" )
    private static SearchTokenizer createTokenizer()
    {
        return ( value, context ) -> {
            List<LoginSettings> settings = (List<LoginSettings>)value;
            // Zero and one entries skip building a HashSet; all branches give the same tokens.
            switch( settings.size() )
            {
                case 0:
                    return Collections.EMPTY_SET;
                case 1:
                    LoginSettings s = settings.get( 0 );
                    return Collections.singleton( settingsAsToken( s.getLoginSource(), s.getLoginID() ) );
                default:
                    // Duplicate login settings produce one token.
                    HashSet<String> set = new HashSet<>();
                    for( LoginSettings loginSettings : settings )
                    {
                        set.add( settingsAsToken( loginSettings.getLoginSource(), loginSettings.getLoginID() ) );
                    }
                    return set;
            }
        };
    }
    
}
