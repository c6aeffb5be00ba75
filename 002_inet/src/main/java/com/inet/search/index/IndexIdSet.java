package com.inet.search.index;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import com.inet.annotations.InternalApi;
import com.inet.search.index.dataseries.IteratorSortedDataSeries;
import com.inet.search.index.dataseries.SortedDataSeries;

/**
 * The ids of one token of an index, sorted. Ids that are not comparable sort by their text.
 */
@InternalApi
public class IndexIdSet implements IdSet, Iterable<Object>, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The comparator is cast to Serializable so that the TreeSet can be serialized with it; a
     * plain method reference would fail on write.
     */
    private final TreeSet<Object> ids = new TreeSet<>( (Comparator<Object> & Serializable)IndexIdSet::compareIds );

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static int compareIds( Object id1, Object id2 )
    {
        // Objects of the same comparable class use their natural order. Other pairs compare by
        // text, so Integer 10 sorts before String "9". A null id throws.
        if( id1 instanceof Comparable && id1.getClass() == id2.getClass() )
        {
            return ( (Comparable)id1 ).compareTo( id2 );
        }
        // Ids that compare as 0 are one id in the set, even if they are different objects.
        return id1.toString().compareTo( id2.toString() );
    }

    @Override
    public boolean add( Object id )
    {
        return ids.add( id );
    }

    @Override
    public boolean remove( Object id )
    {
        return ids.remove( id );
    }

    @Override
    public boolean contains( Object id )
    {
        return ids.contains( id );
    }

    @Override
    public int size()
    {
        return ids.size();
    }

    @Override
    public Iterator<Object> iterator()
    {
        return ids.iterator();
    }

    @Override
    public SortedDataSeries<Object> createReverseSeries()
    {
        return new IteratorSortedDataSeries<>( ids.descendingIterator() );
    }

    /**
     * Returns the ids as a series in descending order, as the series of the search holders need.
     *
     * @return the series
     */
    @SuppressWarnings( { "rawtypes" } )
    SortedDataSeries toDataSeries()
    {
        return createReverseSeries();
    }
}
