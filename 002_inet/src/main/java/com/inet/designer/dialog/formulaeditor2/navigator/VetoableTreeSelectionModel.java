package com.inet.designer.dialog.formulaeditor2.navigator;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Arrays;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A {@link DefaultTreeSelectionModel} that will notify listeners when the selection is about to change.
 * 
 */
public class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {

    /**
     * Listeners registered here may throw PropertyVetoException to cancel a selection change
     * before it is applied.
     */
    private VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

    /**
     * {@inheritDoc}
     */
    @Override
    public void addSelectionPaths(TreePath[] paths) {

        // A veto drops the whole call, so none of the paths are added and the selection stays as
        // it was.
        if (!isPathsVetoed(paths)) {
            super.addSelectionPaths(paths);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addSelectionPath(TreePath path) {

        if (!isPathVetoed(path)) {
            super.addSelectionPath(path);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectionPaths(TreePath[] paths) {

        if (!isPathsVetoed(paths)) {
            super.setSelectionPaths(paths);
        }
    }

    /**
     * Checks whether the given path about to be selected must be blocked.
     * 
     * @param path the path about to be selected
     * @return <code>true</code> if the selection is blocked, otherwise <code>false</code>
     */
    private boolean isPathVetoed(TreePath path) {

        boolean vetoed = false;
        try {
            // This is always fired, even when the path is already selected. VetoableChangeSupport
            // itself skips the event only when old and new are equal and non-null.
            vetoSupport.fireVetoableChange("Path", getSelectionPath(), path);
        } catch (PropertyVetoException e) {
            vetoed = true;
        }
        return vetoed;
    }

    /**
     * Checks whether the given paths about to be selected must be blocked.
     * 
     * @param paths the paths about to be selected
     * @return <code>true</code> if the selection is blocked, otherwise <code>false</code>
     */
    private boolean isPathsVetoed(TreePath[] paths) {

        boolean vetoed = false;
        try {
            // No event is fired when the requested paths equal the current selection in content,
            // so re-setting the same selection cannot be vetoed. Two nulls also count as equal
            // here.
            if (!Arrays.equals(paths, getSelectionPaths())) {
                // Listeners receive the current and requested TreePath arrays under the property
                // name "Paths", and "Path" for single additions.
                vetoSupport.fireVetoableChange("Paths", getSelectionPaths(), paths);
            }
        } catch (PropertyVetoException e) {
            vetoed = true;
        }
        return vetoed;
    }

    /**
     * Adds a veto change listener to this selection model.
     * 
     * @param listener the veto change listener
     */
    public void addVetoListener(VetoableChangeListener listener) {

        vetoSupport.addVetoableChangeListener(listener);
    }

}
