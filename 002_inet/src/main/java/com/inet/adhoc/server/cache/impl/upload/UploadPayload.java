/*
 * Serializable holder for an uploaded file. It carries the raw bytes together with column
 * definitions, a two-dimensional value array, a data view, a separator character, an encoding name
 * and the file name. Every field is filled through setters after the no-arg constructor.
 */
package com.inet.adhoc.server.cache.impl.upload;

import com.inet.adhoc.base.model.DataColumn;
import com.inet.adhoc.base.model.DataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of an uploaded file.
 */
public class UploadPayload implements Serializable{


    private byte[] bytes;
    private DataView format;
    private DataColumn[] columns;
    private Object[][] values;
    private char separator;
    private String encoding;
    private String name;

    public UploadPayload() {
    }

    public DataColumn[] getColumns() {
        return columns;
    }

    public void setColumns(DataColumn[] columns) {
        this.columns = columns;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public DataView getFormat() {
        return format;
    }

    public void setFormat(DataView format) {
        this.format = format;
    }

    public Object[][] getValues() {
        return values;
    }

    public void setValues(Object[][] values) {
        this.values = values;
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * Returns the name of the uploaded file.
     * @return the file name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getColumnNames() {
        // Returns null, not an empty array, when no columns are set; otherwise it returns one name
        // per column in the same order.
        String[] columnNames = null;
        if( columns != null )
        {
            List<String> colNames = new ArrayList<>();
            for( DataColumn col : columns )
            {
                colNames.add( col.getName() );
            }
            columnNames = colNames.toArray( new String[colNames.size()] );
        }
        return columnNames;
    }

    public int[] getColumnTypes() {
        // Follows the same null rule as getColumnNames. Types are copied into a new array in
        // column order, so position i matches name i.
        int[] columnTypes = null;
        if( columns != null )
        {
            columnTypes = new int[columns.length];
            for( int i = 0; i < columns.length; i++ )
            {
                columnTypes[i] = columns[i].getType();
            }
        }
        return columnTypes;
    }
}
