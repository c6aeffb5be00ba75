// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The style (type) of a chart plot; each style gives its default plot. The styles are the constants of their classes;
 * a style is saved by the name of its constant and read back as that constant.
 */
public abstract class ChartStyle implements Serializable
{
    /**
     * Returns a new plot of this style with default settings.
     * @return the plot
     */
    public abstract AbstractPlot getDefaultPlot();

    /**
     * Saves this style as the name of its constant.
     * @return the name of the constant
     * @throws ObjectStreamException if this style is no constant of its class
     */
    protected Object writeReplace() throws ObjectStreamException
    {
        for( java.lang.reflect.Field field : getClass().getFields() )
        {
            try
            {
                if( field.get( null ) == this )
                {
                    return new Constant( getClass(), field.getName() );
                }
            }
            catch( IllegalAccessException | NullPointerException e )
            {
                // no constant of this class
            }
        }
        throw new java.io.InvalidObjectException( "The chart style is no constant of " + getClass().getName() + "." );
    }

    /**
     * The name of a style constant as it is saved.
     */
    private static class Constant implements Serializable
    {
        private final Class<?> type;

        private final String name;

        private Constant( Class<?> type, String name )
        {
            this.type = type;
            this.name = name;
        }

        private Object readResolve() throws ObjectStreamException
        {
            try
            {
                return type.getField( name ).get( null );
            }
            catch( ReflectiveOperationException e )
            {
                throw new java.io.InvalidObjectException( "There is no chart style " + type.getName() + "." + name + "." );
            }
        }
    }
}
