package com.inet.persistence.spi;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;

import com.inet.annotations.InternalApi;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

/**
 * Preferences stored in the persistence, below "/preferences/user" or "/preferences/system". Each
 * node is an entry whose value holds the keys and values of the node as properties text. Characters
 * of node names that the persistence does not allow are written as "_" and four hex digits.
 */
@InternalApi
public class PersistencePreferences extends AbstractPreferences
{
    private final PersistenceEntry entry;

    private final Properties values = new Properties();

    private boolean changed;

    /**
     * Creates the root of the user or the system preferences.
     *
     * @param persistence the persistence
     * @param user true for the user preferences, false for the system preferences
     */
    public PersistencePreferences( Persistence persistence, boolean user )
    {
        super( null, "" );
        this.entry = persistence.resolve( user ? "/preferences/user" : "/preferences/system" );
        load();
    }

    private PersistencePreferences( PersistencePreferences parent, String name )
    {
        super( parent, name );
        this.entry = parent.entry.resolve( encode( name ) );
        load();
    }

    private void load()
    {
        values.clear();
        String text = entry.getString();
        if( text != null )
        {
            try
            {
                values.load( new StringReader( text ) );
            }
            catch( IOException e )
            {
                // a StringReader does not throw
                throw new IllegalStateException( e );
            }
        }
    }

    @Override
    protected void putSpi( String key, String value )
    {
        values.setProperty( key, value );
        changed = true;
    }

    @Override
    protected String getSpi( String key )
    {
        return values.getProperty( key );
    }

    @Override
    protected void removeSpi( String key )
    {
        values.remove( key );
        changed = true;
    }

    @Override
    protected void removeNodeSpi()
    {
        entry.deleteTree();
    }

    @Override
    protected String[] keysSpi()
    {
        return values.stringPropertyNames().toArray( new String[0] );
    }

    @Override
    protected String[] childrenNamesSpi()
    {
        return entry.getChildren().stream().map( child -> decode( child.getName() ) ).toArray( String[]::new );
    }

    @Override
    protected AbstractPreferences childSpi( String name )
    {
        return new PersistencePreferences( this, name );
    }

    @Override
    protected void syncSpi()
    {
        // changes that were not flushed yet are stored before the values are read back
        if( changed )
        {
            flushSpi();
        }
        load();
    }

    @Override
    protected void flushSpi()
    {
        // a removed node keeps its entry deleted
        if( isRemoved() )
        {
            return;
        }
        StringWriter writer = new StringWriter();
        try
        {
            values.store( writer, null );
        }
        catch( IOException e )
        {
            // a StringWriter does not throw
            throw new IllegalStateException( e );
        }
        entry.setString( writer.toString() );
        changed = false;
    }

    private static String encode( String name )
    {
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < name.length(); i++ )
        {
            char c = name.charAt( i );
            if( Character.isLetterOrDigit( c ) || c == '-' || ( c == '.' && i > 0 && name.charAt( i - 1 ) != '.' ) )
            {
                builder.append( c );
            }
            else
            {
                builder.append( '_' ).append( String.format( "%04x", (int)c ) );
            }
        }
        return builder.toString();
    }

    private static String decode( String name )
    {
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < name.length(); i++ )
        {
            char c = name.charAt( i );
            if( c == '_' && i + 4 < name.length() )
            {
                builder.append( (char)Integer.parseInt( name.substring( i + 1, i + 5 ), 16 ) );
                i += 4;
            }
            else
            {
                builder.append( c );
            }
        }
        return builder.toString();
    }
}
