package com.inet.report.filechooser.toolbar;

import com.inet.report.filechooser.FileChooserPanel;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.selection.FileSelection;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * Base ToolBar
 *
 */
public abstract class BaseToolBar extends JToolBar
{
    private final FileSelection model;

    private final FileChooserPanel context;

    private final FileActions actions;

    /**
     * Initialize the toolbar
     * 
     * @param model the model
     * @param actions the actions
     * @param context the UFC
     */
    public BaseToolBar( FileSelection model, FileActions actions, FileChooserPanel context )
    {
        this.model = model;
        this.actions = actions;
        this.context = context;

        // A non-floatable toolbar cannot be dragged out of its panel.
        this.setFloatable( false );

        // This call runs inside the superclass constructor, before any subclass constructor body
        // or subclass field initializer. The three fields are assigned above so that overrides can
        // already use the getters.
        buildToolBar();
    }

    /**
     * Add a component.
     * 
     * @param component the component
     */
    public void addComponent( Component component )
    {
        this.add( component );
    }

    /**
     * Override to add custom components / remove
     */
    protected abstract void buildToolBar();

    /**
     * Returns the UFC
     * 
     * @return the UFC
     */
    public FileChooserPanel getContext()
    {
        return context;
    }

    /**
     * Returns the model
     * 
     * @return the model
     */
    public FileSelection getSelectionModel()
    {
        return model;
    }

    /**
     * Returns the actions
     * 
     * @return the actions
     */
    public FileActions getActions()
    {
        return actions;
    }

}
