// Stand-in for the ad hoc reporting server's key of a preset of a data view (for example the table
// columns or the chart category): names the preset and its value type. Keys are compared by identity.
package com.inet.report.adhoc.server.api.renderer;

/**
 * The key of a preset of a data view.
 *
 * @param <T> the type of the preset's value
 */
public final class RendererPropertyKey<T>
{
    private final String   name;

    private final Class<T> type;

    /**
     * Creates a key.
     *
     * @param name the name
     * @param type the value type
     */
    public RendererPropertyKey( String name, Class<T> type )
    {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns the value type.
     *
     * @return the type
     */
    public Class<T> getType()
    {
        return type;
    }

    /**
     * Casts a value to the value type of this key.
     *
     * @param value the value
     * @return the value
     * @throws ClassCastException if the value has another type
     */
    public T cast( Object value )
    {
        return type.cast( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return name;
    }
}
