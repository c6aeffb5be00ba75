package com.inet.designer.defaultproperties;

import com.inet.classloader.LoaderUtils;
import com.inet.logging.LogManager;
import com.inet.report.Element;
import com.inet.report.util.FormatFactory2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

/**
 * Helper class for handling default properties.
 */
public abstract class DefaultPropertiesInvocationHandler implements InvocationHandler
{
    private Properties properties = new Properties();

    /**
     * The public interfaces that will be implemented by the proxy
     *
     * @return the interfaces of the proxy
     */
    protected abstract Class[] getInterfaces();

    /**
     * Returns an Element that is used for getting all the original default values if needed.
     *
     * @return the element, or null if none is available
     */
    protected abstract Element getElement();

    /**
     * Called on reset, it creates a new Element or reinit the current one.
     */
    protected abstract void initElement();

    @Override
    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
    {
        try
        {
            // Accessor names are split by prefix, so "setFontSize" and "getFontSize" both map to
            // the key "FontSize".
            String n = method.getName();
            String name = n.substring( 3 );
            if( n.startsWith( "set" ) )
            {
                // A setter is recorded first and then mirrored onto the backing element, so
                // getters without a stored value still reflect the latest setting.
                storeProperty( name, args );
                // store the properties into current element to provide property perspective.
                invokeOnElement( method, args );
                return null;
            }
            // A stored value wins; otherwise the value comes from the backing element, which gives
            // the built-in default.
            if( n.startsWith( "get" ) || n.startsWith( "is" ) )
            {
                if( n.startsWith( "is" ) )
                {
                    name = n.substring( 2 );
                }
                Object value = readStoredValue( name );
                if( value != null )
                {
                    return value;
                }
                return invokeOnElement( method, args );
            }
        }
        catch( Exception e )
        {
            //intentionally do nothing
        }
        return null;
    }

    private Object invokeOnElement( Method method, Object[] args )
    {
        Element element = getElement();
        if( element != null )
        {
            try
            {
                return method.invoke( element, args );
            }
            catch( Exception e )
            {
                //do nothing
            }
        }
        return null;
    }

    private void storeProperty( String name, Object[] args )
    {
        Properties props = getProperties();
        // Only single-argument setters are recorded; other setter calls still reach the element.
        if( args.length == 1 )
        {
            Object object = args[0];
            if( object != null )
            {
                props.setProperty( name, object.toString() );
                props.setProperty( name + "_Class", object.getClass().getName() );
            }
            else
            {   // remember that this is not a default value
                // A null argument is marked with the class "null", so readStoredValue returns null
                // for it and the getter falls back to the element.
                props.setProperty( name + "_Class", "null" );
            }
        }
    }

    private Object readStoredValue( String name )
    {
        String clazz = properties.getProperty( name + "_Class" );
        if( clazz != null && !clazz.equals( "null" ) )
        {
            String value = properties.getProperty( name );
            if( value != null )
            {
                try
                {
                    // Strings are returned as they are; other types are rebuilt through their
                    // static valueOf(String), so only types that have one round-trip.
                    if( clazz.equals( String.class.getName() ) )
                    {
                        return value;
                    }

                    return LoaderUtils.classForName( clazz, this ).getMethod( "valueOf", String.class ).invoke( null, value );
                }
                catch( Exception e )
                {
                    LogManager.getApplicationLogger().error( e );
                }
            }
        }
        return null;
    }

    /**
     * @return a new proxy backed by this handler
     */
    public Object createProxy()
    {
        return Proxy.newProxyInstance( getClass().getClassLoader(), getInterfaces(), this );
    }

    /**
     * @return the properties
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties( Properties properties )
    {
        this.properties = properties;
        // The loaded values are copied into the backing element at once, so getters for values
        // that were not stored reflect the element after loading.
        FormatFactory2.applyPropertiesToElement( createProxy(), getElement() );
    }

    /**
     * set all property values to default
     */
    public void reset()
    {
        // The new empty Properties is created before initElement, so the fresh element shows the
        // built-in defaults only.
        properties = new Properties();
        initElement();
    }
}
