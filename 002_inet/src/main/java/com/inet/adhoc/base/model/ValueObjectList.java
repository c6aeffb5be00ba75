/*
 * Wraps a possibly null list of model elements, writes each one inside its own ValueObject wrapper
 * under a VOList element, and rebuilds the items through ModelFactory when reading. For diffing,
 * collectFields returns the items of another list that have no match here. removeFields deletes
 * matching items from this list in place and gathers the removal requests returned by items that
 * are FieldRemovers. Both use itemsMatch, which calls FieldMatcher.matches when both sides are
 * matchers and equals otherwise. A null list behaves like an empty one for size, children,
 * emptiness and serialization.
 */
package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldCollector;
import com.inet.adhoc.base.model.diff.FieldMatcher;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.xml.ElementName;

/**
 * A list of value objects.
 */
public class ValueObjectList<T extends ModelElement> extends ModelElement
                                                           implements FieldRemover, FieldCollector, Emptiable {

    /**
     * May be null; the no-arg constructor leaves it null.
     */
    private List<T> items;

    /**
     * Constructor.
     */
    public ValueObjectList() {
        this( null );
    }

    /**
     * @param items
     */
    public ValueObjectList( List<T> items ) {
        this.items = items;
    }

    /**
     * @return Returns the items.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems( List<T> items ) {
        this.items = items;
    }

    /**
     * @return the size of this list. If list is null then not a exception is thrown but return the value 0.
     */
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    /**
     * Creates and returns a safe copy of this instance.
     *
     * @return A copy of this instance.
     */
    public ValueObjectList<T> copy() {
        ValueObjectList<T> result = new ValueObjectList<T>();

        result.items = XmlUtil.copyList( items );
        return result;
    }

    @Override
    public Element toXml( Document ownerDocument, Locale locale ) {
        Element element = ownerDocument.createElement( ElementName.VOList.name() );

        if( items != null ) {
            for( ModelElement vo : items ) {
                // fromXml expects this wrapper and reads each item from the wrapper's first child
                // element.
                Element voElement = ownerDocument.createElement( ElementName.ValueObject.name() );
                voElement.appendChild( vo.toXml( ownerDocument, locale ) );
                element.appendChild( voElement );
            }
        }

        return element;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void fromXml( Element element ) {
        // <voList>
        // <valueObject><...></valueObject>
        // </voList>

        List<ModelElement> list = new ArrayList<ModelElement>();
        NodeList nl = element.getChildNodes();
        for( int i = 0; i < nl.getLength(); i++ ) {
            Node node = nl.item( i );
            // Only element children are read, so whitespace text between wrappers is skipped; a
            // wrapper for which ModelFactory returns null is dropped.
            if( node instanceof Element ) {
                // the model factory should know how to create value objects
                ModelElement vo = ModelFactory.create( XmlUtil.firstElement( (Element)node ) );
                if( vo != null ) {
                    list.add( vo );
                }
            }
        }
        // If nothing was parsed, items keeps its previous value instead of becoming an empty list.
        // The unchecked cast assumes the XML holds elements of type T; no check is made here.
        if( !list.isEmpty() ) {
            setItems( (List<T>)list );
        }
    }

    @Override
    public List<ModelElement> getChildren() {
        List<ModelElement> list = new ArrayList<ModelElement>();
        if( items != null ) {
            list.addAll( items );
        }
        return list;
    }

    @Override
    public List<ModelElement> collectFields( ModelElement obj ) {
        if( !( obj instanceof ValueObjectList ) ) {
            return null;
        }

        ValueObjectList other = (ValueObjectList)obj;
        // Null is returned, not an empty list, both when the other list has no items and, at the
        // end, when every item of the other list already matches one here.
        if( other.items == null || other.items.size() == 0 ) {
            return null;
        }

        List<ModelElement> result = new ArrayList<ModelElement>();
        // For example, if this list holds A and B and the other holds B and C, then B matches and
        // the result is [C].
        for( Iterator i = other.items.iterator(); i.hasNext(); ) {
            ModelElement object = (ModelElement)i.next();

            boolean addObject = true;

            if( items != null ) {
                for( ModelElement item : items ) {
                    if( itemsMatch( object, item ) ) {
                        addObject = false;
                        break;
                    }
                }
            }

            if( addObject ) {
                result.add( object );
            }
        }

        return result.size() > 0 ? result : null;
    }

    @Override
    public List<ModelElement> removeFields( List<? extends ModelElement> fields2remove ) {
        if( items == null ) {
            return null;
        }

        List<ModelElement> result = new ArrayList<ModelElement>();
        for( int i = 0; i < items.size(); i++ ) {
            ModelElement current = items.get( i );
            if( current instanceof FieldRemover ) {
                FieldRemover remover = (FieldRemover)current;
                boolean matched = false;
                for( ModelElement field2remove : fields2remove ) {
                    if( itemsMatch( field2remove, current ) ) {
                        // Stepping i back makes the loop recheck the slot that the following item
                        // shifts into. For example, with [A, B, C] and A removed, i becomes -1 and
                        // then 0, which is now B; without the decrement B would be skipped.
                        items.remove( i-- );
                        matched = true;
                        break;
                    }
                }
                if( !matched ) {
                    // An item that does not match is asked to remove fields from itself. Its
                    // request to be removed is collected, not acted on here.
                    List<ModelElement> partialResult = remover.removeFields( fields2remove );
                    if( partialResult != null ) {
                        result.addAll( partialResult );
                    }
                }
            } else {
                // Items that are not FieldRemovers are only removed when they match; they are
                // never asked for partial results.
                for( ModelElement field2remove : fields2remove ) {
                    if( itemsMatch( field2remove, current ) ) {
                        items.remove( i-- );
                        break;
                    }
                }
            }
        }

        // An empty list comes back when nothing was requested; null is returned only when items is
        // null.
        return result;
    }

    private boolean itemsMatch( ModelElement itemA, ModelElement itemB ) {
        // If exactly one side is a FieldMatcher, the items never match. When both are, itemA's
        // matches decides, so argument order matters; removeFields passes the field to remove as
        // itemA. Otherwise equals is used, and two nulls match.
        if( itemA instanceof FieldMatcher ^ itemB instanceof FieldMatcher ) {
            return false;
        } else if( itemA instanceof FieldMatcher ) {
            FieldMatcher fm = (FieldMatcher)itemA;
            if( fm.matches( itemB ) ) {
                return true;
            }
        } else {
            if( itemA == null ) {
                return itemB == null;
            } else if( itemA.equals( itemB ) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof ValueObjectList ) ) {
            return false;
        }
        ValueObjectList<?> other = (ValueObjectList<?>)obj;
        // A null list and an empty list are unequal here, even though isEmpty2 treats both as
        // empty.
        if( other.items == null && items != null || other.items != null && items == null ) {
            return false;
        }
        if( other.items == null && items == null ) {
            return true;
        }
        if( items.size() != other.items.size() ) {
            return false;
        }

        // Items are compared pairwise by position, so the same elements in a different order make
        // the lists unequal.
        for( int i = 0; i < items.size(); i++ ) {
            ModelElement itemThis = items.get( i );
            ModelElement itemOther = other.items.get( i );
            if( itemThis != null ) {
                if( !itemThis.equals( itemOther ) ) {
                    return false;
                }
            } else if( itemOther != null ) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isEmpty2() {
        return items == null || items.size() == 0;
    }

    @Override
    public ModelElement copyModel() {
        return copy();
    }
}
