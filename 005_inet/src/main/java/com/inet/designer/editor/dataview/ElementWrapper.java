package com.inet.designer.editor.dataview;

import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FieldElement;

/**
 * This is a wrapper for an {@link Element}.
 */
public class ElementWrapper {
    
    private Element element;

    /**
     * creates a new wrapper based on a certain element
     * @param element Element
     */
    public ElementWrapper( Element element ) {
        this.element = element;
    }
    
    /**
     * returns the used element
     * @return Element
     */
    Element getElement() {
        return element;
    }

    /**
     * returns the field of this field element
     * @return Field
     */
    public Field getField() {
        // Only field elements and database pictures expose a field here; other elements give null,
        // while getName and isDatabaseField ask the element directly.
        if(element instanceof FieldElement) {
            return ((FieldElement)element).getField();
        } else if( element instanceof DatabasePicture ){
            return ((DatabasePicture)element).getField();
        }
        
        return null;
    }

    /**
     * returns the name of the field
     * @return String
     */
    public String getName() {
        Field field = element.getField();
        if( field != null ) {
            return field.getName();
        }
        // An element without a field gets an empty name, never null.
        return "";
    }

    /**
     * Returns if the wrapped element is based on a databasefield
     * @return boolean
     */
    public boolean isDatabaseField() {
        Field field = element.getField();
        if( field != null ) {
            return field.getType() == 14;
        }
        return false;
    }

    /**
     * returns the column label of the databasefield
     * @return String
     */
    public String getColumnLabel() {
        // Non-database elements have no column label, so null is returned and the setter does
        // nothing.
        if(isDatabaseField()) {
            return ((DatabaseField)element.getField()).getColumnLabel();
        }
        return null;
    }

    /**
     * sets the columnlabel of the databasefield
     * @param label String
     */
    public void setColumnLabel( String label ) {
        if(isDatabaseField()) {
            ((DatabaseField)element.getField()).setColumnLabel( label );
        }
    }
}
