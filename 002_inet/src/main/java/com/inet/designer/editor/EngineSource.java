package com.inet.designer.editor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a value together with a unique id.
 */
@SuppressWarnings("javadoc")
public class EngineSource<E>
{
    /**
     * One counter is shared by every EngineSource, whatever its type argument, so ids are unique
     * across all of them until the int wraps.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    private E value;

    private final int id;

    /**
     * @param value the initial value
     */
    public EngineSource( E value )
    {
        this.value = value;
        // The id is fixed here. setValue never changes it.
        id = nextId.getAndIncrement();
    }

    /**
     * @return Returns the value.
     */
    public E getValue()
    {
        return value;
    }

    /**
     * @param value The value to set.
     */
    /**
     * Returns the referenced value, the same as {@link #getValue()}; used for references to an engine.
     * 
     * @return the value
     */
    public E getEngine()
    {
        return value;
    }

    public void setValue( E value )
    {
        this.value = value;
    }

    /**
     * @return Returns the id.
     */
    public int getId()
    {
        return id;
    }

}
