package com.inet.adhoc.base.model;

/**
 * Base class for named model object.
 */
public abstract class NamedObject extends ModelElement {

    /**
     * @return the name of this named object
     */
    public abstract String getName();

}
