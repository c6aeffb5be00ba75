/*
 * Stand-in for the report engine's interface of objects that refer to other report objects.
 */
package com.inet.report;

/**
 * Something that refers to report objects, e.g. an element that shows a field.
 */
public interface ReferenceHolder
{
    /**
     * Returns the objects this holder refers to.
     * @return the referenced objects
     */
    ReferencedObject[] getReferencedObjects();
}
