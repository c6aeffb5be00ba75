package com.inet.designer.editor;

import java.beans.PropertyChangeListener;

/**
 * Interface for an editor.
 */
public interface ChangeTrackable {

    /**
     * Add a property change listener.
     * 
     * @param listener the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener );

    /**
     * Remove a property change listener.
     * 
     * @param listener the listener
     */
    public void removePropertyChangeListener( PropertyChangeListener listener );

    /**
     * Sets if the report has be changed to save it.
     * 
     * @param modifided if the report was be changed
     */
    void setModified( boolean modifided );

    /**
     * Returns true if the report was be changed and can be saved.
     * 
     * @return true if the report was be changed and can be saved.
     */
    public boolean isModified();

    /**
     * Locks the report for changes.
     * 
     * @param lock true if the report cannot be changed
     */
    public void setLocked( boolean lock );

    /**
     * Returns true if the report was be locked, so it cannot be changed.
     * 
     * @return true if the report was be locked, so it cannot be changed.
     */
    public boolean isLocked();

}
