/*
 * Stand-in for the Swing library's button factory: creates the plain, tool bar and toggle buttons of the dialogs.
 */
package com.inet.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Creates buttons. The methods are static; {@link LaF#BUTTONFACTORY} is an instance for calls through the look and
 * feel.
 */
public class ButtonFactory
{
    /**
     * Creates a button with a text.
     * @param text the text
     * @return the button
     */
    public static JButton createPlainButton( String text )
    {
        return new JButton( text );
    }

    /**
     * Creates a button with an icon.
     * @param icon the icon
     * @return the button
     */
    public static JButton createPlainButton( Icon icon )
    {
        return new JButton( icon );
    }

    /**
     * Creates a button of an action.
     * @param action the action
     * @return the button
     */
    public static JButton createPlainButton( Action action )
    {
        return new JButton( action );
    }

    /**
     * Creates a button with an icon and a tool tip.
     * @param icon the icon
     * @param toolTip the tool tip
     * @return the button
     */
    public static JButton createPlainButton( Icon icon, String toolTip )
    {
        JButton button = new JButton( icon );
        button.setToolTipText( toolTip );
        return button;
    }

    /**
     * Creates a small button of an action that shows only the icon of the action.
     * @param action the action
     * @param toolTip the tool tip
     * @return the button
     */
    public static JButton createSmallButton( Action action, String toolTip )
    {
        JButton button = createToolBarButton( action, toolTip );
        button.setMargin( new Insets( 0, 0, 0, 0 ) );
        return button;
    }

    /**
     * Creates a tool bar button with an icon.
     * @param icon the icon
     * @param toolTip the tool tip
     * @return the button
     */
    public static JButton createToolBarButton( Icon icon, String toolTip )
    {
        JButton button = new JButton( icon );
        button.setToolTipText( toolTip );
        toolBarStyle( button );
        return button;
    }

    /**
     * Creates a tool bar button of an action; it shows the icon of the action, not its name.
     * @param action the action
     * @param toolTip the tool tip, or null for the name of the action
     * @return the button
     */
    public static JButton createToolBarButton( Action action, String toolTip )
    {
        JButton button = new JButton( action );
        button.setHideActionText( button.getIcon() != null );
        button.setToolTipText( toolTip != null ? toolTip : (String)action.getValue( Action.NAME ) );
        toolBarStyle( button );
        return button;
    }

    /**
     * Creates a tool bar button of an action with a fixed size.
     * @param action the action
     * @param toolTip the tool tip
     * @param margin the margin, or null for the default
     * @param width the width
     * @param height the height
     * @return the button
     */
    public static JButton createToolBarButton( Action action, String toolTip, Insets margin, int width, int height )
    {
        JButton button = createToolBarButton( action, toolTip );
        if( margin != null )
        {
            button.setMargin( margin );
        }
        Dimension size = new Dimension( width, height );
        button.setPreferredSize( size );
        button.setMinimumSize( size );
        button.setMaximumSize( size );
        return button;
    }

    /**
     * Creates a tool bar toggle button of an action.
     * @param action the action
     * @param toolTip the tool tip
     * @return the button
     */
    public static JToggleButton createToggleButton( Action action, String toolTip )
    {
        JToggleButton button = new JToggleButton( action );
        button.setHideActionText( button.getIcon() != null );
        button.setToolTipText( toolTip );
        toolBarStyle( button );
        return button;
    }

    /**
     * Joins a button and the small button that opens its drop down, so that they look as one.
     * @param mainButton the main button
     * @param dropDownButton the drop down button
     */
    public static void createDropDownButton( JButton mainButton, JButton dropDownButton )
    {
        mainButton.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 0 ) );
        dropDownButton.setBorder( BorderFactory.createEmptyBorder( 2, 0, 2, 2 ) );
        dropDownButton.setFocusable( false );
    }

    /**
     * Creates a tool bar that cannot be dragged out of its window.
     * @param orientation {@link javax.swing.SwingConstants#HORIZONTAL} or {@link javax.swing.SwingConstants#VERTICAL}
     * @return the tool bar
     */
    public static JToolBar createFixedToolBar( int orientation )
    {
        JToolBar toolBar = new JToolBar( orientation );
        toolBar.setFloatable( false );
        toolBar.setRollover( true );
        return toolBar;
    }

    private static void toolBarStyle( javax.swing.AbstractButton button )
    {
        button.setFocusable( false );
        button.setRolloverEnabled( true );
        button.setMargin( new Insets( 2, 2, 2, 2 ) );
    }
}
