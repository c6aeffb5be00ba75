/*
 * Toolbar with the new-folder and reload actions, each drawn as a standalone segmented button. The
 * base constructor calls buildToolBar only after it has stored the actions, so getActions() is
 * ready here, and each add(Action) builds its button through createActionComponent.
 */
package com.inet.report.filechooser.toolbar;

import com.inet.report.filechooser.FileChooserPanel;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.selection.FileSelection;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * ActionToolBar
 * Contains action like new folder, reload, ...
 */
public class ActionToolBar extends BaseToolBar
{

    /**
     * Initialize the toolbar
     * 
     * @param model the model
     * @param context the UFC
     * @param icons the icons
     */
    public ActionToolBar( FileSelection model, FileActions icons, FileChooserPanel context )
    {
        super( model, icons, context );
        this.setBorder( null );
    }

    @Override
    protected JButton createActionComponent( Action a )
    {
        JButton createActionComponent = super.createActionComponent( a );
        // Client properties that a look and feel may read to draw a segmented button; "only" marks
        // a segment with no neighbours.
        createActionComponent.putClientProperty( "JButton.buttonType", "segmented" );
        createActionComponent.putClientProperty( "JButton.segmentPosition", "only" );
        return createActionComponent;
    }

    @Override
    protected void buildToolBar()
    {
        add( getActions().getNewFolderAction() );
        add( getActions().getReloadAction() );
    }

}
