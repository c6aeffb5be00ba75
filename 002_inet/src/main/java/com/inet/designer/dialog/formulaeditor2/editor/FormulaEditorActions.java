/*
 * Provides the Swing actions for the formula editor's toolbar, context menu and key bindings, each
 * one reading or changing state on the single FormulaEditor given to the constructor. Toggle
 * actions flip editor settings such as gutter, side panel and highlighting, and the edit actions
 * delegate to the text pane and its UndoManager. Two search flows build a formula tree with
 * FormulaTreeBuilder, prune it and show it in a FormulaReferenceDialog. When that dialog fires
 * "Show", the formula held in the formulaField property is opened. The list getters call prepare()
 * on every action so enabled states match the caret and clipboard at the moment they are fetched.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.DesignerAction.NamedAction;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.FormulaTreeBuilder;
import com.inet.designer.dialog.formulaeditor2.SQLFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.debugger.DebuggerAction;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.formula.debug.ReferenceFinder;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.highlighter.Descriptor.TYPE;
import com.inet.report.formula.userfunctions.UserFunction;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.UndoManager;

/**
 * Holds the actions available in the formula editor.
 */
public class FormulaEditorActions
{

    /**
     * The editor every action reads and changes; assigned once in the constructor. Inner actions
     * reach it through FormulaEditorActions.this only when they run, so the field initializers
     * below can be built before it is set.
     */
    private FormulaEditor editor;

    /**
     * Formula opened when a result dialog reports "Show"; it is null until setFormulaField is
     * called.
     */
    private FormulaField formulaField;

    /**
     * Localized labels, resolved once when the class loads; several of them also serve as action
     * names and titles of message dialogs.
     */
    private static final String SHOW_LINE_NUMBERS = Messages.getMsg( "FormulaEditor.showLineNumbers" ); //$NON-NLS-1$

    private static final String GO_TO_LINE =       Messages.getMsg( "LineNumTextPane.goToLine" ); //$NON-NLS-1$

    private static final String UNDO =              Messages.getMsg( "EditActions.Undo" ); //$NON-NLS-1$

    private static final String REDO =              Messages.getMsg( "EditActions.Redo" ); //$NON-NLS-1$

    private static final String SHOW_OVERVIEW_BAR =   Messages.getMsg( "FormulaEditor.showOverviewBar" ); //$NON-NLS-1$

    private static final String TOGGLE_MARK_OCCURRENCES =  Messages.getMsg( "FormulaEditor.toggleMarkOccurrences" ); //$NON-NLS-1$

    private static final String TOGGLE_COMMENT =  Messages.getMsg( "FormulaEditor.toggleComment" ); //$NON-NLS-1$

    private static final String OPEN_DECLARATION =    Messages.getMsg( "EditActions.openDelaration" ); //$NON-NLS-1$

    private static final String FORMULA_TEXT_SEARCH =    Messages.getMsg( "EditActions.formulaTextSearch" ); //$NON-NLS-1$

    private static final String TEXT_SEARCH =               Messages.getMsg( "EditActions.TextSearch" ); //$NON-NLS-1$

    private static final String COPY =               Messages.getMsg( "EditActions.Copy" ); //$NON-NLS-1$

    private static final String CUT =               Messages.getMsg( "EditActions.Cut" ); //$NON-NLS-1$

    private static final String PASTE =              Messages.getMsg( "EditActions.Paste" ); //$NON-NLS-1$

    /**
     * Shared by textSearchAction as its accelerator and as the key it looks up in the text pane's
     * InputMap, so both uses must stay the same stroke.
     */
    private final static KeyStroke FIND_KEY_STROKE = KeyStroke.getKeyStroke( KeyEvent.VK_F, DesignerAction.getMenuShortcutMask() );

    private DesignerAction.ToggleAction showLineNumbersAction = new DesignerAction.ToggleAction( SHOW_LINE_NUMBERS, //
        null, // 
        SHOW_LINE_NUMBERS, //
        KeyStroke.getKeyStroke( KeyEvent.VK_L, DesignerAction.getMenuShortcutMask() | InputEvent.SHIFT_DOWN_MASK ), //
        null )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Inverts the gutter's current visibility, since isSelected reads it straight from the
            // gutter rather than keeping its own flag.
            FormulaEditorActions.this.editor.getBreakPointGutter().setGutterVisible( !isSelected() );
        }


        @Override
        public boolean isSelected()
        {
            // Selection is always derived from the gutter, so it cannot drift from what is
            // displayed.
            return FormulaEditorActions.this.editor.getBreakPointGutter().isGutterVisible();
        }


        @Override
        public boolean isChecked()
        {
            return true;
        }

    };

    private DesignerAction.ToggleAction showOverviewBarAction = new DesignerAction.ToggleAction( SHOW_OVERVIEW_BAR, //
        null, // 
        SHOW_OVERVIEW_BAR, //
        null, // 
        null )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // The event source must be a JMenuItem, because the cast throws for any other source.
            JMenuItem mi = (JMenuItem)e.getSource();
            // Applies the selection state the menu item already shows as the requested visibility.
            FormulaEditorActions.this.editor.setSidePanelVisible( mi.isSelected() );
            // Re-syncs the item with the visibility the editor actually reports, so the checkmark
            // matches the panel even if the request was not applied.
            mi.setSelected( FormulaEditorActions.this.editor.isSidePanelVisible() );
        }


        @Override
        public boolean isSelected()
        {
            return FormulaEditorActions.this.editor.isSidePanelVisible();
        }


        @Override
        public boolean isChecked()
        {
            return false;
        }
    };

    private DebuggerAction debuggerAction;

    private DesignerAction.ToggleAction markOccurrencesAction = new DesignerAction.ToggleAction( TOGGLE_MARK_OCCURRENCES, //
        null, // 
        TOGGLE_MARK_OCCURRENCES, //
        KeyStroke.getKeyStroke( KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK ), //
        null )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Reads the flag from the editor context and writes back its inverse; the context is
            // the only place this state is kept.
            boolean value = FormulaEditorActions.this.editor.getContext().isHighlightingEnabled();
            FormulaEditorActions.this.editor.getContext().setHighlightingEnabled( !value );
        }


        @Override
        public boolean isSelected()
        {
            return FormulaEditorActions.this.editor.getContext().isHighlightingEnabled();
        }


        @Override
        public boolean isChecked()
        {
            return true;
        }

    };

    private DesignerAction.NamedAction toggleCommentAction = new DesignerAction.NamedAction( TOGGLE_COMMENT, //
        KeyStroke.getKeyStroke( KeyEvent.VK_7, DesignerAction.getMenuShortcutMask() ) )
    {
        // no icon
        {
            // Clears any icon the NamedAction constructor may set, so the menu entry shows text
            // only; the same is done for the other icon-free actions below.
            putValue( Action.SMALL_ICON, null );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            FormulaEditorActions.this.editor.toggleComment();
        }

    };

    private DesignerAction.NamedAction undoAction = new DesignerAction.NamedAction( UNDO, //
        DesignerIcons.getIcon( "undo_16.png" ), //$NON-NLS-1$ 
        UNDO, //
        KeyStroke.getKeyStroke( KeyEvent.VK_Z, DesignerAction.getMenuShortcutMask() ) )//
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // UndoManager.undo throws CannotUndoException when nothing can be undone, so the call
            // is guarded even though prepare() already disables the action.
            if( getUndoManager().canUndo() )
            {
                FormulaEditorActions.this.editor.getTextPane().getUndoManager().undo();
            }
        }


        @Override
		public void prepare()
        {
            // Enabled state is only refreshed when prepare() runs, for example when getMenuActions
            // builds the menu.
            setEnabled( getUndoManager().canUndo() );
        }
    };

    private DesignerAction.NamedAction redoAction = new DesignerAction.NamedAction( REDO, //
        DesignerIcons.getIcon( "redo_16.png" ), //$NON-NLS-1$
        REDO, // 
        KeyStroke.getKeyStroke( KeyEvent.VK_Y, DesignerAction.getMenuShortcutMask() ) )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Guarded for the same reason as undo: redo throws CannotRedoException when nothing
            // can be redone.
            if( getUndoManager().canRedo() )
            {
                FormulaEditorActions.this.editor.getTextPane().getUndoManager().redo();
            }
        }


        @Override
		public void prepare()
        {
            setEnabled( getUndoManager().canRedo() );
        }
    };

    private DesignerAction.NamedAction copyAction = new DesignerAction.NamedAction( COPY, //
        DesignerIcons.getIcon( "duplicate_16.gif" ), //$NON-NLS-1$ 
        COPY, // 
        KeyStroke.getKeyStroke( KeyEvent.VK_C, DesignerAction.getMenuShortcutMask() ) )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FormulaEditorActions.this.editor.getTextPane().copy();
        }


        @Override
		public void prepare()
        {
            // Copy and cut are enabled only while the text pane has a selection; getSelectedText
            // returns null when there is none.
            setEnabled( FormulaEditorActions.this.editor.getTextPane().getSelectedText() != null );
        }
    };

    private DesignerAction.NamedAction cutAction = new DesignerAction.NamedAction( CUT, //
        DesignerIcons.getIcon( "cut.gif" ), //$NON-NLS-1$ 
        CUT, //
        KeyStroke.getKeyStroke( KeyEvent.VK_X, DesignerAction.getMenuShortcutMask() ) )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FormulaEditorActions.this.editor.getTextPane().cut();
        }


        @Override
		public void prepare()
        {
            setEnabled( FormulaEditorActions.this.editor.getTextPane().getSelectedText() != null );
        }
    };

    private DesignerAction.NamedAction pasteAction = new DesignerAction.NamedAction( PASTE, //
        DesignerIcons.getIcon( "paste.gif" ), //$NON-NLS-1$ 
        PASTE, // 
        KeyStroke.getKeyStroke( KeyEvent.VK_V, DesignerAction.getMenuShortcutMask() ) )//
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FormulaEditorActions.this.editor.getTextPane().paste();
        }


        @Override
		public void prepare()
        {
            // Paste is enabled only when the system clipboard offers plain text in the string
            // flavor.
            setEnabled( FormulaEditorActions.this.editor.getTextPane().getToolkit().getSystemClipboard().isDataFlavorAvailable( DataFlavor.stringFlavor ) );
        }
    };


    /**
     * Action "Go to line".
     */
    private DesignerAction.NamedAction goToLineAction = new DesignerAction.NamedAction( GO_TO_LINE, //
        KeyStroke.getKeyStroke( KeyEvent.VK_L, DesignerAction.getMenuShortcutMask() ) )
    {
        // no icon
        {
            putValue( Action.SMALL_ICON, null );
        }

        // Left empty so the action stays enabled regardless of context.
        @Override
        public void prepare()
        {

        }


        @Override
        public void actionPerformed( ActionEvent e )
        {
            FormulaEditorActions.this.editor.showGotoLineDialog();
        }
    };

    private DesignerAction.NamedAction textSearchAction = new DesignerAction.NamedAction( TEXT_SEARCH, TEXT_SEARCH, FIND_KEY_STROKE )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Forwards to whatever find handler the text pane registered for the same key stroke;
            // the InputMap entry is used only if that object is itself an ActionListener,
            // otherwise nothing happens.
            Object actionName = FormulaEditorActions.this.editor.getTextPane().getInputMap().get( FIND_KEY_STROKE );
            if( actionName instanceof ActionListener )
            {
                ((ActionListener)actionName).actionPerformed( e );
            }
        }
    };

    // search for a text in a formula field
    private DesignerAction.NamedAction formulaTextSearchAction = new DesignerAction.NamedAction( FORMULA_TEXT_SEARCH, //
        FORMULA_TEXT_SEARCH, //
        KeyStroke.getKeyStroke( KeyEvent.VK_T, DesignerAction.getMenuShortcutMask() ) )
    {
        // no icon
        {
            putValue( Action.SMALL_ICON, null );
        }

        // Kept as a field so the listener below can dispose the dialog it closes.
        private JDialog dialog;

        private ActionListener listener = new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposes the result dialog first; for the "Show" command it then opens the
                // formula returned by getFormulaField, which the caller must have set beforehand.
                dialog.dispose();
                if( "Show".equals(e.getActionCommand()))
                {
                    editor.setFormula( new FormulaFieldItem( getFormulaField()), true );
                }
            }
            
        };


        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Prefills the prompt with the current selection; a null result means the user
            // cancelled, and nothing else happens.
            String text = JOptionPane.showInputDialog( FormulaEditorActions.this.editor.getTextPane(), Messages.getMsg( "FormulaEditor.TextSearch.Msg" ), //$NON-NLS-1$
                FormulaEditorActions.this.editor.getTextPane().getSelectedText() );

            if( text != null )
            {
                try
                {
                    Engine engine = FormulaEditorActions.this.editor.getEngine();
                    // Searches from the parent engine, so a formula edited in a subreport still
                    // searches the whole report tree built from the main engine.
                    if( engine.isSubEngine() )
                    {
                        engine = engine.getParent();
                    }

                    // The formula being edited is only known when the editor holds a
                    // FormulaFieldItem; otherwise field stays null and nothing is excluded by
                    // identity.
                    EditorItem item = editor.getFormula();
                    FormulaField field = null;
                    if( item instanceof FormulaFieldItem )
                    {
                        field = ((FormulaFieldItem)item).getFormulaField();
                    }
                    // The search string is lowercased here and each formula is lowercased in
                    // pruneNodes, so matching ignores case: "SUM" finds "Sum({x})".
                    DefaultMutableTreeNode rootNode = findNodes( text.toLowerCase(), engine, field);
                    // An empty tree after pruning means no match, reported with an information
                    // message instead of an empty dialog.
                    if( rootNode.getChildCount() == 0 )
                    {
                        JOptionPane.showMessageDialog( FormulaEditorActions.this.editor.getTextPane(),
                            Messages.getMsg( "FormulaEditor.TextSearch.NoResult", text ), OPEN_DECLARATION, //$NON-NLS-1$
                            JOptionPane.INFORMATION_MESSAGE );
                    }
                    else
                    {
                        // The result dialog is created with the onlyGray flag false, whereas the
                        // variable lookup passes true.
                        dialog = createResultDialog (rootNode, false,listener, field);
                        dialog.setVisible(true);
                    }
                }
                catch( Exception e1 )
                {
                    // Any failure while building or pruning the tree is logged as an error and
                    // shown to the user with the exception text.
                    DesignerLog.logError( e1 );
                    JOptionPane.showMessageDialog( FormulaEditorActions.this.editor.getTextPane(),
                        Messages.getMsg( "FormulaEditor.TextSearch.error", e1.getMessage() ), OPEN_DECLARATION, //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE );
                }
            }
        }


        private DefaultMutableTreeNode findNodes( String searchString, Engine engine, FormulaField field ) throws ReportException
        {
            // Starts from the full formula tree of the engine and removes what does not match.
            DefaultMutableTreeNode rootNode = FormulaTreeBuilder.buildFormulaTree( engine );
            // The literal "*" skips pruning and lists every formula.
            if( !searchString.equals( "*" ) ) //$NON-NLS-1$
            {
                pruneNodes( searchString, rootNode, field);
            }

            return rootNode;
        }


        // Walks children from the last index down, so removing child i never shifts the indexes
        // still to be visited. Children are pruned before the parent check, which lets a group
        // whose formulas were all removed be removed as well.
        private void pruneNodes( String searchString, DefaultMutableTreeNode idx, FormulaField field)
        {
            for( int i = idx.getChildCount() - 1; i >= 0; i-- )
            {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)idx.getChildAt( i );
                if( treeNode.getChildCount() > 0 )
                {
                    pruneNodes( searchString, treeNode, field );
                }
                if( treeNode.getUserObject() instanceof FormulaField )
                {
                    FormulaField formulaField = (FormulaField)treeNode.getUserObject();
                    // The formula currently being edited is always dropped from the results, even
                    // when its text matches.
                    if (formulaField.equals( field ))
                    {
                        idx.remove( i );                        
                    }
                    else if (formulaField.getFormula().toLowerCase().indexOf( searchString ) == -1 )
                    {
                        idx.remove( i );
                    }
                }
                else if( treeNode.getChildCount() == 0 )
                {
                    idx.remove( i );
                }
            }
        }
    };

    private DesignerAction.NamedAction openDeclarationAction = new DesignerAction.NamedAction( OPEN_DECLARATION, //
        OPEN_DECLARATION, //
        KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0 ) )
    {
        // Token under the caret as last read by prepare(); actionPerformed relies on this cached
        // value.
        private Descriptor descriptor;

        private JDialog dialog;

        // Set only on the variable branch; the catch block reads it to choose between the
        // find-references and open-declaration messages.
        private boolean variableLookup;

        private ActionListener listener = new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                if( "Show".equals(e.getActionCommand()))
                {
                    editor.setFormula( new FormulaFieldItem( getFormulaField()), true );
                }
            }
            
        };


        @Override
        public void prepare()
        {
            // Enabled only when the editor reports a descriptor of type user function, field
            // reference or variable.
            boolean enable = false;
            descriptor = editor.getDescriptor();
            if( descriptor != null )
            {
                enable = descriptor.getType() == TYPE.userFunction //
                    || descriptor.getType() == TYPE.fieldReference //
                    || descriptor.getType() == TYPE.variable;
            }
            setEnabled( enable );
        }


        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Refreshes the descriptor first, because the action can be fired by its key stroke
            // without a prior prepare() call.
            prepare();
            if( !isEnabled() )
            {
                return;
            }

            String res = null;
            if( descriptor != null )
            {
                int start = descriptor.getStart();
                int len = descriptor.getLength();
                // Reads the token's exact source text and lowercases it, so all lookups below use
                // the lowercased name.
                res = FormulaEditorActions.this.editor.getTextRange( start, len );			
                res = res.toLowerCase();
                if( res == null || res.length() == 0 )
                {
                    return;
                }

                try
                {
                    if( descriptor.getType() == TYPE.userFunction )
                    {
                        // Looks up the user function by the token text and opens it in the editor.
                        UserFunction uf = editor.getEngine().getFields().getFunction( res );
                        editor.setFormula( new UserFunctionItem( uf ), true );
                    }
                    else if( descriptor.getType() == TYPE.fieldReference )
                    {
                        if( res.startsWith( "{@" ) ) //$NON-NLS-1$
                        {
                            // Strips the two-character prefix and the closing brace, so "{@total}"
                            // yields "total".
                            String fieldName = res.substring( 2, res.length() - 1 );
                            FormulaField formulaField = editor.getEngine().getFields().getFormulaField( fieldName );
                            if( formulaField != null )
                            {
                                editor.setFormula( new FormulaFieldItem( formulaField ), true );
                            }
                            else
                            {
                                // Long names are cut to 15 characters plus "..." for the message;
                                // a 20-character name shows its first 15 characters.
                                if( fieldName != null && fieldName.length() > 15 )
                                {
                                    fieldName = fieldName.substring( 0, 15 ) + "..."; //$NON-NLS-1$
                                }
                                JOptionPane.showMessageDialog( FormulaEditorActions.this.editor.getTextPane(),
                                    Messages.getMsg( "FormulaEditor.openDelaration.error", fieldName ), OPEN_DECLARATION, //$NON-NLS-1$
                                    JOptionPane.INFORMATION_MESSAGE );
                            }
                        }
                        else if( res.startsWith( "{%" ) ) //$NON-NLS-1$
                        {
                            // Same stripping for SQL expression fields: "{%expr}" yields "expr".
                            // When no such field exists nothing is shown.
                            String sqlName = res.substring( 2, res.length() - 1 );
                            SQLField field = editor.getEngine().getFields().getSQLExpressionField( sqlName );
                            if( field != null )
                            {
                                editor.setFormula( new SQLFieldItem( field, null ), true );
                            }
                        }
                    }
                    else
                    {
                        variableLookup = true;
                        DefaultMutableTreeNode rootNode = null;

                        // Supplies the current formula so ReferenceFinder can resolve which
                        // variable declaration the name belongs to.
                        EditorItem item = editor.getFormula();
                        FormulaField field = null;
                        if( item instanceof FormulaFieldItem )
                        {
                            field = ((FormulaFieldItem)item).getFormulaField();
                        }

                        Engine engine = editor.getEngine();
                        // Starts at the parent engine so buildReferenceTree can descend into every
                        // subreport from the top.
                        if( engine.isSubEngine() )
                        {
                            engine = engine.getParent();
                        }
                        rootNode = buildReferenceTree(res, field, engine);
                        if( rootNode.getChildCount() == 0 )
                        {
                            // An empty reference tree is turned into an exception so the catch
                            // block below shows the find-references message.
                            throw new IllegalArgumentException( "no such variable: " + res ); //$NON-NLS-1$
                        }
                        dialog = createResultDialog(rootNode, true, listener, field);
                        dialog.setVisible(true);
                    }
                }
                catch( Exception e1 )
                {
                    // Failures here are logged only at debug level; the user sees an information
                    // dialog with the token, cut to 15 characters plus "..." when longer.
                    DesignerLog.logDebug( e1 );
                    if( res.length() > 15 )
                    {
                        res = res.substring( 0, 15 ) + "..."; //$NON-NLS-1$
                    }
                    if( variableLookup )
                    {
                        JOptionPane.showMessageDialog( FormulaEditorActions.this.editor.getTextPane(),
                            Messages.getMsg( "FormulaEditor.findReferences.error", res ), //$NON-NLS-1$
                            Messages.getMsg( "FormulaEditor.findReferences" ), //$NON-NLS-1$
                            JOptionPane.INFORMATION_MESSAGE );
                    }
                    else
                    {
                        JOptionPane.showMessageDialog( FormulaEditorActions.this.editor.getTextPane(),
                            Messages.getMsg( "FormulaEditor.openDelaration.error", res ), OPEN_DECLARATION, //$NON-NLS-1$
                            JOptionPane.INFORMATION_MESSAGE );
                    }
                }
            }
        }
    };


    /**
     * @param formulaEditor the editor the actions work on
     */
    public FormulaEditorActions( FormulaEditor formulaEditor )
    {
        // The editor must be stored before any action runs, since every inner action reads it.
        this.editor = formulaEditor;
        // The debugger action needs the editor, so unlike the other actions it is built here and
        // not in a field initializer.
        debuggerAction = new DebuggerAction( formulaEditor );
    }


    private JDialog createResultDialog( DefaultMutableTreeNode rootNode, boolean onlyGray, ActionListener listener, FormulaField currentField )
    {
        // Passes this object to the dialog together with the current formulaField value and the
        // field being edited.
        return new FormulaReferenceDialog( editor, listener, rootNode, getFormulaField(), this, onlyGray, currentField);
    }

    /**
     * Builds the full formula tree of the engine, then keeps only formulas that reference the
     * variable named res, recursing into subreports when the scope allows it.
     */
    private DefaultMutableTreeNode buildReferenceTree( String res, FormulaField field, Engine engine ) throws ReportException
    {
        //get everything and remove all nodes that don't reference the variable
        DefaultMutableTreeNode rootNode = FormulaTreeBuilder.buildFormulaTree( engine );

        ReferenceFinder finder = new ReferenceFinder( engine );
        // Scope is taken from the variables ReferenceFinder finds for the current field. Exactly
        // one entry with a matching name fixes the scope; none, or two or more, leaves it null.
        List<ReferenceFinder.VariableReference> variables = finder.getVariables( field );
        ReferenceFinder.SCOPE scope = null;
        for( ReferenceFinder.VariableReference var : variables )
        {
            // Names are compared exactly, and res has already been lowercased by the caller.
            if( !res.equals( var.getName() ) )
            {
                continue;
            }
            if( scope != null )
            {
                // no unique scope
                scope = null;
                break;
            }

            scope = var.getScope();
        }

        // Collects every formula referencing the variable in that scope; the set decides which
        // tree nodes survive.
        Set<FormulaField> list = finder.getReferences( res, scope );
        retainReferencedNodes( list, rootNode );
        // A global variable is not searched in subreports; for any other scope, including null,
        // each subreport tree with matches is attached below the root.
        if( scope != ReferenceFinder.SCOPE.global )
        {
            for( int i = 0; i < engine.getSubReportCount(); i++ )
            {
                // Each recursion builds and filters a fresh tree for that subreport engine.
                DefaultMutableTreeNode subReportTree = buildReferenceTree( res, field, engine.getSubReport( i ) );
                if( subReportTree.getChildCount() > 0 )
                {
                    rootNode.add( subReportTree );
                }
            }
        }
        return rootNode;
    }


    /**
     * Removes formula nodes whose field is not in list and any non-formula node left without
     * children. It iterates backwards and prunes children first, in the same way as pruneNodes.
     */
    private void retainReferencedNodes( Set<FormulaField> list, DefaultMutableTreeNode rootNode )
    {
        for( int i = rootNode.getChildCount() - 1; i >= 0; i-- )
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)rootNode.getChildAt( i );
            if( treeNode.getChildCount() > 0 )
            {
                retainReferencedNodes( list, treeNode );
            }
            if( treeNode.getUserObject() instanceof FormulaField )
            {
                FormulaField formulaField = (FormulaField)treeNode.getUserObject();
                if( !list.contains( formulaField ) )
                {
                    rootNode.remove( i );
                }
            }
            else if( treeNode.getChildCount() == 0 )
            {
                rootNode.remove( i );
            }
        }
    }


    /**
     * Builds a new list on each call and prepares every entry, the separator included, so enabled
     * states are current when the toolbar is assembled.
     */
    public ArrayList<NamedAction> getToolBarActions()
    {
        ArrayList<NamedAction> list = new ArrayList<NamedAction>();
        list.add( debuggerAction );
        list.add( DesignerAction.SEPARATOR );
        list.add( showLineNumbersAction );
        list.add( goToLineAction );

        for( NamedAction action : list )
        {
            action.prepare();
        }
        return list;
    }

    /**
     * Returns the context menu entries. Redo and toggle comment are not in it and are reachable
     * only through their getters.
     */
    public ArrayList<NamedAction> getMenuActions()
    {
        ArrayList<NamedAction> list = new ArrayList<NamedAction>();
        list.add( undoAction );
        list.add( DesignerAction.SEPARATOR );
        list.add( copyAction );
        list.add( cutAction );
        list.add( pasteAction );
        list.add( DesignerAction.SEPARATOR );
        list.add( debuggerAction );
        list.add( showLineNumbersAction );
        list.add( goToLineAction );
        list.add( showOverviewBarAction );
        list.add( markOccurrencesAction );
        list.add( textSearchAction );
        list.add( formulaTextSearchAction );

        for( NamedAction action : list )
        {
            action.prepare();
        }
        // Open declaration is prepared separately and appended only when the caret is on a token
        // it can resolve, so the menu omits it otherwise.
        openDeclarationAction.prepare();
        if (openDeclarationAction.isEnabled()) {
            list.add( openDeclarationAction );
        }
        return list;
    }


    private UndoManager getUndoManager()
    {
        // Shared by undo and redo; it returns the undo manager owned by the editor's text pane.
        return editor.getTextPane().getUndoManager();
    }


    public Action getUndoAction()
    {
        return undoAction;
    }
    public Action getCopyAction()
    {
        return copyAction;
    }
    public Action getCutAction()
    {
        return cutAction;
    }
    public Action getPasteAction()
    {
        return pasteAction;
    }
    public Action getRedoAction()
    {
        return redoAction;
    }
    public Action getShowLineNumbersAction()
    {
        return showLineNumbersAction;
    }
    public Action getGoToLineAction()
    {
        return goToLineAction;
    }
    public Action getOpenDeclarationAction()
    {
        return openDeclarationAction;
    }
    public Action getFormulaTextSearchAction()
    {
        return formulaTextSearchAction;
    }

    /**
     * @return the action that searches the text in the formula
     */
    public Action getTextSearchAction()
    {
        return textSearchAction;
    }
    public Action getMarkOccurrencesAction()
    {
        return markOccurrencesAction;
    }
    public Action getShowOverviewBarAction()
    {
        return showOverviewBarAction;
    }

    public Action getToggleCommentAction()
    {
        return toggleCommentAction;
    }


    /**
     * Calls prepare() on all actions that depend on the current context
     */
    public void prepare()
    {
        // Only open declaration depends on the caret context, so it is the only action refreshed
        // here.
        openDeclarationAction.prepare();
    }
	/**
	 * @return Returns the formulaField.
	 */
	public FormulaField getFormulaField() {
		// Read by both result-dialog listeners when "Show" is chosen, and passed to each
		// FormulaReferenceDialog.
		return formulaField;
	}
	/**
	 * @param formulaField The formulaField to set.
	 */
	public void setFormulaField(FormulaField formulaField) {
		// Must be set before a result dialog fires "Show", otherwise a FormulaFieldItem is created
		// for a null field.
		this.formulaField = formulaField;
	}
}
