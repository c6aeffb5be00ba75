package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.search.command.SearchCondition;

import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Base for holders that store the search results in a container.
 *
 * @param <ID> the search result type class
 * @param <CONTAINER> storage container
 */
@InternalApi
public abstract class SearchResultHolderBase<ID, CONTAINER> extends SearchResultHolder<ID>
{

    CONTAINER container;

    CONTAINER pendingContainer;

    CONTAINER finalContainer;

    boolean inverted;

    SearchResultHolderBase()
    {
        // Before any commit, pending and committed results are the same container, so the first
        // search step writes straight into container.
        container = createContainer();
        pendingContainer = container;
        initial = true;
    }

    /**
     * @return container to store the search results
     */
    abstract CONTAINER createContainer();

    /**
     * Add the value into the container
     *
     * @param id index id
     * @param orWithExisting TRUE, all values are added into existing
     * @param lastField for this search
     * @param joinType for search process
     * @param lastSearchCondition for the last used search condition
     * @return the result of the addition
     */
    @Override
    public abstract boolean add( ID id, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition );

    /**
     * An IndexIdSet is expanded into single add calls; the result is true only if every add
     * returned true, and an empty set gives true.
     */
    @Override
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    boolean addValue( @Nonnull Object value, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition )
    {
        if( value instanceof IndexIdSet ) {
            boolean result = true;
            for( Iterator iterator = ((IndexIdSet)value).iterator(); iterator.hasNext(); ) {
                Object oneId = iterator.next();
                result &= add( (ID)oneId, orWithExisting, lastField, joinType, lastSearchCondition );
            }
            return result;
        } else {
            return add( (ID)value, orWithExisting, lastField, joinType, lastSearchCondition );
        }
    }

    @Override
    void addAll( @Nonnull Collection<ID> c )
    {
        for( ID id : c )
        {
            // Entries are always added with AND semantics and no field, join or condition
            // information.
            add( id, false, null, null, null );
        }
    }

    /**
     * @return a clone without the pending container
     */
    @Nonnull
    @SuppressWarnings( "unchecked" )
    SearchResultHolderBase<ID, CONTAINER> cloneHolder()
    {
        try
        {
            // Object.clone makes a shallow copy: container, finalContainer and the limit box stay
            // shared with the source.
            SearchResultHolderBase<ID, CONTAINER> clone = (SearchResultHolderBase<ID, CONTAINER>)clone();
            // The copy starts without pending results, so it needs ensureContainers before it can
            // take new values.
            clone.pendingContainer = null; // do not clone pending results
            return clone;
        } catch( CloneNotSupportedException e )
        {
            throw (RuntimeException)ErrorCode.throwAny( e );
        }
    }

    @Override
    abstract void mergeFrom( @Nonnull SearchResultHolder<ID> holder );

    @Override
    abstract void excludeFrom( @Nonnull SearchResultHolder<ID> holder );

    @Override
    void setInverted( boolean inverted )
    {
        this.inverted = inverted;
    }

    @Override
    void ensureContainers()
    {
        // Only creates a fresh container when none is pending, so repeated calls keep what was
        // already added.
        if( pendingContainer == null )
        {
            pendingContainer = createContainer();
        }
    }

    @Override
    void commit()
    {
        // Without pending values the committed container and the initial flag stay as they were.
        if( pendingContainer != null )
        {
            container = pendingContainer;
            pendingContainer = null;
            initial = false;
        }
    }

    @Override
    abstract boolean isUnsorted();

    @Override
    void finish() throws IllegalStateException
    {
        // finish may run only once per holder; a second call throws.
        if( finalContainer != null )
        {
            throw new IllegalStateException();
        }
        commit();
        finalContainer = container;
        // A limit of zero causes the final container to be loaded.
        if( getResultLimit() == 0 )
        {
            loadContainer( finalContainer );
        }
    }

    /**
     * Load or import the data from the container.
     *
     * @param container to import this data
     */
    abstract void loadContainer( @Nonnull CONTAINER container );

    @Override
    @Nonnull
    SearchResultHolder copy()
    {
        return cloneHolder();
    }

}
