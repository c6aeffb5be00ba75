/*
 * Stand-in for the help plugin of the server platform, which holds the online help of the applications. Its
 * content is not part of this program: for every help set that a plugin registers in the help phase it holds a
 * page list (pages/<help set>.properties beside this class: the page keys with their titles, the key of the help
 * set for its top page), whose pages are blank pages with their titles. It hands the pages out through the
 * HelpAdminBackdoor.
 */
package com.inet.plugin.help;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the help.
 */
@PluginInfo( id = "help", version = "26.10", packages = "com.inet.plugin.help", flags = "designer" )
public class HelpServerPlugin implements ServerPlugin
{
    private final HelpAdminBackdoor backdoor = new HelpAdminBackdoor();

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        spm.register( HelpAdminBackdoor.class, backdoor );
    }

    /**
     * Adds the pages of the help sets of the registered help providers, in the order of their priority, that their
     * provider shows.
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        List<HelpProvider> providers = new ArrayList<>( spm.get( HelpProvider.class ) );
        providers.sort( Comparator.comparingInt( HelpProvider::getPriority ) );
        for( HelpProvider provider : providers )
        {
            HelpPage top = readPages( provider.getHelpSet() );
            if( top != null && provider.isVisible( top ) )
            {
                top.getChildPages().removeIf( page -> !provider.isVisible( page ) );
                backdoor.addPage( top );
            }
        }
    }

    /**
     * Reads the page list of a help set.
     *
     * @param helpSet the name of the help set
     * @return its top page with the other pages as sub pages, sorted by title, or null if this help holds no pages
     *         of the set
     */
    private HelpPage readPages( String helpSet )
    {
        Properties titles = new Properties();
        try( InputStream in = getClass().getResourceAsStream( "pages/" + helpSet + ".properties" ) )
        {
            if( in == null )
            {
                return null;
            }
            titles.load( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
        }
        catch( IOException e )
        {
            throw new IllegalStateException( "help pages of " + helpSet + " can not be read", e );
        }
        HelpPage top = new HelpPage( helpSet, titles.getProperty( helpSet, helpSet ), null );
        titles.remove( helpSet );
        for( String key : titles.stringPropertyNames() )
        {
            top.getChildPages().add( new HelpPage( key, titles.getProperty( key ), null ) );
        }
        top.getChildPages().sort( Comparator.comparing( HelpPage::getTitle ) );
        return top;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // no settings to reset
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        // nothing to restart
    }
}
