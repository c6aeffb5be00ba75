/*
 * Stand-in for the report engine's Java bean element: keeps the class of the bean and the values and formulas of
 * its properties; shows the bean component in the designer.
 */
package com.inet.report;

import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;

/**
 * An element that shows a Java bean.
 */
public class JavaBean extends Element
{
    private final String beanClassName;

    /**
     * Creates the element.
     * @param beanClassName the class of the bean
     */
    JavaBean( String beanClassName )
    {
        super( 68 );
        this.beanClassName = beanClassName;
    }

    /**
     * Checks that a class is a Java bean that is a component.
     * @param className the class name
     * @throws ReportException if the class can not be loaded or is no component
     */
    public static void checkBean( String className ) throws ReportException
    {
        try
        {
            Class<?> beanClass = Class.forName( className );
            if( !Component.class.isAssignableFrom( beanClass ) )
            {
                throw new ReportException( className + " is no component.", 0 );
            }
            beanClass.getConstructor();
        }
        catch( ClassNotFoundException | NoSuchMethodException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Returns the class name of the bean.
     * @return the class name
     */
    public String getBeanClassName()
    {
        return beanClassName;
    }

    /**
     * Creates the bean, laid out at the size of the element (15 twips a pixel).
     * @return the bean component or null if it can not be created
     */
    public Component getBeanComponent()
    {
        try
        {
            Component bean = (Component)Class.forName( beanClassName ).getConstructor().newInstance();
            bean.setSize( getWidth() / 15, getHeight() / 15 );
            bean.validate();
            return bean;
        }
        catch( ReflectiveOperationException | ClassCastException e )
        {
            BaseUtils.debug( e );
            return null;
        }
    }

    /**
     * Returns the properties of the bean that can be read and written.
     * @return the property descriptors
     * @throws ReportException if the bean class can not be introspected
     */
    public PropertyDescriptor[] getBeanPropertyDescriptorsForGUI() throws ReportException
    {
        try
        {
            return Arrays.stream( Introspector.getBeanInfo( Class.forName( beanClassName ) ).getPropertyDescriptors() )
                            .filter( d -> d.getReadMethod() != null && d.getWriteMethod() != null && !d.isHidden() )
                            .toArray( PropertyDescriptor[]::new );
        }
        catch( ClassNotFoundException | IntrospectionException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Returns the value of a property of a new bean.
     * @param name the property name
     * @return the value or null
     * @throws ReportException if the bean class can not be introspected
     */
    public Object getBeanPropertyValue( String name ) throws ReportException
    {
        Component bean = getBeanComponent();
        for( PropertyDescriptor descriptor : getBeanPropertyDescriptorsForGUI() )
        {
            if( bean != null && descriptor.getName().equals( name ) )
            {
                try
                {
                    return descriptor.getReadMethod().invoke( bean );
                }
                catch( ReflectiveOperationException e )
                {
                    throw ReportExceptionFactory.createReportExceptionWithCause( e );
                }
            }
        }
        return null;
    }

    /**
     * Returns the formula set for a property of the bean.
     * @param name the property name
     * @return the formula or null
     */
    public FormulaField getBeanPropertyFormula( String name )
    {
        return formula( name );
    }
}
