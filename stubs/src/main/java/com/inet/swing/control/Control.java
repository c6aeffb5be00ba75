/*
 * Stand-in for the Swing library's dialog control: one page of a control dialog that can verify, commit and roll
 * back its input.
 */
package com.inet.swing.control;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * One page of a dialog that edits data. The {@link ControlManager} verifies, commits and rolls back its controls.
 */
public interface Control
{
    /**
     * Returns the name of this control, shown as title of its page.
     * @return the name
     */
    public String getName();

    /**
     * Returns the icon of this control, or null.
     * @return the icon
     */
    public Icon getIcon();

    /**
     * Returns a short description of this control, or null.
     * @return the description
     */
    public String getDescription();

    /**
     * Returns the buttons that a dialog shows for this control, a combination of {@link ControlDialog#OK},
     * {@link ControlDialog#CANCEL}, {@link ControlDialog#HELP} and {@link ControlDialog#APPLY}.
     * @return the buttons
     */
    public int getButtons();

    /**
     * Returns the actions that a dialog shows as buttons beside its own buttons while this control is selected.
     * @return the actions, or null for none
     */
    public Action[] getAdditionalActions();

    /**
     * Checks the input.
     * @param onCommit true if the check is done before a commit
     * @return a message if the input has a problem, else null
     */
    public Message verify( boolean onCommit );

    /**
     * Writes the input to the data.
     */
    public void commit();

    /**
     * Writes the input to the data without closing the dialog.
     */
    public void apply();

    /**
     * Discards the input.
     */
    public void rollback();

    /**
     * Frees the resources after a commit or rollback.
     */
    public void cleanUp();

    /**
     * Returns the help key of this control, or null.
     * @return the help key
     */
    public String help();

    /**
     * Called when this control becomes the selected page.
     */
    public void select();

    /**
     * Adds a listener for the properties "STATUS", "COMMIT", "HELP" and "VERIFY".
     * @param listener the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener );

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removePropertyChangeListener( PropertyChangeListener listener );
}
