package com.inet.designer.editor;

/**
 * <p>
 * A class which provides the objects for the property window must implement this interface.
 * </p>
 */
public interface EditorSelection
{

    /**
     * Returns all objects which should be shown in the property window.
     * 
     * @return the objects for the property window
     */
    Object[] getValues();

    /**
     * Returns the selected objects, the same as {@link #getValues()}.
     * 
     * @return the objects for the property window
     */
    default Object[] getSelectedObjects()
    {
        return getValues();
    }

}
