package com.inet.designer.editor;

import java.beans.PropertyChangeListener;

/**
 * Contains all special settings of the grid/snap function within the editor.
 */
public interface SnapSettings {

    /**
     * Adds a listener for viewing change events.
     *
     * @param l
     *            The object that observes viewing changes
     */
    void addChangeListener( PropertyChangeListener l );

    /**
     * Removes a listener for viewing change events.
     *
     * @param l
     *            The object that shall no longer observe viewing changes
     */
    void removeChangeListener( PropertyChangeListener l );

    /**
     * Set the grid visible or invisible. Fires an change event.
     *
     * @param visible
     *            <code>true</code> the grid shall be visible
     */
    void setGridVisible( boolean visible );

    /**
     * Gets the current state of the grid visibility.
     *
     * @return <code>true</code> if the grid is visible
     */
    boolean isGridVisible();

    /**
     * Set the snapping to the grid ON or OFF. Fires an change event.
     *
     * @param enabled
     *            <code>true</code> if sticky shall be activated
     */
    void setSnapEnabled( boolean enabled );

    /**
     * Gets the current state of the snapping visibility.
     *
     * @return <code>true</code> if the snapping is enabled at the moment
     */
    boolean isSnapEnabled();

}
