/*
 * Defines the report designer's Edit menu as ten shared static actions, and refreshes their
 * enabled state and tooltips each time the menu opens. When invoked, every action clears the
 * active insert tool; the delete action does so only when an editor is open. Each then forwards to
 * the active ReportEditor, reached through DesignerFrame.instance's model. Undo and redo go to the
 * editor's Undoable, the clipboard and selection commands go to its EditActions handler, and
 * delete and properties go to the editor itself. updateActionStates reads the same editor and
 * handler, so what is enabled matches the document that is active when the menu opens.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.InsertItem;
import com.inet.designer.TransferPropsItem;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.editor.EditActions;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.Undoable;
import com.inet.designer.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * The Edit menu.
 */
@SuppressWarnings("serial")
public class EditMenu extends DesignerAction {

  /**
   * Each label is resolved once, when the class loads. It serves as the action's name and, where
   * the factory passes it again, as its tooltip. Because the fields are static final, a label
   * never changes after startup.
   */
  public static final String undoLabel = Messages.getMessage( "EditActions.Undo" );
  public static final String redoLabel = Messages.getMessage( "EditActions.Redo" );
  public static final String copyLabel = Messages.getMessage( "EditActions.Copy" );
  public static final String cutLabel = Messages.getMessage( "EditActions.Cut" );
  public static final String pasteLabel = Messages.getMessage( "EditActions.Paste" );
  public static final String deleteLabel = Messages.getMessage( "Delete" );
  public static final String duplicateLabel = Messages.getMessage( "EditActions.Duplicate" );
  public static final String selectAllLabel = Messages.getMessage( "EditActions.SelectAll" );
  public static final String propertiesLabel = Messages.getMessage( "Properties_" );
  public static final String transferPropsLabel = Messages.getMessage( "EditActions.TransferProps" );

  //the actions must be declared after the labels, as the static variables are initialized in order of appearance
  public static final NamedAction undoAction = createUndoAction();
  /**
   * These are static instances, so every EditMenu and every component bound to these fields shares
   * one enabled state and one tooltip per action.
   */
  public static final NamedAction redoAction = createRedoAction();
  public static final NamedAction copyAction = createCopyAction();
  public static final NamedAction cutAction = createCutAction();
  public static final NamedAction pasteAction = createPasteAction();
  public static final NamedAction deleteAction = createDeleteAction();
  public static final NamedAction duplicateAction = createDuplicateAction();
  public static final NamedAction selectAllAction = createSelectAllAction();
  public static final NamedAction propertiesAction = createPropertiesAction();
  public static final NamedAction transferPropsAction = createTransferPropsAction();


  @Override
  public Action[] getActions() {
    // The array order is the menu layout. SEPARATOR splits it into undo/redo, the clipboard and
    // selection commands, properties, and transfer format. Cut is listed before copy even though
    // copy is declared first.
    return new Action[]{
        undoAction, redoAction, SEPARATOR,
        cutAction, copyAction, pasteAction, deleteAction,
        duplicateAction, selectAllAction,
        SEPARATOR, propertiesAction, SEPARATOR,
        transferPropsAction};
  }

  private static NamedAction createRedoAction(){
    // The redo shortcut is Y combined with the modifier from getMenuShortcutMask; undo below uses
    // Z the same way.
    return new NamedAction(redoLabel, DesignerIcons.getIcon( "redo_16.png" ), redoLabel, KeyStroke.getKeyStroke( KeyEvent.VK_Y, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        // Clearing the insert tool first ends any pending insertion before the undo history is
        // replayed.
        DesignerApp.setActiveTool( (InsertItem)null );
        // The Undoable comes from getUndoManager, which asks getCurrentDocument for the active
        // editor.
        getUndoManager().redo();
      }
    };
  }

  private static NamedAction createUndoAction(){
    return new NamedAction(undoLabel, DesignerIcons.getIcon( "undo_16.png" ), undoLabel, KeyStroke.getKeyStroke( KeyEvent.VK_Z, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        getUndoManager().undo();
      }
    };
  }

  private static NamedAction createPropertiesAction(){
    // This action has no icon and no separate tooltip, and its shortcut is a bare F4 with no
    // modifier.
    return new NamedAction(propertiesLabel, KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0 )) {
          @Override
      public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
        // showProperties returns quietly when no editor is active.
        showProperties();
      }
    };
  }

  private static NamedAction createTransferPropsAction(){
    // This action has no keystroke, and its tooltip comes from a message key separate from its
    // label.
    return new NamedAction(transferPropsLabel, DesignerIcons.getIcon( "transfer_format_16.png" ), Messages.getMessage( "EditActions.TransferProps.Tooltip" )) {
          @Override
      public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
        // The order matters: the tool is cleared first, then applyTransferFormat may install the
        // TransferPropsItem tool. As a result, the transfer tool ends up active only when exactly
        // one element is selected.
        applyTransferFormat();
      }
    };
  }

  private static NamedAction createCopyAction(){
    return new NamedAction(copyLabel, DesignerIcons.getIcon( "duplicate_16.gif" ), copyLabel, KeyStroke.getKeyStroke( KeyEvent.VK_C, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        // The handler is null when no document is active; in that case the action does nothing
        // beyond clearing the tool.
        EditActions handler = getEditHandler();
        if( handler != null ) {
          handler.copy();
        }
      }
    };
  }

  private static NamedAction createCutAction(){
    return new NamedAction(cutLabel, DesignerIcons.getIcon( "cut.gif" ), cutLabel, KeyStroke.getKeyStroke( KeyEvent.VK_X, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        EditActions handler = getEditHandler();
        if( handler != null ) {
          handler.cut();
        }
      }
    };
  }

  private static NamedAction createPasteAction(){
    return new NamedAction(pasteLabel, DesignerIcons.getIcon( "paste.gif" ), pasteLabel, KeyStroke.getKeyStroke( KeyEvent.VK_V, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        EditActions handler = getEditHandler();
        if( handler != null ) {
          handler.paste();
        }
      }
    };
  }

  private static NamedAction createDeleteAction(){
    return new NamedAction(deleteLabel, DesignerIcons.getIcon( "delete_16.png" ), deleteLabel, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        // Unlike the other actions, this one looks up the editor before touching the tool, so with
        // no document open the active tool is left as it was.
        ReportEditor re = DesignerFrame.instance.getModel().getActiveEditor();
        if(re== null){
          return;
        }
        DesignerApp.setActiveTool( (InsertItem)null );
        // The deletion itself is left to the editor's deleteSelected.
        re.deleteSelected();
      }
    };
  }

  private static NamedAction createDuplicateAction(){
    return new NamedAction(duplicateLabel, KeyStroke.getKeyStroke( KeyEvent.VK_D, getMenuShortcutMask() )) {
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        EditActions handler = getEditHandler();
        // canDelete is the same flag updateActionStates uses to enable this action, and the call
        // forwards to handler.delete().
        if( handler != null && handler.canDelete() ) {
          handler.delete();
        }
      }
    };
  }

  
  private static NamedAction createSelectAllAction(){
    return new NamedAction(selectAllLabel, KeyStroke.getKeyStroke( KeyEvent.VK_A, getMenuShortcutMask() )){
      @Override
      public void actionPerformed( ActionEvent e ) {
        DesignerApp.setActiveTool( (InsertItem)null );
        EditActions handler = getEditHandler();
        // The canSelectAll check repeats the enable test, because a keystroke can arrive without
        // the menu being reopened.
        if( handler != null && handler.canSelectAll() ) {
          handler.selectAll();
        }
      }
    };
  }

  @Override
  public void menuSelected( MenuEvent e ) {
    // States are recomputed on every menu opening rather than tracked continuously.
    updateActionStates();
  }

  /**
   * Updates the enabled state and the tooltips of the edit actions for the current document.
   */
  public static void updateActionStates() {
    ReportEditor re = DesignerFrame.instance.getModel().getActiveEditor();
    // hasSelection is false when no editor is open; it alone enables delete and properties.
    boolean hasSelection = re != null && re.hasSelection();

    boolean canUndo = re != null && re.getUndoRedo().canUndo();
    boolean canRedo = re != null && re.getUndoRedo().canRedo();

    // canUndo implies that re is non-null, so getUndoName is safe to call here. With history
    // available, the tooltip is built from "EditActions.Undo1" and the undo name; otherwise it
    // falls back to the plain label. Redo works the same way.
    undoAction.putValue( Action.SHORT_DESCRIPTION, canUndo ? Messages.getMessage1( "EditActions.Undo1", re.getUndoName() ) : Messages.getMessage( "EditActions.Undo" ) );
    redoAction.putValue( Action.SHORT_DESCRIPTION, canRedo ? Messages.getMessage1( "EditActions.Redo1", re.getRedoName() ) : Messages.getMessage( "EditActions.Redo" ) );

    undoAction.setEnabled( canUndo );
    redoAction.setEnabled( canRedo );

    EditActions handler = getEditHandler();
    cutAction.setEnabled( handler != null && handler.canCut() );
    copyAction.setEnabled( handler != null && handler.canCopy() );
    pasteAction.setEnabled( handler != null && handler.canPaste() );
    // The duplicate action's enabled state is tied to canDelete, which matches the guard in its
    // actionPerformed.
    duplicateAction.setEnabled( handler != null && handler.canDelete() );
    selectAllAction.setEnabled( handler != null && handler.canSelectAll() );

    deleteAction.setEnabled( hasSelection );
    propertiesAction.setEnabled( hasSelection );

    // The && chain stops at hasSelection, which is false whenever re is null, so getSelectedElements()
    // is reached only with an open document.
    transferPropsAction.setEnabled( hasSelection && re.getSelectedElements().length < 2 && hasReportEditor() );

  }

  /**
   * @return the ReportEditor in the current document
   */
  private static ReportEditor getCurrentDocument() {
    // Returns null when no document is open; every helper below checks for that.
    return DesignerFrame.instance.getModel().getActiveEditor();
  }

  /**
   * @return the UndoRedo for the current document
   */
  private static Undoable getUndoManager() {
    // Null without an editor; the undo and redo actions call straight through on the value this
    // returns.
    ReportEditor re = getCurrentDocument();
    if( re != null ) {
      return re.getUndoRedo();
    }
    return null;
  }

  /**
   * @return the handler for the current document
   */
  private static EditActions getEditHandler() {
    // Callers treat null as "no document" and skip the edit command.
    ReportEditor re = getCurrentDocument();
    if( re != null ) {
      return re.getEditActions();
    }
    return null;
  }

  private static void applyTransferFormat() {
    ReportEditor re = getCurrentDocument();
    if (re != null){
      Object[] selectedElements = re.getSelectedElements();
      // Only a single selection installs the transfer tool. For example, with two elements the
      // length is 2, no tool is set, and the tool cleared by the caller stays cleared.
      if( selectedElements.length == 1 ){
        // TransferPropsItem.getInstance supplies the tool, which becomes the active tool in
        // DesignerApp.
        InsertItem tool = TransferPropsItem.getInstance();
        DesignerApp.setActiveTool( tool );
      }
    }
  }

  /**
   * This method is package-private, so other classes in the menu package can open the properties
   * view as well.
   */
  static void showProperties() {
    ReportEditor re = DesignerFrame.instance.getModel().getActiveEditor();
    // With no open document there is nothing to show.
    if( re == null ){
      return;
    }
    // What the properties view shows is decided by the editor, based on its current selection.
    re.showProperties();
  }
}
