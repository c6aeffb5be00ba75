package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.report.Element;

import java.util.HashMap;

/**
 * Holds the state passed to applyLabelProperties; setters store the given map and arrays as they
 * are, without copying them.
 */
public class RenderContext {
    private HashMap<String, Element> elements;
    private String name;
    private String[] columnNames;
    private int[] indexes;
    /**
     * Values are kept alongside columnNames and indexes, and nothing in this class checks that
     * their sizes agree.
     */
    private Object[][] values;
    private ValueAccessor format;

    /**
     * @param elements the elements to set
     */
    public void setElements( HashMap<String, Element> elements ) {
        this.elements = elements;
    }

    /**
     * @return the elements
     */
    public HashMap<String, Element> getElements() {
        return elements;
    }

    /**
     * @param name the name to set
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param columnNames the columnNames to set
     */
    public void setColumnNames( String[] columnNames ) {
        this.columnNames = columnNames;
    }

    /**
     * @return the columnNames
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * @param indexes the indexes to set
     */
    public void setIndexes( int[] indexes ) {
        this.indexes = indexes;
    }

    /**
     * @return the indexes
     */
    public int[] getIndexes() {
        return indexes;
    }

    /**
     * @param values the values to set
     */
    public void setValues( Object[][] values ) {
        this.values = values;
    }

    /**
     * @return the values
     */
    public Object[][] getValues() {
        return values;
    }

    /**
     * @return the format
     */
    public ValueAccessor getFormat() {
        return format;
    }

    /**
     * @param format the format to set
     */
    public void setFormat( ValueAccessor format ) {
        this.format = format;
    }

}
