package com.inet.adhoc.base.model.diff;

import com.inet.adhoc.base.model.ModelElement;

import java.util.List;

/**
 * Removes fields from an AdHoc component.
 */
public interface FieldRemover
{

    /**
     * Remove fields from an AdHoc component.
     *
     * @param fieldsToRemove the list of fields that should be removed.
     * @return a list of elements that use the field.
     */
    List<ModelElement> removeFields( List<? extends ModelElement> fieldsToRemove );

}
