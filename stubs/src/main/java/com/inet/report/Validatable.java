/*
 * Stand-in for the report engine's interface of objects that can be validated.
 */
package com.inet.report;

/**
 * Something that can be validated.
 */
public interface Validatable
{
    /**
     * Validates this object.
     * @return the validity
     */
    Validity validate();
}
