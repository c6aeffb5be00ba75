package com.inet.adhoc.base.model.diff;

import com.inet.adhoc.base.model.ModelElement;

import java.util.List;

/**
 * Collect fields from an AdHoc component.
 */
public interface FieldCollector
{

    /**
     * Collect fields from an AdHoc component.
     *
     * @param context the AdHoc component.
     * @return a list of all fields used in this element.
     */
    List<ModelElement> collectFields( ModelElement context );

}
