/*
 * Mirrors the field-related elements of one report section, section 0 of the engine's area at
 * index 2, as a list of ElementWrapper items that a data view can add to, remove from, reorder and
 * query by position. Each change goes straight to the report section, and refreshItems then
 * rebuilds the list from it, so list positions follow the section's element order. A listener
 * attached to each listed element also rebuilds the list when that element is removed elsewhere.
 */
package com.inet.designer.editor.dataview;

import com.inet.report.Area;
import com.inet.report.DatabasePicture;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.report.Section;

import java.util.ArrayList;

public class DataFieldList {

    private Engine engine;
    private ArrayList<ElementWrapper> items = new ArrayList<ElementWrapper>();
    /**
     * Shared by every listed element, so the removal of any of them triggers a full rebuild of
     * items.
     */
    private RDC.ElementRemoveListener removeListener = new RDC.ElementRemoveListener() {

        public void remove( Element element ) {
            refreshItems();
        }
    };

    public DataFieldList( Engine engine ) {
        this.engine = engine;
        refreshItems();
    }

    /**
     * Returns false if a field with the same name and type is already listed or if the report
     * throws. Otherwise the new element is placed at the section's origin, with its width and
     * height both set to the printable page width.
     */
    public boolean addField( Field field ) {
        try {
            if( containsField( field ) ) {
                // field already contained
                return false;
            }
            Section header = getHeaderSection();
            int type = field.getValueType();
            ReportProperties props = engine.getReportProperties();
            // Paper width minus both side margins; for example 11906 - 1000 - 1000 = 9906.
            int elementwidth = props.getPaperWidth() - props.getMarginLeft() - props.getMarginRight();
            if( type == 14 ) {
                header.addDatabasePicture( field, 0, 0, elementwidth, elementwidth );
            } else {
                header.addFieldElement( field, 0, 0, elementwidth, elementwidth );
            }
            refreshItems();
            return true;
        } catch( ReportException e ) {
            // group header not accessible!?
        }
        return false;
    }

    /**
     * Registers on the engine's field collection; a ReportException is swallowed, so the listener
     * may silently not be added.
     */
    public void addFieldsRefreshListener( RDC.FieldsRefreshListener listener ) {
        try {
            engine.getFields().addListener( listener );
        } catch( ReportException e ) {
            // ignore
        }
    }

    public void removeFieldsRefreshListener( RDC.FieldsRefreshListener listener ) {
        try {
            engine.getFields().removeListener( listener );
        } catch( ReportException e ) {
            // ignore
        }
    }

    /**
     * check if the given field is already contained in the group header
     * 
     * @return true if the field is contained
     */
    public boolean containsField( Field field ) {
        return indexOfField( field ) != -1;
    }

    /**
     * Compares case-insensitively against each item's column label for database fields and against
     * its name otherwise. A null input returns false as soon as the list has at least one item,
     * and true when the list is empty.
     */
    public boolean isNameAvailable( String nameInput ) {
        for( int i = 0; i < items.size(); i++ ) {
            ElementWrapper wrapper = items.get( i );
            String name = null;
            if( wrapper.isDatabaseField() ) {
                name = wrapper.getColumnLabel();
            } else {
                name = wrapper.getName();
            }
            if( nameInput == null || name.equalsIgnoreCase( nameInput.toLowerCase() ) ) {
                // name already in use
                return false;
            }
        }
        return true;
    }

    /**
     * search the given field in the group header
     * 
     * @return the index of the contained field or -1 if the field not exists in this group
     */
    public int indexOfField( Field field ) {
        // Matches on exact name and field type, so a field with the same name but another type is
        // not found.
        for( int i = 0; i < items.size(); i++ ) {
            ElementWrapper wrapper = items.get( i );
            if( wrapper.getName().equals( field.getName() ) && field.getType() == wrapper.getField().getType() ) {
                return i;
            }
        }
        return -1;
    }

    private void refreshItems() {
        // Clearing first leaves the list empty, not stale, when the header section cannot be
        // obtained.
        items.clear();
        Section header = getHeaderSection();
        if( header == null ) {
            return;
        }
        Element[] elements = header.getElements();
        for( int i = 0; i < elements.length; i++ ) {
            if( elements[i] instanceof FieldElement ) {
                FieldElement fieldElement = ((FieldElement)elements[i]);
                int type = fieldElement.getField().getType();
                // Only field elements whose field type is one of these four values are listed,
                // while every database picture is listed regardless of type.
                if( type == 14 || type == 13 || type == 17 || type == 16 ) {
                    items.add( new ElementWrapper( fieldElement ) );
                    fieldElement.addListener( removeListener );
                }
            } else if( elements[i] instanceof DatabasePicture ) {
                DatabasePicture blobField = ((DatabasePicture)elements[i]);
                items.add( new ElementWrapper( blobField ) );
                blobField.addListener( removeListener );
            }
        }
    }

    private Section getHeaderSection() {
        try {
            int areaIdx = 2;
            Area areaHeaders = engine.getArea( areaIdx );
            return areaHeaders.getSection( 0 );
        } catch( ReportException e ) {
            // group header not accessible!?
        }
        return null;
    }

    public boolean removeItem( int index ) {
        ElementWrapper blobWrapper = getItem( index );

        Section header = getHeaderSection();
        // An index outside the list gives a null wrapper, so the call returns false without
        // touching the report.
        if( header == null || blobWrapper == null ) {
            return false;
        }

        header.remove( blobWrapper.getElement() );
        refreshItems();
        return true;
    }

    public boolean moveItem( int index, int targetIndex ) {
        ElementWrapper item = getItem( index );
        if( item != null ) {
            try {
                // move to an invalid index ?
                if( targetIndex < 0 || targetIndex >= getItemCount() ) {
                    return false;
                }
                // The target is checked against the current list size: with three items,
                // moveItem(0, 3) fails, while moveItem(0, 2) asks the element to take index 2.
                // refreshItems then rebuilds the list from the section's resulting element order.
                item.getElement().setIndex( targetIndex );
                refreshItems();
                return true;
            } catch( ReportException e ) {
                // ignore
            }
        }
        return false;
    }

    public int getItemCount() {
        return items.size();
    }

    public ElementWrapper getItem( int index ) {
        if( index < getItemCount() && index >= 0 ) {
            return items.get( index );
        }
        return null;
    }
}
