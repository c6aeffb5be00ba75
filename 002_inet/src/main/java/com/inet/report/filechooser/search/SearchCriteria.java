package com.inet.report.filechooser.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Container for search query parameters.
 */
public class SearchCriteria
{

    /**
     * Children are joined with " && " in the order they were added. Each child adds its own
     * parenthesised params.
     */
    private List<SearchCriteria> children = new ArrayList<SearchCriteria>();

    /**
     * Insertion order decides the order of terms in the query. Adding an existing field replaces
     * its value.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();

    private String expression;

    /**
     * Add another search criteria as child.
     * 
     * @param child the search criteria to add.
     */
    public void addChild( SearchCriteria child )
    {
        children.add( child );
    }

    /**
     * Remove a child from the search criteria.
     * 
     * @param child the child to remove.
     */
    public void removeChild( SearchCriteria child )
    {
        children.remove( child );
    }

    /**
     * @return the child search criteria.
     */
    public List<SearchCriteria> getChildren()
    {
        return children;
    }

    /**
     * Add a query param to this search criteria.
     * 
     * @param field the field of the search.
     * @param value the value of the search.
     */
    public void addParam( String field, String value )
    {
        params.put( field, value );
    }

    /**
     * @return build a search query from this query and all its children.
     */
    public String buildQuery()
    {
        StringBuffer buffer = new StringBuffer();

        if( params.size() > 0 )
        {
            Entry<String, String> entry;
            for( Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); )
            {
                entry = it.next();
                if( buffer.length() == 0 )
                {
                    buffer.append( "(" );
                }
                else
                {
                    buffer.append( " || " );
                }
                buffer.append( entry.getKey() ).append( ":" );
                buffer.append( entry.getValue() );
            }

            if( buffer.length() > 0 )
            {
                buffer.append( ")" );
            }
        }

        if( children.size() > 0 )
        {
            for( SearchCriteria criteria : children )
            {
                String query = criteria.buildQuery();
                // Children that produce an empty query are skipped, so no dangling " && " appears.
                if( query.length() > 0 )
                {
                    if( buffer.length() > 0 )
                    {
                        buffer.append( " && " );
                    }
                    buffer.append( query );
                }
            }
        }

        // The expression is used only when neither params nor children added any text.
        if( buffer.length() == 0 )
        {
            buffer.append( getExpression() );
        }
        return buffer.toString();
    }

    /**
     * Set the query expression of this search criteria.
     * 
     * @param expression the expression.
     */
    public void setExpression( String expression )
    {
        this.expression = expression;
    }

    /**
     * @return the expression of this search criteria.
     */
    public String getExpression()
    {
        return expression;
    }
}
