/*
 * Stand-in for the report engine's driver finder: lists the JDBC drivers that can be loaded (the
 * registered drivers and those that a ClassFinder found on the class path) and the drivers that
 * the saved data source configurations name.
 */
package com.inet.report.config.datasource;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import com.inet.report.util.ClassFinder;

/**
 * Lists the JDBC drivers that are available.
 */
public class DriverFinder
{
    /**
     * Returns the driver finder.
     * @param locale the locale of the texts
     * @return the finder
     */
    public static DriverFinder getInstance( Locale locale )
    {
        return new DriverFinder();
    }

    /**
     * Adds a row { name, class name, vendor, version } for every driver class that can be loaded,
     * with the class name as name, and maps the driver class of every saved configuration to the
     * configuration's name.
     * @param rows the list to add the rows to
     * @param configuredDrivers the map to fill with the drivers of the configurations
     */
    public void loadAllDrivers( List<Object[]> rows, Map<String, String> configuredDrivers )
    {
        Set<String> classNames = new TreeSet<>( ClassFinder.getFoundClasses() );
        for( Driver driver : ServiceLoader.load( Driver.class ) )
        {
            classNames.add( driver.getClass().getName() );
        }
        Enumeration<Driver> registered = DriverManager.getDrivers();
        for( Driver driver : Collections.list( registered ) )
        {
            classNames.add( driver.getClass().getName() );
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for( String className : classNames )
        {
            try
            {
                Class<?> cls = Class.forName( className, false, loader != null ? loader : DriverFinder.class.getClassLoader() );
                Driver driver = (Driver)cls.getDeclaredConstructor().newInstance();
                Package pkg = cls.getPackage();
                String vendor = pkg == null || pkg.getImplementationVendor() == null ? "" : pkg.getImplementationVendor();
                rows.add( new Object[] { className, className, vendor, driver.getMajorVersion() + "." + driver.getMinorVersion() } );
            }
            catch( Exception | LinkageError e )
            {
                // a class that can not be loaded is not listed
            }
        }
        for( int scope : new int[] { 1, 2, 4 } )
        {
            for( DataSourceConfiguration config : DataSourceConfigurationManager.getDataSourceConfigurations( scope ) )
            {
                String driver = config.getDriverClassname();
                if( !driver.isEmpty() )
                {
                    configuredDrivers.put( driver, config.getConfigurationName() );
                }
            }
        }
    }
}
