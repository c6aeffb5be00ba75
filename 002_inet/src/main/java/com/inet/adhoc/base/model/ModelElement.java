package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.xml.XMLValue;

/**
 * Mother of all model classes.
 */
public abstract class ModelElement implements XMLValue {

    /**
     * Check if the model element is empty. When all can be removed from the empty element, the model element may also
     * be removed.
     *
     * @return true, if the model element is empty
     */
    public abstract boolean isEmpty2();

    @Override
    public Element toXml( Document ownerDocument, Locale locale ) {
        // By default the element is not written. Subclasses that are saved to XML must override
        // this.
        return null;
    }

    /**
     * Assigns the state of this model element from the specified XML element.
     *
     * @param element
     *            the XML element
     */
    public void fromXml( Element element ) {
    }

    /**
     * Create a deep copy of the model element with all children.
     *
     * @return a new model element
     */
    public abstract ModelElement copyModel();

    /**
     * @return the direct children of the given model element
     */
    public List<ModelElement> getChildren() {
        return new ArrayList<ModelElement>();
    }

    /**
     * True, if both not null or both null. If one of both is not null then equals is executed.
     *
     * @param first
     *            an object that maybe this
     * @param second
     *            an object to compare with
     * @return true, if both are equal in relation to null and other state
     */
    public static boolean equalsNullSafe( Object first, Object second ) {
        // Two nulls are equal, and one null makes the result false, so equals is only called on a
        // non-null first argument.
        if( first == null || second == null ) {
            return first == second;
        } else {
            return first.equals( second );
        }
    }
}
