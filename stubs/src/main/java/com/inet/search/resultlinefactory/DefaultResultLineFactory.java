// Stand-in for the search library's default factory of the lines that describe a search hit: one
// line with the value of the field chosen for the second line.
package com.inet.search.resultlinefactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResultEntry;

/**
 * The default factory of the description lines of search hits.
 */
public class DefaultResultLineFactory implements ResultLineFactory
{
    /**
     * Creates one line with the cached value of the field for the second line, if the hit has one.
     *
     * @param entry the hit
     * @return the lines, empty if there is no such value
     */
    @Override
    public List<String> createResultLines( SearchResultEntry<?> entry )
    {
        List<String> lines = new ArrayList<>();
        String key = entry.getFieldKeyForSecondResultLine();
        Map<String, Object> values = entry.getCacheEntry();
        if( key != null && values != null && values.get( key ) != null )
        {
            lines.add( values.get( key ).toString() );
        }
        return lines;
    }
}
