/*
 * Stand-in for the report engine's property copier: copies the properties of one report element
 * to another by calling the setter of the target for each getter of the source.
 */
package com.inet.report.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Copies format properties between report elements.
 */
public class FormatFactory2
{
    /**
     * Copies all properties of the source to the target, except those in {@link FormatFactory#EXCLUDED_GETTER}.
     * @param source the element to copy from
     * @param target the element to copy to
     */
    public static void applyPropertiesToElement( Object source, Object target )
    {
        applyPropertiesToElement( source, target, FormatFactory.EXCLUDED_GETTER );
    }

    /**
     * Copies all properties of the source to the target, except those of the given getters.
     * @param source the element to copy from
     * @param target the element to copy to
     * @param excludedGetters the names of the getters whose properties are not copied
     */
    public static void applyPropertiesToElement( Object source, Object target, Collection<String> excludedGetters )
    {
        copy( source, target, source.getClass().getMethods(), excludedGetters );
    }

    /**
     * Copies the properties of one properties interface from the source to the target.
     * @param source the element to copy from
     * @param target the element to copy to
     * @param properties the interface whose getters name the properties
     * @param ignoredGetters the names of the getters whose properties are not copied, may be null
     */
    public static void applyPropertiesToElement( Object source, Object target, Class<?> properties, Collection<String> ignoredGetters )
    {
        copy( source, target, properties.getMethods(), ignoredGetters );
    }

    private static void copy( Object source, Object target, Method[] getters, Collection<String> excluded )
    {
        Set<String> done = new HashSet<>();
        for( Method getter : getters )
        {
            String name = getter.getName();
            String property;
            if( name.startsWith( "get" ) && name.length() > 3 )
            {
                property = name.substring( 3 );
            }
            else if( name.startsWith( "is" ) && name.length() > 2 && getter.getReturnType() == boolean.class )
            {
                property = name.substring( 2 );
            }
            else
            {
                continue;
            }
            if( getter.getParameterCount() != 0 || Modifier.isStatic( getter.getModifiers() ) || (excluded != null && excluded.contains( name ))
                || !done.add( property ) )
            {
                continue;
            }
            try
            {
                Method setter = target.getClass().getMethod( "set" + property, getter.getReturnType() );
                setter.invoke( target, getter.invoke( source ) );
            }
            catch( ReflectiveOperationException | IllegalArgumentException e )
            {
                // a property without a setter on the target, or one the target refuses, is not copied
            }
        }
    }
}
