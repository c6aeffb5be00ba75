package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * Sort information for a single field.
 */
public class SortField2 extends ModelElement {

    private ReportField field;

    private GroupingField.SortOrder sortOrder;

    /**
     * Not for usage
     */
    SortField2() {
    }

    /**
     * Create a new instance with a sort order of {@link GroupingField.SortOrder#Ascending}.
     * 
     * @param field ReportField
     */
    public SortField2(ReportField field) {
        this( field, GroupingField.SortOrder.Ascending );
    }

    /**
     * Create a new instance from a field and a sort order.
     *
     * @param field ReportField
     * @param sortOrder SortOrder
     */
    public SortField2(ReportField field, GroupingField.SortOrder sortOrder) {
        if( field == null ) {
            throw new IllegalArgumentException( "'field' is null" );
        }
        this.field = field;
        // The sort order is not checked for null, but toXml calls name() on it and would fail.
        setSortOrder( sortOrder );
    }

    /**
     * @return ReportField
     */
    public ReportField getField() {
        return field;
    }

    /**
     * @return the sort-order
     */
    public GroupingField.SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Set the sort-order for this field.
     * 
     * @param _sortOrder SortOrder
     */
    public void setSortOrder( GroupingField.SortOrder _sortOrder ) {
        this.sortOrder = _sortOrder;
    }

    /**
     * Create and return a deep copy of this instance.
     * 
     * @return SortField2
     */
    public SortField2 deepCopy() {
        return new SortField2( field.copy(), sortOrder );
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        Element element = xmlDoc.createElement( ElementName.Sort.name() );
        element.setAttribute( AttributeName.sortOrder.name(), sortOrder.name() );
        element.appendChild( field.toXml( xmlDoc, locale ) );
        return element;
    }

    @Override
    public void fromXml( Element xml ) {
        // valueOf throws if the attribute is missing or not a known sort order.
        sortOrder = GroupingField.SortOrder.valueOf( xml.getAttribute( AttributeName.sortOrder.name() ) );
        field = new ReportField();
        // The first child element is the field; whitespace text in front of it is skipped.
        field.fromXml( XmlUtil.firstElement( xml ) );
    }

    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof SortField2 ) ) {
            return false;
        }
        // equals is overridden without hashCode, so equal instances may hash differently.
        return sortOrder == ( (SortField2)obj ).sortOrder && this.field.equals( ( (SortField2)obj ).field );
    }

    @Override
    public List<ModelElement> getChildren() {
        List<ModelElement> list = new ArrayList<ModelElement>();
        list.add( field );
        return list;
    }

    @Override
    public boolean isEmpty2() {
        return field == null;
    }

    @Override
    public ModelElement copyModel() {
        return deepCopy();
    }
}
