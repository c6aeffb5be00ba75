package com.inet.designer;

import com.inet.designer.actions.toolbar.FontToolBarPanel;
import com.inet.report.Engine;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.text.SimpleAttributeSet;

/**
 * Services of the designer that depend on the environment it runs in.
 */
public interface DesignerContext
{

    /**
     * Should we ask for confirmation on modification of the report?
     *
     * @return {@code true} if we should ask for confirmation on modification.
     */
    public boolean askForConfirmationOnModification();

    /**
     * Show an error message dialog.
     *
     * @param title the title
     * @param errorMessage the error message
     */
    public void showError( String title, String errorMessage );

    /**
     * Show an error message dialog.
     *
     * @param title the title
     * @param e a throwable to show as exception message
     */
    public void showError( String title, Throwable e );

    /**
     * Get the font name in context.
     *
     * @param vc the VE
     * @return the font name
     */
    public String getFontName( Object vc );

    /**
     * Get the font size in context.
     *
     * @param vc the VE
     * @return the font size
     */
    public int getFontSize( Object vc );

    /**
     * Is the respective font style enabled in context?
     *
     * @param key the font style to be evaluated
     * @param vc a {@code VE}
     * @return {@code true} if the font style is enabled
     */
    public boolean isFontStyleEnabled( String key, Object vc );

    /**
     * Set the Field Browser engine.
     *
     * @param fieldsBrowserEngine the engine
     */
    public void setFieldsBrowserEngine( Engine fieldsBrowserEngine );

    /**
     * return an attribute set containing the current selected font.
     *
     * @return a {@code SimpleAttributeSet}
     */
    public SimpleAttributeSet getNewFontAttributes();

    /**
     * Binds an undo action into the given input and action maps. The key stroke used is left to
     * the context.
     */
    public void registerUndo( InputMap im, ActionMap am, Action undoAction );

    /**
     * Counterpart of registerUndo for the redo action.
     */
    public void registerRedo( InputMap im, ActionMap am, Action redoAction );

    /**
     * Flag that specifies if the designer runs in a native context.
     *
     * @return true if the designer runs natively
     */
    public boolean isNative();

    /**
     * Tells whether dialogs are to be created anew instead of being reused.
     */
    public boolean recreateDialogs();

    /**
     * Create the font tool bar panel for this context.
     *
     * @return created font-toolbar panel
     */
    public FontToolBarPanel createFontToolBarPanel();
}
