package com.inet.report.filechooser.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Represents a search filter. It contains a set of parameters that represent a boolean expression.
 * Nested {@link SearchQuery} instances will be combined by AND. 
 */
public class SearchQuery {

    /**
     * Children are combined with the parameters and with each other by AND.
     */
    private List<SearchQuery> children = new ArrayList<SearchQuery>();

    /**
     * Insertion order fixes the order of parameters in the query string. Re-adding a key replaces
     * its value but keeps its place.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();

    private String name;

    /**
     * Add a child. Adding a child to a query will combine both queries using a logical AND. Each query itself can
     * contain of a set of parameters and its own set of nested queries.
     * @param child the child.
     */
    public void addChild(SearchQuery child) {
        children.add(child);
    }

    /**
     * Remove a child, see {@link #addChild(SearchQuery)}.
     * @param child the child.
     */
    public void removeChild(SearchQuery child) {
        // SearchQuery does not override equals, so only the same instance is removed.
        children.remove(child);
    }

    /**
     * Get the child queries, see {@link #addChild(SearchQuery)}.
     * @return the list of child queries.
     */
    public List<SearchQuery> getChildren() {
        // This returns the live list. Callers that remove children while walking it must iterate a
        // copy.
        return children;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Add search parameters. Parameters get combined using a logical OR; adding a key again replaces its value. 
     * @param key name.
     * @param value value.
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Generate a string representation of the search. Parameters will be enclosed in an
     * opening and closing parenthesis and AND parameters will be combined with a double
     * ampersand.
     * @return query string.
     */
    public String toQueryString() {
        // Parameters {NAME:x, PATH:/a/} and one child with TYPE:rpt give "(NAME:x || PATH:/a/) &&
        // (TYPE:rpt)". An empty query gives "".
        StringBuffer buf = new StringBuffer();
        if (params.size() > 0) {
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> param = it.next();
                if (buf.length() == 0) {
                    buf.append("("); //$NON-NLS-1$
                } else {
                    buf.append(" || "); //$NON-NLS-1$
                }
                buf.append(param.getKey()).append(":"); //$NON-NLS-1$
                buf.append(param.getValue());
            }
            if(buf.length() > 0){
                buf.append(")"); //$NON-NLS-1$
            }
        }

        if (children.size() > 0) {
            Iterator<SearchQuery> it = children.iterator();
            while(it.hasNext()){
                SearchQuery child = it.next();
                String childString = child.toQueryString();
                // Children with an empty string are skipped, so no dangling " && " appears.
                if(childString.length() > 0){
                    if(buf.length() > 0){
                        buf.append(" && "); //$NON-NLS-1$
                    }
                    buf.append(childString);
                }
            }
        }

        return buf.toString();
    }

    /**
     * Optional name for a query. This is only used for display purposes.
     * @param name name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return the query name.
     * @return name.
     */
    public String getName() {
        return name;
    }
}
