/*
 * Keeps one default-properties handler per element type and per value type, each loaded from the
 * user preferences through DefaultPropertiesUtil when the store is built. Callers get a proxy with
 * getElementProxy or getValueProxy and change values through its setters. Every proxy shares its
 * handler's Properties, so those changes land in the store directly. exportTo and importFrom move
 * the handlers' Properties to and from a zip archive with one XML entry per type, reset clears
 * them, and commit writes them back to the user preferences.
 */
package com.inet.designer.defaultproperties;

import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.SuppressFBWarnings;

/**
 * A Store for default properties, with methods for save and load them
 *
 */
public class DefaultPropertiesStore
{
    /**
     * Handlers keyed by element type; initDefaults fills keys 0 to 5, and importFrom can add any
     * other type named by an archive entry.
     */
    private HashMap<Integer, DefaultPropertiesInvocationHandler> elementDefaults =
        new HashMap<Integer, DefaultPropertiesInvocationHandler>();

    /**
     * Handlers keyed by value type; initDefaults fills keys 6 to 11 and 15, and importFrom can add
     * further types found in an archive.
     */
    private HashMap<Integer, DefaultPropertiesInvocationHandler> valueDefaults = new HashMap<Integer, DefaultPropertiesInvocationHandler>();

    /**
     * Initialise the store with default values
     */
    public DefaultPropertiesStore()
    {
        // The maps are filled only through the ensure and set methods, so without this call
        // exportTo, reset and commit would have nothing to iterate.
        initDefaults();
    }

    private void initDefaults()
    {
        // Each call loads that type's stored preferences once; a type that already has a handler
        // keeps it.
        ensureElementHandler( 0 );
        ensureElementHandler( 2 );
        ensureElementHandler( 1 );
        ensureElementHandler( 3 );
        ensureElementHandler( 4 );
        ensureElementHandler( 5 );
        ensureValueHandler( 11 );
        ensureValueHandler( 6 );
        ensureValueHandler( 7 );
        ensureValueHandler( 9 );
        ensureValueHandler( 10 );
        ensureValueHandler( 15 );
        ensureValueHandler( 8 );
    }

    /**
     * A proxy for a element type
     */
    public Object getElementProxy( int type )
    {
        Integer typeObject = new Integer( type );
        // A registered handler yields a new proxy on every call, but all of them write into the
        // same handler's Properties, so edits through any of them are kept by the store.
        if( elementDefaults.get( typeObject ) != null )
        {
            return elementDefaults.get( typeObject ).createProxy();
        }
        // A type without a handler gets a fresh proxy loaded from preferences; it is not
        // registered, so its changes are lost unless it is passed back to setElementProxy.
        return DefaultPropertiesUtil.createElementDefault( type );
    }

    /**
     * Store current values for a element type
     *
     * @param defaultFont proxy for element from {@link #getElementProxy(int)}
     */
    public void setElementProxy( int preferenceRoom, Object defaultFont )
    {
        Integer typeObject = new Integer( preferenceRoom );
        // Only a JDK proxy whose handler extends DefaultPropertiesInvocationHandler is accepted;
        // anything else throws IllegalArgumentException and leaves the map unchanged.
        if( defaultFont instanceof Proxy )
        {
            InvocationHandler handler = Proxy.getInvocationHandler( (Proxy)defaultFont );
            if( handler instanceof DefaultPropertiesInvocationHandler )
            {
                // The handler object itself is stored, replacing any earlier one for the type, so
                // later setter calls on the same proxy keep updating the store.
                elementDefaults.put( typeObject, (DefaultPropertiesInvocationHandler)handler );
            }
            else
            {
                throw new IllegalArgumentException( "Proxy needs a Handler, which is extends DefaultPropertiesInvocationHandler" );
            }
        }
        else
        {
            throw new IllegalArgumentException( "defaultFont must be instance of Proxy" );
        }
    }

    /**
     * A proxy for a value type
     */
    public Object getValueProxy( int valueType )
    {
        Integer typeObject = new Integer( valueType );
        if( valueDefaults.get( typeObject ) != null )
        {
            // As with element types, proxies share the registered handler's state, while an
            // unregistered value type gets an unregistered proxy loaded from preferences.
            return valueDefaults.get( typeObject ).createProxy();
        }
        return DefaultPropertiesUtil.createValueDefault( valueType );

    }

    /**
     * Store current values for a value type
     *
     * @param defaultField proxy for value type from {@link #getValueProxy(int)}
     */
    public void setValueProxy( int valueType, Object defaultField )
    {
        Integer typeObject = new Integer( valueType );
        if( defaultField instanceof Proxy )
        {
            InvocationHandler handler = Proxy.getInvocationHandler( (Proxy)defaultField );
            if( handler instanceof DefaultPropertiesInvocationHandler )
            {
                // Replaces any handler already kept for this value type with the proxy's own
                // handler.
                valueDefaults.put( typeObject, (DefaultPropertiesInvocationHandler)handler );
            }
            else
            {
                throw new IllegalArgumentException( "Proxy needs a Handler, which is extends DefaultPropertiesInvocationHandler" );
            }
        }
        else
        {
            throw new IllegalArgumentException( "defaultFont must be instance of Proxy" );
        }
    }

    /**
     * Returns the handler for a value type, creating and registering one from the stored
     * preferences when it is absent; the int is autoboxed for the map lookup.
     */
    private DefaultPropertiesInvocationHandler ensureValueHandler( int valueType )
    {
        DefaultPropertiesInvocationHandler handler = valueDefaults.get( valueType );
        if( handler == null )
        {
            setValueProxy( valueType, DefaultPropertiesUtil.createValueDefault( valueType ) );
            // Reads back what setValueProxy stored; createValueDefault returns a proxy over a
            // DefaultPropertiesInvocationHandler, so the put succeeds and this is not null.
            handler = valueDefaults.get( valueType );
        }
        return handler;
    }

    /**
     * Same as ensureValueHandler for element types; importFrom relies on it to accept types that
     * initDefaults did not create.
     */
    private DefaultPropertiesInvocationHandler ensureElementHandler( int type )
    {
        DefaultPropertiesInvocationHandler handler = elementDefaults.get( type );
        if( handler == null )
        {
            setElementProxy( type, DefaultPropertiesUtil.createElementDefault( type ) );
            handler = elementDefaults.get( type );
        }
        return handler;
    }

    /**
     * Export the default properties to zip archive at a given path
     *
     * @param targetZipFile  target File
     * @return null, if no exception occurred, the message otherwise
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_OUT", justification = "Only used on client side")
    public String exportTo( File targetZipFile )
    {
        FileOutputStream stream;
        try
        {
            // Opening the target overwrites an existing file; an exception here or later is
            // returned as its message rather than thrown.
            stream = new FileOutputStream( targetZipFile.toString() );
            ZipOutputStream zipOutStream = new ZipOutputStream( new BufferedOutputStream( stream ) );
            // The archive starts with a mimetype entry holding a fixed marker string; importFrom
            // skips this entry by its name.
            ZipEntry zipEntry = new ZipEntry( "mimetype" );
            zipOutStream.putNextEntry( zipEntry );
            byte[] mimeImport = "application/crystalclear".getBytes();
            zipOutStream.write( mimeImport, 0, mimeImport.length );

            for( Integer prefsRoom : elementDefaults.keySet() )
            {
                DefaultPropertiesInvocationHandler defaultFont = elementDefaults.get( prefsRoom );
                defaultFont.getProperties();
                // Entry names end in the type number, e.g. type 3 becomes default_element_type_3,
                // which importFrom parses back from the text after the last underscore.
                String name = "default_element_type_" + prefsRoom;
                writeEntry( zipOutStream, name, defaultFont.getProperties() );
            }
            for( Integer prefsRoom : valueDefaults.keySet() )
            {
                DefaultPropertiesInvocationHandler defaultFont = valueDefaults.get( prefsRoom );
                defaultFont.getProperties();
                String name = "default_value_type_" + prefsRoom;
                writeEntry( zipOutStream, name, defaultFont.getProperties() );
            }
            // Closing finishes the zip and writes its directory; the entries alone do not form a
            // readable archive.
            zipOutStream.close();
        }
        catch( Exception e )
        {
            return e.getMessage();
        }
        // Null tells the caller that the export succeeded.
        return null;
    }

    /**
     * Writes one named entry holding the Properties as XML; storeToXML leaves the stream open, so
     * further entries can still follow. An IOException here is swallowed, so exportTo still
     * returns null for that entry.
     */
    private static void writeEntry( ZipOutputStream zipOutStream, String entryName, Properties value )
    {
        ZipEntry zipEntry = new ZipEntry( entryName );
        try
        {
            zipOutStream.putNextEntry( zipEntry );
            value.storeToXML( zipOutStream, "" );
            zipOutStream.flush();
        }
        catch( IOException e )
        {
            //do nothing
        }
    }

    /**
     * loads the default properties from a zip archive, the current values will be replaced
     *
     * @param sourceZipFile File to read from
     */
    public void importFrom( File sourceZipFile )
    {
        InputStream entryStream;
        // Try-with-resources closes the archive on every path, including the failure path below.
        try( ZipFile zipFile = new ZipFile( sourceZipFile.toString() ) )
        {
            Enumeration< ? extends ZipEntry> entriesEnum = zipFile.entries();
            // Every handler is cleared first, so a type missing from the archive falls back to the
            // built-in element defaults instead of keeping its old values.
            reset();
            while( entriesEnum.hasMoreElements() )
            {
                ZipEntry zipEntry = (ZipEntry)entriesEnum.nextElement();
                // The marker entry is skipped without being checked; an entry whose name has
                // neither known prefix is read as XML and otherwise ignored.
                if( !zipEntry.getName().equals( "mimetype" ) )
                {
                    entryStream = zipFile.getInputStream( zipEntry );
                    if( entryStream != null )
                    {
                        Properties properties = new Properties();
                        properties.loadFromXML( entryStream );
                        String name = zipEntry.getName();
                        if( name.startsWith( "default_element_type_" ) )
                        {
                            // The type is the text after the last underscore, e.g.
                            // default_value_type_15 gives 15; a non-numeric suffix throws and ends
                            // the import.
                            Integer valueTypeObj =
                                Integer.valueOf( name.substring( name.lastIndexOf( "_" ) + 1 ) );
                            // setProperties replaces the handler's Properties and applies them to
                            // its backing element.
                            ensureElementHandler( valueTypeObj ).setProperties( properties );
                        }
                        else if( name.startsWith( "default_value_type_" ) )
                        {
                            Integer valueTypeObj =
                                Integer.valueOf( name.substring( name.lastIndexOf( "_" ) + 1 ) );
                            ensureValueHandler( valueTypeObj ).setProperties( properties );
                        }
                        entryStream.close();
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any failure, such as a file that is not a zip or an entry that is not valid XML,
            // only logs this message; entries handled before the failure stay applied after the
            // reset.
            String message = Messages.getMsg( "DesignerOptionsDialog.invalidImportFile" );
            DesignerMessages.logInfo( message );
        }
    }

    /**
     * Reset all values to the defaults
     */
    public void reset()
    {
        for( Integer prefsRoom : elementDefaults.keySet() )
        {
            // Each handler gets empty Properties and a new backing element; the user preferences
            // are untouched until commit.
            elementDefaults.get( prefsRoom ).reset();
        }
        for( Integer valueType : valueDefaults.keySet() )
        {
            valueDefaults.get( valueType ).reset();
        }
    }

    /**
     * Store all current values as the defaults
     */
    public void commit()
    {
        for( Integer elementType : elementDefaults.keySet() )
        {
            DefaultPropertiesInvocationHandler handler = elementDefaults.get( elementType );
            // Stores the handler's Properties as XML text in the user preferences under the
            // element-type key; the fresh proxy only serves to carry the handler.
            DefaultPropertiesUtil.saveElementDefault( elementType, handler.createProxy() );
        }
        for( Integer i : valueDefaults.keySet() )
        {
            DefaultPropertiesInvocationHandler handler = valueDefaults.get( i );
            // saveValueDefault accepts only a FieldDefaultPropertiesHandler, which every handler
            // created by DefaultPropertiesUtil is; for any other handler it only logs and stores
            // nothing.
            DefaultPropertiesUtil.saveValueDefault( i, handler.createProxy() );
        }
    }
}
