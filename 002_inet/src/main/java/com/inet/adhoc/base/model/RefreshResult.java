package com.inet.adhoc.base.model;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLString;

/**
 * Result of a refresh-action. It contains a TableSource, a list of ReportFields and a string value, each of which
 * may be missing.
 */
public class RefreshResult extends ModelElement {

    private ValueObjectList<ReportField> voList;

    private TableSource2 tableSource;

    private XMLString stringValue;

    /**
     * Create a new result.
     */
    public RefreshResult(TableSource2 _tableSource, ValueObjectList<ReportField> _voList, String val) {
        // Both the table source and the field list may be null; toXml skips null ones, and
        // getVoList returns null then.
        this.tableSource = _tableSource;
        this.voList = _voList;
        // The string is always wrapped, even when null, so toXml always writes a string value
        // element.
        this.stringValue = new XMLString( val );
    }

    /**
     * @return the string value of this result. Can be null.
     */
    public String getStringValue() {
        return stringValue.getValue();
    }

    @Override
    public ModelElement copyModel() {
        // The copy keeps the string value; a missing table source or field list stays missing.
        return new RefreshResult( tableSource == null ? null : tableSource.copy(), voList == null ? null : voList.copy(), stringValue.getValue() );
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        // Build the XML.
        Element element = xmlDoc.createElement( ElementName.RefreshResult.name() );
        if( tableSource != null ) {
            element.appendChild( tableSource.toXml( xmlDoc, locale ) );
        }
        if( voList != null ) {
            element.appendChild( voList.toXml( xmlDoc, locale ) );
        }

        element.appendChild( stringValue.toXml( xmlDoc, locale ) );
        return element;
    }

    @Override
    public void fromXml( Element xml ) {
        NodeList children = xml.getChildNodes();

        // Children with unknown names are ignored; a repeated element overwrites the value read
        // before it.
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( ElementName.TableSource.name().equals( child.getNodeName() ) ) {
                this.tableSource = new TableSource2();
                this.tableSource.fromXml( (Element)child );
            } else if( ElementName.VOList.name().equals( child.getNodeName() ) ) {
                this.voList = new ValueObjectList<ReportField>();
                this.voList.fromXml( (Element)child );
            } else if( ElementName.StringValue.name().equals( child.getNodeName() ) ) {
                // Fields not present in the XML keep whatever value they had before parsing.
                this.stringValue = new XMLString( null );
                this.stringValue.fromXml( (Element)child );
            }
        }
    }

    /**
     * @return The TableSource of this result or null, if none is present.
     */
    public TableSource2 getTableSource() {
        return tableSource;
    }

    /**
     * @return The list of fields that correspond to the result or null, if no list is present.
     */
    public List<ReportField> getVoList() {
        if( voList == null ) {
            return null;
        }
        return voList.getItems();
    }

    @Override
    public boolean isEmpty2() {
        return false;
    }

}
