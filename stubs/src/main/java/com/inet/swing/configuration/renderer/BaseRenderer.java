/*
 * Stand-in for the Swing library's base of configuration renderers: a panel that keeps the name, the data factory
 * and the value of the property that it renders.
 */
package com.inet.swing.configuration.renderer;

import javax.swing.JPanel;

import com.inet.swing.configuration.util.DataFactory;

/**
 * A panel that renders one configuration property.
 * @param <T> the type of the value
 */
public abstract class BaseRenderer<T> extends JPanel implements Renderer
{
    private final DataFactory dataFactory;

    private final Property<T> property = new Property<T>();

    /**
     * Creates the renderer.
     * @param name the name of the property
     * @param dataFactory the source of the configuration data
     */
    public BaseRenderer( String name, DataFactory dataFactory )
    {
        setName( name );
        this.dataFactory = dataFactory;
    }

    /**
     * Returns the source of the configuration data.
     * @return the data factory
     */
    public DataFactory getDataFactory()
    {
        return dataFactory;
    }

    /**
     * Returns the rendered property.
     * @return the property
     */
    public Property<T> getProperty()
    {
        return property;
    }

    /**
     * {@inheritDoc} The default does nothing.
     */
    @Override
    public void focusInput()
    {
    }

    /**
     * The value of a rendered property.
     * @param <T> the type of the value
     */
    public static class Property<T>
    {
        private T value;

        /**
         * Returns the value.
         * @return the value
         */
        public T getValue()
        {
            return value;
        }

        /**
         * Sets the value.
         * @param value the value
         */
        public void setValue( T value )
        {
            this.value = value;
        }
    }
}
