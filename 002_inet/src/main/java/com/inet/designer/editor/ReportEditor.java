package com.inet.designer.editor;

import com.inet.designer.fieldbrowser.TreeStateSnapshot;
import com.inet.designer.swing.fontbox.FontBoxFactory;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.font.AbstractFontProvider;
import com.inet.report.Element;
import com.inet.report.Engine;

import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Interface for displaying a report at design view.
 */
public interface ReportEditor extends EngineEditor {

    /**
     * Get the current active engine object.
     * 
     * @return The {@link Engine}
     */
    public Engine getEngine();

    /**
     * Get the selected engine for this frame.
     * 
     * @return The {@link Engine}
     */
    public Engine getSelectedEngine();

    /**
     * Get the editor component.
     * 
     * @return the component
     */
    public JComponent getComponent();

    /**
     * Get the edit actions of the editor.
     * 
     * @return the edit actions
     */
    public EditActions getEditActions();

    /**
     * Get the JInternalFrame of the Editor.
     * 
     * @return The frame
     */
    public JInternalFrame getFrame();

    /**
     * Records the current state of the report as a change for undo.
     * 
     * @param message the name of the change
     * @param modified the modified flag
     */
    public void addUndoStep( String message, boolean modified );

    /**
     * Create EngineReference for an object in the report file.
     * 
     * @param <E> the object type
     * @param object the object reference
     * @return EngineReference for the object
     */
    public <E> EngineSource<E> createReference( E object );

    /**
     * Removes the EngineReference from the references that the report keeps.
     * 
     * @param ref The {@link EngineSource} to remove from the document
     */
    public void removeReference( EngineSource<?> ref );

    /**
     * Create Selection for a list of object in the report file for editing.
     * 
     * @param objects List with any report object
     * @return the selection for the objects
     */
    public EditorSelection createSelection( Object[] objects );

    /**
     * Add a EditorChangeListener for <code>UNDO</code>/<code>REDO</code> modifie actions.
     * 
     * @param listener EditorChangeListener
     */
    public void addUndoListener( EngineChangeListener listener );

    /**
     * Remove the EditorChangeListener.
     * 
     * @param listener EditorChangeListener
     */
    public void removeUndoListener( EngineChangeListener listener );

    /**
     * Sets the location of the report file, which the report keeps when undo or redo restores it.
     * 
     * @param file report file
     */
    public void setReportUrl( URL file );

    /**
     * Set a new name for the report.
     * 
     * @param name The new name of the report.
     */
    public void setFileName( String name );

    /**
     * Shows the report title as the name of the editor and its frame.
     */
    public void updateTitles();

    /**
     * Get the name of the change that undo would take back.
     * 
     * @return the undo name
     */
    public String getUndoName();

    /**
     * Get the name of the change that redo would make again.
     * 
     * @return the redo name
     */
    public String getRedoName();

    /**
     * Restores the report to the last state recorded in the undo history.
     */
    public void restore();

    /**
     * Get the Undoable object for execute undo/redo modification.
     * 
     * @return Undoable object
     */
    public Undoable getUndoRedo();

    /**
     * Clears the history of the undo/redo.
     */
    public void clearHistory();

    /**
     * Check whether the document has changes to save.
     * 
     * @return true if the document has changes, false otherwise.
     */
    public boolean isModified();

    /**
     * Shows the properties dialog of the selected elements.
     */
    public void showProperties();

    /**
     * Returns true if selection is not empty, false otherwise.
     * 
     * @return {@code true} if a selection is active in the designer.
     */
    public boolean hasSelection();

    /**
     * Get the selected elements of any type in an array.
     * 
     * @return the array of selected elements
     */
    public Element[] getSelectedElements();

    /**
     * Deletes the selected elements, unless the field browser has the focus.
     * 
     * @return {@code true} if the selected elements were deleted.
     */
    public boolean deleteSelected();

    /**
     * Next time display of the report the element is selected and visible.
     * 
     * @param element which should be selected.
     */
    public void selectElement( Element element );

    /**
     * Returns the flags of the field groups that the field browser shows for this editor.
     * 
     * @return the visible flags
     */
    public int getVisibleFlags();

    /**
     * Get snapShot from field browser for restore the state to new editior.
     * 
     * @return snapshot
     */
    public TreeStateSnapshot getFieldBrowser();

    /**
     * Sets the TreeStateSnapshot for the Fieldbrowser.
     * 
     * @param snapshot the FieldBrowser TreeStateSnapshot.
     */
    public void setFieldBrowser( TreeStateSnapshot snapshot );

    /**
     * Returns the registry of the fields of the report.
     * 
     * @return the FieldVerifierRegistry
     */
    public FieldVerifierRegistry getFieldRegistry();

    /**
     * Dispose the report.
     */
    public void dispose();

    /**
     * Get font provider for the defin source.
     * 
     * @param source the fontbox FontSource
     * @return the intern font provider
     */
    public AbstractFontProvider getFontProvider( FontBoxFactory.FontSource source );

    /**
     * Add font listener to the font provider.
     * 
     * @param combo the fontcombobox
     * @param source the fontbox FontSource
     */
    public void addFontListener( FontComboBox combo, FontBoxFactory.FontSource source );

    /**
     * Remove Font listener from the font provider.
     * 
     * @param combo the fontcombobox
     * @param source the fontbox FontSource
     */
    public void removeFontListener( FontComboBox combo, FontBoxFactory.FontSource source );

    /**
     * Marks the report as not modified, the same as {@link #clearHistory()}.
     */
    public default void clearModified() {
        clearHistory();
    }

    /**
     * Returns the editor that holds the report; this is the editor itself.
     * 
     * @return the editor
     */
    public default ReportEditor getMainEditor() {
        return this;
    }

    /**
     * Returns the component that shows the editor, the same as {@link #getComponent()}.
     * 
     * @return the component
     */
    public default JComponent getMainPanel() {
        return getComponent();
    }

    /**
     * Returns the report of the selected tab, the same as {@link #getSelectedEngine()}.
     * 
     * @return the engine
     */
    public default Engine getReport() {
        return getSelectedEngine();
    }

    /**
     * Returns the registry that validates the fields of the report, the same as {@link #getFieldRegistry()}.
     * 
     * @return the registry
     */
    public default FieldVerifierRegistry getFieldVerifier() {
        return getFieldRegistry();
    }

    /**
     * Returns the flags of the formula editor items that this editor allows: all six.
     * 
     * @return the flags
     */
    public default int getFlags() {
        return 63;
    }

    /**
     * Adds a listener for the changes of the report, the same as {@link #addUndoListener(EngineChangeListener)}.
     * 
     * @param listener the listener
     */
    public default void addEngineChangeListener( EngineChangeListener listener ) {
        addUndoListener( listener );
    }

    /**
     * Removes a listener for the changes of the report.
     * 
     * @param listener the listener
     */
    public default void removeEngineChangeListener( EngineChangeListener listener ) {
        removeUndoListener( listener );
    }

    /**
     * Adds a font combo box, the same as {@link #addFontListener(FontComboBox, FontBoxFactory.FontSource)}.
     * 
     * @param combo the font combo box
     * @param source the font source
     */
    public default void addFontComboBox( FontComboBox combo, FontBoxFactory.FontSource source ) {
        addFontListener( combo, source );
    }

    /**
     * Removes a font combo box, the same as {@link #removeFontListener(FontComboBox, FontBoxFactory.FontSource)}.
     * 
     * @param combo the font combo box
     * @param source the font source
     */
    public default void removeFontComboBox( FontComboBox combo, FontBoxFactory.FontSource source ) {
        removeFontListener( combo, source );
    }

    /**
     * Returns whether the report was changed since it was loaded or saved, the same as {@link #isModified()}.
     * 
     * @return true if changed
     */
    public default boolean isChanged() {
        return isModified();
    }

    /**
     * Marks the report as not changed, the same as {@link #clearHistory()}.
     */
    public default void setNotChanged() {
        clearHistory();
    }

    /**
     * Returns the registry of the fields of the report, the same as {@link #getFieldRegistry()}.
     * 
     * @return the registry
     */
    public default FieldVerifierRegistry getCatalog() {
        return getFieldRegistry();
    }
}
