/*
 * Wraps an int reference number as an id whose equality and hash code use only that number; a
 * released flag rides along that package code can set and query, and it takes no part in equality.
 */
package com.inet.graphics.buffered;

import com.inet.annotations.InternalApi;

/**
 * A unique id that refers to a graphics object.
 */
@InternalApi
public final class GraphicsObjectID
{

    private final int refId;

    /**
     * Transient, so it is not serialized and reads false again after deserialization.
     */
    private transient boolean released;

    GraphicsObjectID( int id )
    {
        refId = id;
    }

    @Override
    public int hashCode()
    {
        return refId;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof GraphicsObjectID )
        {
            return refId == ((GraphicsObjectID)obj).refId;
        }
        return false;
    }

    /**
     * @see java.lang.Number#intValue()
     * @return int
     */
    public int intValue()
    {
        return refId;
    }

    void markReleased()
    {
        released = true;
    }

    boolean isReleased()
    {
        return released;
    }

    @Override
    public String toString()
    {
        return "Ref#" + refId;
    }

}
