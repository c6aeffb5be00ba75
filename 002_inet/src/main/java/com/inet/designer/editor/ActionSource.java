package com.inet.designer.editor;

/**
 * <p>
 * Interface implemented by classes which can reach from their own band to an end section.
 * </p>
 */
public interface ActionSource
{

    /**
     * Returns the end section that this object reaches to.
     *
     * @return the band of the end section, or null if the object ends in its own band
     */
    Band getEndSection();
}
