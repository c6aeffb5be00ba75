package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * CSV data that the user uploads as the data of a report: the raw bytes, how they are read (encoding, delimiter,
 * headers) and the columns found in them.
 */
public class CsvDataModel extends ModelElement {

    /**
     * All fields may be null, or '\0' for the delimiter, until they are set or read from XML.
     */
    private String name;

    private byte[] data;

    private String encoding;

    private char delimiter;

    private String[] headers;

    private List<DataColumn> columns;

    /**
     * @return the name of the data, for example the file name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the data, for example the file name
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the raw CSV bytes, or null if the server holds them already
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @param data the raw CSV bytes, can be null
     */
    public void setData( byte[] data ) {
        this.data = data;
    }

    /**
     * @return the encoding of the bytes, or null
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding the encoding of the bytes
     */
    public void setEncoding( String encoding ) {
        this.encoding = encoding;
    }

    /**
     * @return the delimiter of the values, '\0' if unknown
     */
    public char getDelimiter() {
        return delimiter;
    }

    /**
     * @param delimiter the delimiter of the values
     */
    public void setDelimiter( char delimiter ) {
        this.delimiter = delimiter;
    }

    /**
     * @return the header names of the data, or null
     */
    public String[] getHeaders() {
        return headers;
    }

    /**
     * @return the columns, or null if not known yet
     */
    public List<DataColumn> getColumns() {
        return columns;
    }

    /**
     * @param columns the columns
     */
    public void setColumns( List<DataColumn> columns ) {
        // Copies the list so later changes to the caller's list do not reach this model. The
        // DataColumn objects themselves are shared.
        this.columns = columns == null ? null : new ArrayList<DataColumn>( columns );
    }

    /**
     * Sets the columns from the result of a parser.
     *
     * @param names the names of the columns
     * @param types the value types of the columns
     * @param dateFormats the formats of date columns, can be null
     * @param headers the header names of the data, can be null
     */
    public void setColumns( String[] names, int[] types, String[] dateFormats, String[] headers ) {
        // types, and dateFormats when it is not null, need at least names.length entries, or an
        // ArrayIndexOutOfBoundsException is thrown. The headers array is kept as given, not
        // copied.
        columns = new ArrayList<DataColumn>( names.length );
        for( int i = 0; i < names.length; i++ ) {
            DataColumn column = new DataColumn();
            column.setName( names[i] );
            column.setType( types[i] );
            column.setDateFormat( dateFormats == null ? null : dateFormats[i] );
            columns.add( column );
        }
        this.headers = headers;
    }

    @Override
    public Element toXml( Document document, Locale locale ) {
        Element element = document.createElement( ElementName.csvData.name() );
        if( name != null ) {
            AttributeName.setAttributeValue( element, AttributeName.name, name );
        }
        if( encoding != null ) {
            AttributeName.setAttributeValue( element, AttributeName.encoding, encoding );
        }
        // Always written as the numeric char code, for example ';' becomes "59" and '\0' becomes
        // "0". fromXml parses it with Integer.parseInt, so the attribute must be present.
        AttributeName.setAttributeValue( element, AttributeName.delimiter, String.valueOf( (int)delimiter ) );
        if( data != null ) {
            Element dataElement = document.createElement( ElementName.ByteArrayValue.name() );
            // Bytes are stored as hex text, and fromXml reads them back with XmlUtil.fromHex.
            dataElement.setTextContent( XmlUtil.toHex( data ) );
            element.appendChild( dataElement );
        }
        if( headers != null ) {
            // Each header is a separate String child directly under the element, in order. fromXml
            // collects every such child back into the array.
            for( String header : headers ) {
                Element headerElement = document.createElement( ElementName.String.name() );
                headerElement.setTextContent( header );
                element.appendChild( headerElement );
            }
        }
        if( columns != null ) {
            Element columnsElement = document.createElement( ElementName.Columns.name() );
            for( DataColumn column : columns ) {
                Element columnElement = document.createElement( ElementName.Value.name() );
                if( column.getName() != null ) {
                    AttributeName.setAttributeValue( columnElement, AttributeName.name, column.getName() );
                }
                // The type is always written because fromXml parses it with Integer.parseInt on
                // every column element.
                AttributeName.setAttributeValue( columnElement, AttributeName.type, String.valueOf( column.getType() ) );
                if( column.getDateFormat() != null ) {
                    AttributeName.setAttributeValue( columnElement, AttributeName.format, column.getDateFormat() );
                }
                columnsElement.appendChild( columnElement );
            }
            element.appendChild( columnsElement );
        }
        return element;
    }

    @Override
    public void fromXml( Element element ) {
        // Every field is overwritten, so nothing from an earlier state survives. Absent attributes
        // become null.
        name = element.hasAttribute( AttributeName.name.name() ) ? AttributeName.getAttributeValue( element, AttributeName.name ) : null;
        encoding = element.hasAttribute( AttributeName.encoding.name() ) ? AttributeName.getAttributeValue( element, AttributeName.encoding ) : null;
        delimiter = (char)Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.delimiter ) );
        // Stay null if no ByteArrayValue or Columns child follows.
        data = null;
        columns = null;
        List<String> headerList = new ArrayList<String>();
        NodeList children = element.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            // Child text nodes have names like "#text" and match none of the branches, so they are
            // skipped.
            String childName = child.getNodeName();
            if( ElementName.ByteArrayValue.name().equals( childName ) ) {
                data = XmlUtil.fromHex( child.getTextContent() );
            } else if( ElementName.String.name().equals( childName ) ) {
                headerList.add( child.getTextContent() );
            } else if( ElementName.Columns.name().equals( childName ) ) {
                columns = new ArrayList<DataColumn>();
                NodeList columnNodes = child.getChildNodes();
                for( int k = 0; k < columnNodes.getLength(); k++ ) {
                    // Skips whitespace text nodes between the column elements.
                    if( !(columnNodes.item( k ) instanceof Element) ) {
                        continue;
                    }
                    Element columnElement = (Element)columnNodes.item( k );
                    DataColumn column = new DataColumn();
                    column.setName( columnElement.hasAttribute( AttributeName.name.name() )
                                    ? AttributeName.getAttributeValue( columnElement, AttributeName.name ) : null );
                    column.setType( Integer.parseInt( AttributeName.getAttributeValue( columnElement, AttributeName.type ) ) );
                    column.setDateFormat( columnElement.hasAttribute( AttributeName.format.name() )
                                    ? AttributeName.getAttributeValue( columnElement, AttributeName.format ) : null );
                    columns.add( column );
                }
            }
        }
        // An empty list becomes null, so headers set to an empty array read back as null.
        headers = headerList.isEmpty() ? null : headerList.toArray( new String[headerList.size()] );
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof CsvDataModel) ) {
            return false;
        }
        CsvDataModel other = (CsvDataModel)obj;
        // Arrays are compared by content, not by identity.
        return delimiter == other.delimiter && equalsNullSafe( name, other.name ) && equalsNullSafe( encoding, other.encoding )
            && Arrays.equals( data, other.data ) && Arrays.equals( headers, other.headers )
            && equalsNullSafe( columns, other.columns );
    }

    @Override
    public int hashCode() {
        // Only the data bytes are hashed. Equal models have equal data, so this agrees with
        // equals; models that differ only in other fields share a hash.
        return Arrays.hashCode( data );
    }

    @Override
    public boolean isEmpty2() {
        // Name, encoding, delimiter and headers do not count: the model is empty only without both
        // bytes and columns.
        return data == null && columns == null;
    }

    @Override
    public ModelElement copyModel() {
        CsvDataModel copy = new CsvDataModel();
        copy.name = name;
        // Arrays and columns are copied so that changes to the copy do not reach this model.
        // Strings are immutable and can be shared.
        copy.data = data == null ? null : data.clone();
        copy.encoding = encoding;
        copy.delimiter = delimiter;
        copy.headers = headers == null ? null : headers.clone();
        if( columns != null ) {
            copy.columns = new ArrayList<DataColumn>( columns.size() );
            for( DataColumn column : columns ) {
                DataColumn columnCopy = new DataColumn();
                columnCopy.setName( column.getName() );
                columnCopy.setType( column.getType() );
                columnCopy.setDateFormat( column.getDateFormat() );
                copy.columns.add( columnCopy );
            }
        }
        return copy;
    }
}
