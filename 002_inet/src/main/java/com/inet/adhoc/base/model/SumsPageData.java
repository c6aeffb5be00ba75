/*
 * Holds the fields and grouping levels of the sums page and converts them to and from XML. toXml
 * writes all fields followed by all groups under one SumsPageData element. fromXml clears both
 * lists and rebuilds them from child elements named Field and Group. Only the field list decides
 * whether the data counts as empty.
 */
package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.ElementName;

/**
 * All Sums-Page specific data.
 */
public class SumsPageData extends ModelElement implements Emptiable {

    private List<ReportField> fields = new ArrayList<ReportField>();

    private List<GroupingField> groups = new ArrayList<GroupingField>();

    /**
     * Set the list of ReportFields.
     * 
     * @param _fields List
     */
    public void setFields( List<ReportField> _fields ) {
        // A null argument is replaced by an empty list, so fields stays non-null for toXml and
        // fromXml.
        this.fields = _fields == null ? new ArrayList<ReportField>() : _fields;
    }

    /**
     * @return the fields
     */
    public List<ReportField> getFields() {
        return fields;
    }

    /**
     * Set the list of grouping-levels.
     * 
     * @param _groups List
     */
    public void setGroups( List<GroupingField> _groups ) {
        this.groups = _groups == null ? new ArrayList<GroupingField>() : _groups;
    }

    @Override
    public ModelElement copyModel() {
        // The copy holds the lists returned by XmlUtil.copyList for both fields and groups.
        SumsPageData copy = new SumsPageData();
        copy.setFields( XmlUtil.copyList( fields ) );
        copy.setGroups( XmlUtil.copyList( groups ) );
        return copy;
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        Element element = xmlDoc.createElement( ElementName.SumsPageData.name() );

        for( ReportField field: fields ) {
            element.appendChild( field.toXml( xmlDoc, locale ) );
        }

        for( GroupingField group : groups ) {
            element.appendChild( group.toXml( xmlDoc, locale ) );
        }

        return element;
    }

    @Override
    public void fromXml( Element xml ) {
        // Clears the current lists in place, so a list passed to setFields or setGroups is emptied
        // as well.
        fields.clear();
        groups.clear();

        NodeList children = xml.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            // Children are told apart by element name, so Field and Group elements may appear in
            // any order, and other nodes are skipped.
            if( ElementName.Field.name().equals( child.getNodeName() ) ) {
                ReportField field = new ReportField();
                field.fromXml( (Element)child );
                this.fields.add( field );
            } else if( ElementName.Group.name().equals( child.getNodeName() ) ) {
                GroupingField group = new GroupingField();
                group.fromXml( (Element)child );
                this.groups.add( group );
            }
        }
    }

    @Override
    public boolean isEmpty2() {
        // Groups are not considered: data that has groups but no fields counts as empty.
        return fields == null || fields.size() == 0;
    }
}
