/*
 * Builds a Swing formula editing component: a FormulaEditorPane in a scroll pane, with a line
 * number and breakpoint gutter as row header and an error marker bar on the east side, all inside
 * one container panel that getContainer hands out. Breakpoint calls go through a delegating
 * provider that forwards to one provider per engine, kept in the engine's meta properties, so
 * loading a formula from another engine changes where breakpoints are read and stored. Keyboard
 * bindings, the shared popup menu and drag and drop all lead either to FormulaEditorActions or to
 * the insert methods, which place text, fields or structure entries at the caret. setFormula saves
 * the text and selection of the item being left before loading the next one, and selectRange,
 * gotoLine and showHint then work on the pane's caret.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.BreakPointProvider;
import com.inet.report.formula.debug.GenericBreakPointProvider;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.report.util.EngineUtils;
import com.inet.designer.actions.menu.MenuBuilder;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FieldBackedItem;
import com.inet.designer.dialog.formulaeditor2.completion.CompletionItem;
import com.inet.designer.dialog.formulaeditor2.completion.CompletionPopup;
import com.inet.designer.dialog.formulaeditor2.completion.CompletionProvider;
import com.inet.designer.dialog.formulaeditor2.completion.ConstantItem;
import com.inet.designer.dialog.formulaeditor2.completion.FieldItem;
import com.inet.designer.dialog.formulaeditor2.completion.FunctionItem;
import com.inet.designer.dialog.formulaeditor2.completion.OperatorItem;
import com.inet.designer.dialog.formulaeditor2.completion.SqlReservedItem;
import com.inet.designer.dialog.formulaeditor2.debugger.DebuggerAction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaKeyword;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaLiteral;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.navigator.FormulaNavigator;
import com.inet.designer.dialog.formulaeditor2.EditorContext.ContextKind;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Formula editor with a line gutter, a side panel and popup actions.
 *
 */
public class FormulaEditor {

    private FormulaEditorPane textPane; //Text pane to edit the formula.

    /**
     * Used as the scroll pane's row header; it is repainted each time a breakpoint is toggled
     * through breakPointProvider, so its markers follow the change at once.
     */
    private LineNumberPanel breakPointGutter; //View on the side.

    /**
     * Item currently loaded into the pane; null until the first setFormula call. When another item
     * is loaded, it first gets the pane text and caret selection written back.
     */
    private EditorItem formulaData;

    /**
     * Engine whose meta properties hold engineBreakPointProvider; it is only reassigned by
     * setEngine, which skips the lookup when the same engine instance is passed again.
     */
    private Engine engine;

    private JScrollPane editorScrollPane = new JScrollPane(); //The scrollpane for the textPane

    /**
     * One popup shared by the gutter and the text pane; showPopupMenu clears and refills its items
     * on every trigger.
     */
    private JPopupMenu popupMenu = new JPopupMenu();

    /**
     * May be null, in which case addNavigatorFormula does nothing.
     */
    private FormulaNavigator navigator;

    private ErrorMarkerBar sidePanel;

    /**
     * Created during field initialization, before the constructor body has created textPane.
     */
    private FormulaEditorActions actions = new FormulaEditorActions( this );

    private PopupMouseHandler mouseHandler = new PopupMouseHandler();

    /**
     * Outer component given to callers; it takes over the scroll pane's border so that the border
     * also surrounds the side panel.
     */
    private JPanel containerPanel = new JPanel();

    /**
     * Kept as a field, unlike most actions, because openDeclaration calls it directly.
     */
    private Action openDeclarationAction;

    private Action textSearchAction;

    /**
     * Editor-level provider given to the gutter; each call forwards to engineBreakPointProvider,
     * and the single-line calls substitute the currently loaded formula for the passed one.
     */
    private BreakPointProvider breakPointProvider;

    /**
     * Provider shared per engine through the meta property "BreakPointProvider"; set only by
     * setEngine.
     */
    private BreakPointProvider engineBreakPointProvider;

    private EditorListeners context;

    /**
     * New FormulaEditor.
     *
     * @param engine the engine
     * @param context the context
     * @param completionProvider completion provider
     * @param navigator the navigator
     */
    public FormulaEditor( final Engine engine, EditorListeners context, CompletionProvider completionProvider,
            FormulaNavigator navigator ) {
        this.context = context;
        textPane = new FormulaEditorPane(context);
        // Repaints the whole container, not just the pane, on each focus change, so the side panel
        // and the surrounding border are redrawn together with the text.
        textPane.addFocusListener( new FocusListener() {

            @Override
            public void focusLost( FocusEvent e )
            {
                containerPanel.repaint();
            }

            @Override
            public void focusGained( FocusEvent e )
            {
                containerPanel.repaint();
            }
        } );
        // The pane is registered with the context right after creation, before the highlighters
        // and the completion popup below attach their own listeners to it.
        context.attachEditor( textPane );
        // The marker bar receives this editor rather than the pane, so it can reach the pane, the
        // formula and the engine through the getters.
        sidePanel = new ErrorMarkerBar( this );
        this.navigator = navigator;
        textPane.setName("TermEditorTextPane");
        editorScrollPane.add(textPane);
        editorScrollPane.setViewportView(textPane);
        // use the viewport border if the scroll pane has no visible border of its own
        if (editorScrollPane.getBorder() == null || editorScrollPane.getBorder().getBorderInsets(editorScrollPane).left == 0) {
            editorScrollPane.setBorder( editorScrollPane.getViewportBorder() );
        }
        // Cleared after the border was possibly copied above, so the border is not drawn twice,
        // once by the scroll pane and once by the viewport.
        editorScrollPane.setViewportBorder(null);

        // Runs before the delegating provider and the gutter exist, so engineBreakPointProvider is
        // already set when the gutter first asks for breakpoints.
        setEngine( engine );

        breakPointProvider = new BreakPointProvider()
        {

            // Returns the model of the loaded formula when it is IFormulaData, else null; it is
            // resolved on each call, so breakpoints always refer to whatever formula is loaded at
            // that moment.
            private IFormulaData getFormulaData()
            {
                Serializable model = getFormula().getModel();
                if( model instanceof IFormulaData )
                    return (IFormulaData)model;
                return null;
            }

            // The passed field is not used: the line is toggled on the loaded formula, and the
            // gutter is repainted so the marker updates without waiting for another event.
            @Override
            public void toggleBreakPoint( IFormulaData field, int line, boolean toggle )
            {
                engineBreakPointProvider.toggleBreakPoint( getFormulaData(), line, toggle );
                breakPointGutter.repaint();
            }

            @Override
            public boolean isBreakPoint( IFormulaData field, int line )
            {
                return engineBreakPointProvider.isBreakPoint( getFormulaData(), line );
            }

            @Override
            public List<FormulaField> getFormulasWithBreakPoints()
            {
                return engineBreakPointProvider.getFormulasWithBreakPoints();
            }

            @Override
            public List<UserFunction> getFunctionsWithBreakPoints()
            {
                return engineBreakPointProvider.getFunctionsWithBreakPoints();
            }

            // Unlike toggleBreakPoint and isBreakPoint, this and getBreakPoints pass the given
            // field through unchanged.
            @Override
            public boolean hasBreakPoint( IFormulaData field )
            {
                return engineBreakPointProvider.hasBreakPoint( field );
            }

            @Override
            public List<Integer> getBreakPoints( IFormulaData field )
            {
                return engineBreakPointProvider.getBreakPoints( field );
            }

            @Override
            public boolean isBreakOnException()
            {
                return engineBreakPointProvider.isBreakOnException();
            }

            @Override
            public void setBreakOnException( boolean breakOnException )
            {
                engineBreakPointProvider.setBreakOnException( breakOnException );
            }

            @Override
            public void addChangeListener( ChangeListener changeListener )
            {
                engineBreakPointProvider.addChangeListener( changeListener );
            }

            @Override
            public void removeChangeListener( ChangeListener changeListener )
            {
                engineBreakPointProvider.removeChangeListener( changeListener );
            }

            @Override
            public boolean isActive()
            {
                return engineBreakPointProvider.isActive();
            }
        };
        // Created only after breakPointProvider, because the gutter is given the delegating
        // provider and not the engine one.
        breakPointGutter = new LineNumberPanel(textPane, breakPointProvider);
        // The same handler is placed on both the gutter and the pane; showPopupMenu tells them
        // apart by the event source.
        breakPointGutter.addMouseListener( mouseHandler );
        textPane.addMouseListener( mouseHandler );

        editorScrollPane.setRowHeaderView(breakPointGutter);

        //add some more listeners to improve editing
        new OccurrenceHighlighter(textPane);
        new ErrorHighlighter2(textPane);
        // Replaces the default drop handling so that dropped fields and structure entries are
        // inserted as completions rather than as plain text.
        textPane.setDropTarget( createDropTarget() );

        // Without a completion provider the pane gets no completion popup at all.
        if( completionProvider != null ) {
            //The completion popup for the text pane.
            new CompletionPopup( SwingUtilities.getWindowAncestor( editorScrollPane ), textPane, completionProvider );
        }

        //close popup on escape
        popupMenu.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,
                0 ),
                "esc" );
        // Bound through the popup's input map for WHEN_IN_FOCUSED_WINDOW, so Escape hides the
        // popup even though the focus stays on the text pane.
        popupMenu.getActionMap().put( "esc", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent arg0 )
            {
                popupMenu.setVisible( false );
            }
        } );

        // On every caret move the first listener registered for "focusOwner" is sent a synthetic
        // event naming the text pane as new owner, and the actions then refresh their state for
        // the new caret position.
        textPane.addCaretListener( new CaretListener() {

            @Override
            public void caretUpdate( CaretEvent e )
            {
                PropertyChangeListener[] pcl =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners( "focusOwner" );
                // Guards against there being no registered listener, where pcl[0] would throw.
                if( pcl.length > 0 ) {
                    pcl[0].propertyChange( new PropertyChangeEvent( this, "focusOwner", null, textPane ) );
                }
                actions.prepare();
            }
        } );

        // container for scrollpane+sideselect panel
        containerPanel.setLayout( new BorderLayout() );
        // BorderLayout gives the scroll pane all remaining space, while the side panel on the east
        // side keeps its preferred width.
        containerPanel.add( editorScrollPane, BorderLayout.CENTER );
        containerPanel.add( sidePanel, BorderLayout.EAST );

        containerPanel.setBorder( editorScrollPane.getBorder() ); // copy original scroll pane border to new container
        // Removed after copying, so only the outer container draws the border.
        editorScrollPane.setBorder( null );

        //  get all actions
        final Action copyAction = actions.getCopyAction();
        final Action cutAction = actions.getCutAction();
        final Action pasteAction = actions.getPasteAction();
        final Action undoAction = actions.getUndoAction();
        final Action redoAction = actions.getRedoAction();
        final Action gotoLineAction = actions.getGoToLineAction();
        final Action showLineAction = actions.getShowLineNumbersAction();
        openDeclarationAction = actions.getOpenDeclarationAction();
        textSearchAction = actions.getTextSearchAction();
        final Action toggleCommentsAction = actions.getToggleCommentAction();
        final Action showOverviewAction = actions.getShowOverviewBarAction();
        final Action markOccurrencesAction = actions.getMarkOccurrencesAction();

        // replace the default copy, cut and paste actions of the text component
        textPane.getActionMap().remove( "cut" );
        textPane.getActionMap().remove( "paste" );
        textPane.getActionMap().remove( "copy" );
        // Stored under new keys, so the removed default keys can no longer reach the built-in
        // clipboard handling.
        textPane.getActionMap().put( "inet-copy", copyAction );
        textPane.getActionMap().put( "inet-cut", cutAction );
        textPane.getActionMap().put( "inet-paste", pasteAction );
        textPane.getActionMap().put( "undo", undoAction );
        textPane.getActionMap().put( "redo", redoAction );
        textPane.getActionMap().put( "gotoLine", gotoLineAction );
        textPane.getActionMap().put( "showLine", showLineAction );
        textPane.getActionMap().put( "openDecla", openDeclarationAction );
        textPane.getActionMap().put( "textSearch", textSearchAction );
        textPane.getActionMap().put( "toggleComments", toggleCommentsAction );
        textPane.getActionMap().put( "showOverview", showOverviewAction );
        textPane.getActionMap().put( "markOccurrences", markOccurrencesAction );

        // bind each action's accelerator to its action map key defined above
        textPane.getInputMap().put( (KeyStroke)copyAction.getValue( Action.ACCELERATOR_KEY ), "inet-copy" );
        textPane.getInputMap().put( (KeyStroke)cutAction.getValue( Action.ACCELERATOR_KEY ), "inet-cut" );
        textPane.getInputMap().put( (KeyStroke)pasteAction.getValue( Action.ACCELERATOR_KEY ), "inet-paste" );
        textPane.getInputMap().put( (KeyStroke)undoAction.getValue( Action.ACCELERATOR_KEY ), "undo" );
        textPane.getInputMap().put( (KeyStroke)redoAction.getValue( Action.ACCELERATOR_KEY ), "redo" );
        textPane.getInputMap().put( (KeyStroke)gotoLineAction.getValue( Action.ACCELERATOR_KEY ), "gotoLine" );
        textPane.getInputMap().put( (KeyStroke)showLineAction.getValue( Action.ACCELERATOR_KEY ), "showLine" );
        textPane.getInputMap().put( (KeyStroke)openDeclarationAction.getValue( Action.ACCELERATOR_KEY ), "openDecla" );
        textPane.getInputMap().put( (KeyStroke)textSearchAction.getValue( Action.ACCELERATOR_KEY ), "textSearch" );
        textPane.getInputMap().put( (KeyStroke)toggleCommentsAction.getValue( Action.ACCELERATOR_KEY ), "toggleComments" );
        textPane.getInputMap().put( (KeyStroke)showOverviewAction.getValue( Action.ACCELERATOR_KEY ), "showOverview" );
        textPane.getInputMap()
                .put( (KeyStroke)markOccurrencesAction.getValue( Action.ACCELERATOR_KEY ), "markOccurrences" );

    }

    /**
     * Returns early when the same engine instance is passed. Otherwise it reuses the provider
     * stored under "BreakPointProvider" in the engine's meta properties, or creates a
     * GenericBreakPointProvider and stores it there, so later editors opened on the same engine
     * share one set of breakpoints. A stored value of some other type is overwritten.
     */
    private void setEngine( Engine engine ) {
        if( engine == this.engine ) {
            return;
        }
        this.engine = engine;
        Object foundProvider = engine.getMetaProperties().get("BreakPointProvider");
        if( foundProvider instanceof BreakPointProvider ) {
            this.engineBreakPointProvider = (BreakPointProvider)foundProvider;
        } else {
            this.engineBreakPointProvider = new GenericBreakPointProvider( engine );
            engine.getMetaProperties().put("BreakPointProvider", this.engineBreakPointProvider);
        }
    }

    /**
     * @return the new {@link BreakPointProvider} for this {@link FormulaEditor}
     */
    public BreakPointProvider getBreakPointProvider() {
        return breakPointProvider;
    }

    /**
     * Does nothing when the editor was built without a navigator.
     */
    public void addNavigatorFormula( EditorItem item) {
        if( navigator != null ) {
            navigator.addFormula( item);
        }
    }

    /**
     * For enclosing in another control
     *
     * @return container component
     */
    public JComponent getContainer() {
        return containerPanel;
    }

    public EditorListeners getContext() {
        return context;
    }

    public Engine getEngine() {
        return engine;
    }

    /**
     * Uses the syntax of the loaded formula, so a formula must have been loaded through setFormula
     * first.
     */
    public void toggleComment() {
        ContextKind language = getFormula().getSyntax();
        textPane.toggleComment(language);
    }

    /**
     * @return the text pane component to edit the formula.
     */
    public FormulaEditorPane getTextPane() {
        return textPane;
    }

    /**
     * A gutter click offers the toolbar actions with the click point handed to every debugger
     * action, so they can act on the clicked line. A click in the text offers the menu actions
     * with the click point cleared, so debugger actions fall back to their behaviour without a
     * point.
     */
    protected void showPopupMenu( MouseEvent e ) {
        List<? extends Action> actionList = new ArrayList<>();
        if( e.getSource() == breakPointGutter ) {
            actionList = actions.getToolBarActions();
            for( Action action : actionList ) {
                if( action instanceof DebuggerAction ) {
                    ( (DebuggerAction)action ).setClickPoint( e.getPoint() );
                }
            }
        } else {
            actionList = actions.getMenuActions();
            for( Action action : actionList ) {
                if( action instanceof DebuggerAction ) {
                    ( (DebuggerAction)action ).setClickPoint( null );
                }
            }
        }

        // An empty action list shows no popup at all, not even an empty one.
        if( !actionList.isEmpty() ) {
            // The popup is shared, so entries from the previous trigger are removed before it is
            // refilled.
            popupMenu.removeAll();
            MenuBuilder.populatePopupMenu( popupMenu, actionList.toArray( new Action[actionList.size()] ) );
            popupMenu.show( e.getComponent(), e.getX(), e.getY() );
        }
    }

    public FormulaValidity getValidity() {
        return textPane.getValidity();
    }

    public int getCaretLine() {
        // The pane's current index is returned as the caret line.
        return textPane.getCurrentIndex();
    }

    public LineNumberPanel getBreakPointGutter() {
        return breakPointGutter;
    }

    public void setSidePanelVisible( boolean visible ) {
        sidePanel.setVisible( visible );
        // Revalidation makes the BorderLayout hand the marker bar's space back to the scroll pane,
        // or take it away again.
        containerPanel.revalidate();
    }

    public boolean isSidePanelVisible() {
        return sidePanel.isVisible();
    }

    /**
     * Executes the open declaration action with an ActionEvent instance sourced to this <code>FormulaEditor</code>
     *
     * @see FormulaEditorActions#getOpenDeclarationAction()
     */
    public void openDeclaration() {
        this.openDeclarationAction.actionPerformed( new ActionEvent( this, 0, "Open Declaration" ) );
    }

    /**
     * Inserts {@link String} at caret position
     *
     * @param line {@link String} to insert
     */
    public void insertText( String line ) {
        try {
            // Inserts with no attributes at the caret. A position rejected by the document is only
            // logged at debug level, and the text is left unchanged.
            textPane.getDocument().insertString( textPane.getCaretPosition(), line, null );
        } catch( BadLocationException e ) {
            DesignerLog.logDebug( e );
        }
    }

    /**
     * Inserts code matching the {@link FormulaEntry} at the current caret position of the editor.
     *
     * @param node {@link FormulaEntry} containing constant, operator, ...
     */
    public void insertStructure( FormulaEntry node ) {
        // Each structure kind maps to its completion item type; any other FormulaEntry type leaves
        // c null and inserts nothing.
        CompletionItem c = null;
        if( node instanceof FormulaFunction ) {
            // Functions and operators are inserted using the first of their items.
            c = new FunctionItem( (FormulaFunction)node, ((FormulaFunction)node).getItems().get( 0 ) );
        } else if( node instanceof FormulaOperator ) {
            c = new OperatorItem( (FormulaOperator)node, ((FormulaOperator)node).getItems().get( 0 ) );
        } else if( node instanceof FormulaKeyword ) {
            c = new ConstantItem( (FormulaKeyword)node );
        } else if( node instanceof FormulaLiteral ) {
            c = new SqlReservedItem( (FormulaLiteral)node );
        }

        if( c != null ) {
            // write node text into text pane. Instead of inserting it as text, the node is used with insertCompletion
            // because some nodes cannot be just inserted as text
            textPane.insertCompletion( c, false );
        }
    }

    /**
     * Inserts a {@link Field} at the current caret position of the editor.
     *
     * @param field to be inserted
     */
    public void insertField( Field field ) {
        // Fields whose display name starts with "Template.column" are placeholders and are never
        // inserted.
        if( DesignerUtils.getFieldDisplayName( field ).startsWith( "Template.column" ) ) {
            // just a placeholder
            return;
        }

        // The item is built with the syntax of the loaded formula, so the field reference is
        // written in that formula's language.
        FieldItem c = new FieldItem( field, formulaData.getSyntax() );
        textPane.insertCompletion( c, false );
    }

    /**
     * Cleans up the text pane.
     */
    public void cleanUp() {
        textPane.cleanUp();
    }

    public String getText() {
        return textPane.getText();
    }

    /**
     * endPos is passed on as the length argument of getText, so getTextRange(4, 3) returns the
     * three characters starting at offset 4.
     */
    public String getTextRange(int startPos, int endPos) {
        try {
            // endPos is taken as a length, as the callers pass it. Returns null instead of throwing
            // when the range lies outside the document.
            return textPane.getText(startPos, endPos);
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Sets the formula to edit.
     *
     * @param formula the new formula
     * @param focus if focus and selection should be set
     */
    public void setFormula( EditorItem formula, boolean focus ) {
        // Only when an item is already loaded is there any state to save or any selection to
        // restore.
        if( formulaData != null) {
            // Reloading the same item only restores its stored selection; the pane text is neither
            // saved back nor reloaded.
            if( formula != null && formula.equals( formulaData ) ) {
                // the same formula is already loaded, only restore its selection
                Point p = formulaData.getLocation();
                selectRange( p.x, p.y, focus );
                return;
            }
            // Writes the edited text and the caret as (dot, mark) back into the item being left.
            // With dot 12 and mark 5 the stored point is (12, 5), and a later selectRange(12, 5)
            // selects 5 to 12 again with the caret at 12.
            formulaData.setFormula(textPane.getText());
            formulaData.setLocation(textPane.getCaretPosition(), textPane.getCaret().getMark());;
        }

        // The engine is switched before the item is loaded, so breakpoint queries from the gutter
        // already go to the new formula's engine.
        Field field = formula.getField();
        if( field != null ) {
            setEngine( EngineUtils.getEngineForField(field) );
        }
        if( formula instanceof FieldBackedItem ) {
            Field field2 = ((FieldBackedItem)formula).getBackingField();
            if( field2 != null ) {
                // Checked after getField, so the backing field's engine wins when both are
                // present.
                setEngine( EngineUtils.getEngineForField(field2) );
            }
        }
        // Assigned before textPane.setFormula, so anything reaching getFormula during loading
        // already sees the new item.
        formulaData = formula;

        textPane.setFormula( formulaData );
        // Restores the selection stored in the item, using the same (dot, mark) order that was
        // saved above.
        Point p = formulaData.getLocation();
        selectRange( p.x, p.y, focus );
    }

    public EditorItem getFormula() {
        return formulaData;
    }


    /**
     * Shows a JOptionPane Dialog where user can enter a line number to go to.
     */
    public void showGotoLineDialog() {
        // The number of views under the root view is passed to the dialog as the line count.
        int lineCount = textPane.getRootViewCount();
        GoToLineDialog goToLineDialog = new GoToLineDialog( lineCount );
        goToLineDialog.createDialog( editorScrollPane, GoToLineDialog.GOTO_LINE_TITLE ).setVisible( true );

        String lineToGo = (String)goToLineDialog.getInputValue();
        // Compared by identity with UNINITIALIZED_VALUE, which is still the input value when the
        // dialog closes without any input.
        if( lineToGo != JOptionPane.UNINITIALIZED_VALUE ) {
            try {
                // Input that is not a number, for example "abc", is swallowed and the caret stays
                // where it was.
                gotoLine( Integer.parseInt( lineToGo ) );
            } catch( Exception ex ) {
                // failed to parse integer, do nothing
            }
        }
    }

    /**
     * Jumps to a line and scrolls it to visible.
     * @param line the 1-based line number
     */
    public void gotoLine( int line ) {
        View lineView;
        try {
            lineView = textPane.getRootElementView().getView( line - 1 );
            int lineOffset = lineView == null ? 0 : lineView.getStartOffset();
            // Moves to the start of the visual row containing that offset, and selectRange then
            // places a collapsed caret there with focus.
            lineOffset = Utilities.getRowStart( textPane, lineOffset );

            selectRange( lineOffset, lineOffset, true );
        } catch( BadLocationException e1 ) {
            // ignore, it was just an incorrect line number
        }
    }

    /**
     * Set the selection on a range and scrolls to the start of the selection range.
     *
     * @param start start of the selection
     * @param end end of the selection
     * @param focus if true the editor gets the focus control
     */
    public void selectRange(int start, int end, boolean focus) {
        try {
            // A negative start, as in a stored location with no valid selection, leaves the caret
            // and the scroll position unchanged.
            if (start < 0) {
                // no valid selection
                return;
            }
            // start is clamped to the document length; end is passed to the caret unchanged.
            if (start > textPane.getDocument().getLength()) {
                start = textPane.getDocument().getLength();
            }

            if (focus) {
                focusEditor();
            }

            // Setting the dot to end and then moving it to start leaves the mark at end and the
            // caret at start, so selectRange(5, 12) selects 5 to 12 with the caret at 5.
            textPane.getCaret().setDot(end);
            if (start != end) {
                textPane.getCaret().moveDot(start);
            }

            // Scrolls to the start of the range, where the caret now is, not to its end.
            Rectangle rectangle = textPane.modelToView(start);
            if (rectangle != null) {
                textPane.scrollRectToVisible(rectangle);
            }

        } catch (BadLocationException | IllegalArgumentException e) {
            // Both a rejected offset and an IllegalArgumentException from the caret are only
            // logged, leaving the selection as far as it was set.
            DesignerLog.logError("Can't set caret to position " + start);
        }
    }


    /**
     * Shows the hint of the current problem, the name of the formula that causes it, in a tool tip at the caret.
     * The tip disappears after a few seconds.
     */
    public void showHint() {
        FormulaValidity problem = getValidity();
        // getLocationOnScreen needs a showing component, so no hint is shown while the pane is
        // hidden, nor when there is no problem or it has no hint text.
        if( problem == null || problem.getHint() == null || !textPane.isShowing() ) {
            return;
        }
        try {
            Rectangle caret = textPane.modelToView( textPane.getCaretPosition() );
            Point location = textPane.getLocationOnScreen();
            javax.swing.JToolTip tip = textPane.createToolTip();
            tip.setTipText( problem.getHint() );
            // The tip is placed at the left edge of the caret and just below its line; without a
            // caret rectangle it appears at the pane's top-left corner.
            int x = location.x + ( caret == null ? 0 : caret.x );
            int y = location.y + ( caret == null ? 0 : caret.y + caret.height );
            final javax.swing.Popup popup = javax.swing.PopupFactory.getSharedInstance().getPopup( textPane, tip, x, y );
            popup.show();
            // A one-shot timer hides the popup after 4000 ms; setRepeats(false) keeps it from
            // firing again.
            javax.swing.Timer timer = new javax.swing.Timer( 4000, e -> popup.hide() );
            timer.setRepeats( false );
            timer.start();
        } catch( BadLocationException e ) {
            // no caret position, no hint
        }
    }

    /**
     * @return the descriptor at the caret
     */
    public Descriptor getDescriptor(){
        return textPane.getDescriptorAtCaret();
    }

    /**
     * Focus on the editor
     */
    public void focusEditor() {
        // The request is delayed until pending events have been handled, so focus is requested
        // after the current event has finished changing the component state.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run()
            {
                textPane.requestFocusInWindow();
            }
        } );
    }

    /**
     * @return a DropTarget that inserts dropped fields, structure entries or text
     */
    private DropTarget createDropTarget() {
        return new DropTarget() {

            @Override
            public synchronized void dragEnter( DropTargetDragEvent dtde )
            {
                // Focus is requested as soon as a drag enters, so the caret that dragOver moves
                // becomes visible.
                textPane.requestFocusInWindow();
                super.dragEnter( dtde );
            }

            @Override
            public synchronized void dragOver( DropTargetDragEvent dtde )
            {
                // The caret follows the pointer during the drag, so the insert methods, which all
                // insert at the caret, place the dropped content where the pointer is released.
                textPane.setCaretPosition( textPane.viewToModel( dtde.getLocation() ) );
                super.dragOver( dtde );
            }

            @Override
            public void drop( DropTargetDropEvent ev )
            {
                DropTargetContext dropTargetContext = ev.getDropTargetContext();
                DataFlavor[] flavors = ev.getCurrentDataFlavors();

                // The drop is accepted with whatever action the source offers before the data is
                // read.
                ev.acceptDrop( ev.getDropAction() );

                Transferable tr = ev.getTransferable();
                // The body reads the first offered flavor and returns on success and on failure
                // alike, so super.drop is only reached when no flavors are offered.
                for( int i = 0; i < flavors.length; i++ ) {
                    DataFlavor flavor = flavors[0];

                    try {
                        // Get the data that is stored in the Transferable object.
                        Object o = tr.getTransferData( flavor );
                        dropTargetContext.dropComplete( false );

                        // A dropped Field array inserts only its first field; a FormulaEntry is
                        // inserted as a structure, and any other data as its toString text.
                        if( o instanceof Field[] ) {
                            Field field = ((Field[])o)[0];
                            insertField( field );
                        } else if( o instanceof FormulaEntry ) {
                            insertStructure( (FormulaEntry)o );
                        } else {
                            insertText( o.toString() );
                        }
                        return;

                    } catch( Exception e ) {
                        // Any failure while reading or inserting the data reports the drop as
                        // incomplete and ends the drop.
                        dropTargetContext.dropComplete( false );
                        return;
                    }
                }
                super.drop( ev );
            }

        };
    }

    /**
     * Inner class to show popup menus for text editor
     */
    class PopupMouseHandler extends MouseAdapter {

        @Override
        public void mousePressed( MouseEvent e ) {
            // The trigger is checked on both press and release because platforms differ in which
            // of these mouse events counts as the popup trigger.
            if( e.isPopupTrigger() ) {
                showPopupMenu( e );
            }
        }

        @Override
        public void mouseReleased( MouseEvent e ) {
            if( e.isPopupTrigger() ) {
                showPopupMenu( e );
            }
        }

    }


}
