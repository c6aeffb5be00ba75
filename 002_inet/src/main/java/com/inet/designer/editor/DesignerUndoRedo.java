package com.inet.designer.editor;

import com.inet.designer.reportbrowser.ReportBrowser;

/**
 * The designers undo and redo functions are controlled by this class. The manager is build on the DocumentUndoManager
 * and saves the states of the owning window before and restores them after each undo, redo and save.
 */
public class DesignerUndoRedo extends DocumentUndoManager
{

    private EditorComponent owner;

    /**
     * Creates a new undo manager.
     * 
     * @param owner the owning editor component
     */
    public DesignerUndoRedo( EditorComponent owner )
    {
        super( owner );
        this.owner = owner;
    }

    /**
     * Saves the states, performs the undo of the super class and restores the states.
     */
    @Override
    public void undo()
    {
        // The field browser is flagged as restoring for the whole undo, including saving and
        // restoring the states. The flag is skipped when there is no field browser.
        if( owner.getFieldBrowser() != null )
        {
            owner.getFieldBrowser().setRestoring( true );
        }
        // save the current state and restore an earlier state
        owner.saveStates();
        // The states must be saved before the undo, because restoreStates relies on what
        // saveStates captured.
        super.undo();
        owner.restoreStates();
        if( owner.getFieldBrowser() != null )
        {
            owner.getFieldBrowser().setRestoring( false );
        }
    }

    /**
     * Saves the states, performs the redo of the super class, updates the report browser and restores the states.
     */
    @Override
    public void redo()
    {
        // save the current state and restore a later state
        owner.saveStates();
        super.redo();
        // After a redo, the report browser shows the engine of the selected tab, or no report when
        // no tab is selected.
        DesignerDocument document = owner.getSelectedTab();
        if( document == null )
        {
            // set null as report, if no tab available
            ReportBrowser.getInstance().setReport( null );
        }
        else
        {
            ReportBrowser.getInstance().setReport( document.getEngine() );
        }
        owner.restoreStates();
    }

    /**
     * Returns true only if the super class allows it and a document is selected.
     */
    @Override
    public boolean canUndo()
    {
        DesignerDocument document = owner.getSelectedTab();
        // Without a selected tab, undo is refused even if the history holds edits.
        return super.canUndo() && document != null;
    }

    /**
     * Returns true only if the super class allows it and a document is selected.
     */
    @Override
    public boolean canRedo()
    {
        DesignerDocument document = owner.getSelectedTab();
        return super.canRedo() && document != null;
    }

    /**
     * {@inheritDoc} In comparison to the method of the super class, the designer undo manager saves the states before
     * and restores them after restoring the report.
     */
    @Override
    public void restore()
    {
        // remember the current tab so that the selection does not switch
        int oldIndex = owner.tabbedPane.getSelectedIndex();

        // The same save, act and restore order as in undo keeps the window state across restoring.
        owner.saveStates();
        super.restore();
        owner.restoreStates();

        // reset the selected tab
        owner.selectTab( oldIndex );

        DesignerDocument document = owner.getSelectedTab();
        if( document == null )
        {
            // set null as report, if no tab available
            ReportBrowser.getInstance().setReport( null );
        }
        else
        {
            ReportBrowser.getInstance().setReport( document.getEngine() );
        }

    }
}
