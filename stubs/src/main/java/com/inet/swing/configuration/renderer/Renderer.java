/*
 * Stand-in for the Swing library's configuration renderer: the input component of one configuration property.
 */
package com.inet.swing.configuration.renderer;

import javax.swing.JComponent;
import javax.swing.JLabel;

import com.inet.classloader.I18nMessages;

/**
 * Shows and edits the value of one configuration property.
 */
public interface Renderer
{
    /** The texts of the configuration renderers. */
    public static final I18nMessages MSG_RENDERER = new I18nMessages( "com.inet.swing.configuration.renderer.i18n.LanguageResources", Renderer.class );

    /**
     * Shows the current value of the property again.
     */
    public void refreshValue();

    /**
     * Returns the component that shows the property.
     * @return the component
     */
    public JComponent renderComponent0();

    /**
     * Returns the label of the property, or null if the renderer has none.
     * @return the label
     */
    public JLabel getLabelElement();

    /**
     * Moves the focus to the input.
     */
    public void focusInput();
}
