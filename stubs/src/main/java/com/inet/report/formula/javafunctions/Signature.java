// Stand-in for the report engine's Java functions for formulas: keeps the method providers set for reports.
package com.inet.report.formula.javafunctions;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * The signature of a Java method that formulas can call.
 */
public class Signature
{
    private final Method method;

    /**
     * Creates the signature of a method.
     * @param method the method
     */
    public Signature( Method method )
    {
        this.method = method;
    }

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return method.getName();
    }

    /**
     * Returns the names of the parameter types; null for a constant, a method without parameters.
     * @return the type names or null
     */
    public String[] getParameterTypes()
    {
        Class<?>[] classes = getParameterClasses();
        if( classes == null )
        {
            return null;
        }
        String[] names = new String[classes.length];
        for( int i = 0; i < classes.length; i++ )
        {
            names[i] = classes[i].getName();
        }
        return names;
    }

    /**
     * Returns the parameter classes; null for a constant, a method without parameters.
     * @return the classes or null
     */
    public Class<?>[] getParameterClasses()
    {
        return method.getParameterCount() == 0 ? null : method.getParameterTypes();
    }

    /**
     * Returns the return class.
     * @return the class
     */
    public Class<?> getReturnClass()
    {
        return method.getReturnType();
    }

    /**
     * Returns whether the method is deprecated.
     * @return true if deprecated
     */
    public boolean isDeprecated()
    {
        return method.isAnnotationPresent( Deprecated.class );
    }

    /**
     * Returns the URL of the help page.
     * @return the URL, null as no help is known for user methods
     */
    public URL getHelpUrl()
    {
        return null;
    }
}
