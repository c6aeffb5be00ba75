package com.inet.designer;

import com.inet.designer.actions.toolbar.FontToolBar;
import com.inet.report.Engine;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.text.SimpleAttributeSet;

/**
 * Extension interface for {@link DesignerApp} to provide specific functionality for different designer types.
 */
public interface DesignerContext
{

    /**
     * Returns true when editor modification shall create a confirmation dialog. e.g. Modifing using drag and drop.
     *
     * @return true if confirmation dialog shall be shown
     */
    boolean askForConfirmationOnModification();

    /**
     * Show a error message.
     *
     * @param message the message
     * @param details the details
     */
    void showError( String message, String details );

    /**
     * Show a error message with the exception data.
     *
     * @param message the short message or null
     * @param t the throwable to show
     */
    void showError( String message, final Throwable t );

    /**
     * Gets the name of the font.
     *
     * @param font the font instance
     * @return the name.
     */
    String getFontName( Object font );

    /**
     * Gets the size of the font.
     *
     * @param font the font instance
     * @return the size
     */
    int getFontSize( Object font );

    /**
     * Gets if one of the font styles is enabled.
     *
     * @param style the font name or StyleConstants.ITALIC or StyleConstants.Bold
     * @param font the font
     * @return true if enabled.
     */
    boolean isFontStyleEnabled( String style, Object font );

    /**
     * Sets the engine to use in the fields browser.
     *
     * @param engine the engine
     */
    void setFieldsBrowserEngine( Engine engine );

    /**
     * Gets the attribute set for the new font action
     *
     * @return the normal attribute set without styles
     */
    SimpleAttributeSet getNewFontAttributes();

    /**
     * Will add intents for the given action to support native undo via cmd+z
     *
     * @param map the input map
     * @param actionMap the action map
     * @param action the undo action
     */
    void registerUndo( InputMap map, ActionMap actionMap, Action action );

    /**
     * Will add intents for the given action to support native redo via cmd+shift+z
     *
     * @param map the input map
     * @param actionMap the action map
     * @param action the redo action
     */
    void registerRedo( InputMap map, ActionMap actionMap, Action action );

    /**
     * Returns true if this is a native designer.
     *
     * @return true if native
     */
    boolean isNative();

    /**
     * Returns true if dialogs must be recreated for using.
     *
     * @return true if dialogs must be recreated for using
     */
    boolean recreateDialogs();

    /**
     * Creates the panel with the font styles.
     *
     * @return the toolbar instance
     */
    FontToolBar createFontToolBarPanel();
}
