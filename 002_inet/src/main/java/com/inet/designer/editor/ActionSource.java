package com.inet.designer.editor;

/**
 * <p>
 * Interface implemented by classes which hold a band with actions.
 * </p>
 */
public interface ActionSource
{

    /**
     * Returns the band with the actions this object holds.
     *
     * @return the band with the actions
     */
    Band getActions();
}
