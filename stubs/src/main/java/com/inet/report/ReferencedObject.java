/*
 * Stand-in for the report engine's interface of report objects that others refer to.
 */
package com.inet.report;

/**
 * A report object that others refer to, e.g. a field.
 */
public interface ReferencedObject
{
    /**
     * Returns the holders that refer to this object.
     * @return the reference holders
     */
    ReferenceHolder[] getReferenceHolders();
}
