package com.inet.adhoc.base.model;

import java.util.ArrayList;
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
 * The choices of the column page: the columns of the detail area with their formats, the sort fields and the page
 * layout of the ruler. If the report has no free columns, only the sort fields can be chosen.
 */
public class ColumnModel extends ModelElement {

    /**
     * There is no setter; callers change the columns through the list returned by getColumns.
     */
    private List<FormattedField> columns = new ArrayList<FormattedField>();

    private List<SortField2> sortFields = new ArrayList<SortField2>();

    private PageLayout pageLayout;

    /**
     * Starts as true, but fromXml sets it from the active attribute, and anything other than
     * "true" reads as false.
     */
    private boolean autoFields = true;

    /**
     * @return the columns of the detail area, never null
     */
    public List<FormattedField> getColumns() {
        return columns;
    }

    /**
     * @return the sort fields, never null
     */
    public List<SortField2> getSortFields() {
        return sortFields;
    }

    /**
     * @param sortFields the sort fields
     */
    public void setSortFields( List<SortField2> sortFields ) {
        this.sortFields = sortFields == null ? new ArrayList<SortField2>() : sortFields;
    }

    /**
     * @return the page layout of the columns, or null
     */
    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /**
     * @param pageLayout the page layout of the columns, can be null
     */
    public void setPageLayout( PageLayout pageLayout ) {
        this.pageLayout = pageLayout;
    }

    /**
     * @return true, if the columns can be chosen; false, if only the sort fields can be chosen
     */
    public boolean isAutoFields() {
        return autoFields;
    }

    /**
     * @param autoFields true, if the columns can be chosen; false, if only the sort fields can be chosen
     */
    public void setAutoFields( boolean autoFields ) {
        this.autoFields = autoFields;
    }

    /**
     * Removes all columns, sort fields and the page layout.
     */
    public void clear() {
        // Clears the existing lists in place, so lists obtained earlier see the change; autoFields
        // stays as it is.
        columns.clear();
        sortFields.clear();
        pageLayout = null;
    }

    @Override
    public Element toXml( Document document, Locale locale ) {
        Element element = document.createElement( ElementName.Column.name() );
        // The active attribute holds autoFields.
        AttributeName.setAttributeValue( element, AttributeName.active, String.valueOf( autoFields ) );
        for( FormattedField column : columns ) {
            element.appendChild( column.toXml( document, locale ) );
        }
        for( SortField2 sortField : sortFields ) {
            element.appendChild( sortField.toXml( document, locale ) );
        }
        if( pageLayout != null ) {
            element.appendChild( pageLayout.toXml( document, locale ) );
        }
        return element;
    }

    @Override
    public void fromXml( Element element ) {
        autoFields = Boolean.parseBoolean( AttributeName.getAttributeValue( element, AttributeName.active ) );
        // New lists replace the old ones here, so lists returned earlier no longer belong to this
        // model, unlike after clear.
        columns = new ArrayList<FormattedField>();
        sortFields = new ArrayList<SortField2>();
        pageLayout = null;
        NodeList children = element.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            // Children are matched by name, so the order written by toXml does not matter. A
            // repeated Layout keeps the last one.
            String name = child.getNodeName();
            if( ElementName.FormattedField.name().equals( name ) ) {
                FormattedField column = new FormattedField();
                column.fromXml( (Element)child );
                columns.add( column );
            } else if( ElementName.Sort.name().equals( name ) ) {
                SortField2 sortField = new SortField2();
                sortField.fromXml( (Element)child );
                sortFields.add( sortField );
            } else if( ElementName.Layout.name().equals( name ) ) {
                pageLayout = new PageLayout();
                pageLayout.fromXml( (Element)child );
            }
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof ColumnModel) ) {
            return false;
        }
        ColumnModel other = (ColumnModel)obj;
        // List equality, so the order of the columns and sort fields matters.
        return autoFields == other.autoFields && columns.equals( other.columns ) && sortFields.equals( other.sortFields )
            && equalsNullSafe( pageLayout, other.pageLayout );
    }

    @Override
    public int hashCode() {
        // Uses only the list sizes, which equal models share, so the hash code stays consistent
        // with equals.
        return columns.size() * 31 + sortFields.size();
    }

    @Override
    public boolean isEmpty2() {
        // The page layout and autoFields are ignored, so a model holding only a layout still
        // counts as empty.
        return columns.isEmpty() && sortFields.isEmpty();
    }

    @Override
    public ModelElement copyModel() {
        ColumnModel copy = new ColumnModel();
        // Both lists are non-null here, so the copy gets new ArrayLists.
        copy.columns = XmlUtil.copyList( columns );
        copy.sortFields = XmlUtil.copyList( sortFields );
        copy.pageLayout = pageLayout == null ? null : pageLayout.copy();
        copy.autoFields = autoFields;
        return copy;
    }
}
