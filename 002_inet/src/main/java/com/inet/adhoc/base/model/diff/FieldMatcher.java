package com.inet.adhoc.base.model.diff;

import com.inet.adhoc.base.model.ModelElement;

/**
 * Used for equals regarding two different Fields, one from the report, the other a report field.
 */
public interface FieldMatcher
{

    /**
     * @param other the reportField
     * @return true, if the field can be merged with the parameter field
     */
    boolean matches( ModelElement other );

}
