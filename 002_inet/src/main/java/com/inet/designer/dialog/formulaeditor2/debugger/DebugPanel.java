/*
 * Swing panel that drives a debugger for the formula open in a FormulaEditor. Toolbar buttons and
 * window-wide keys either start a FormulaExecutor on its own thread or, when one is suspended, set
 * its stepping mode and wake it. The executor calls back through the DebugExecutionCallback from
 * createCallback. On each suspension the callback publishes the DebugPointControl in a field,
 * posts view updates to the event thread and blocks on executionLock until resumeExecution
 * notifies it. Two highlight painters read that same field to shade the suspended row and outline
 * the current term. The running state is simply executor being non-null, which onDone clears.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.dialog.formulaeditor2.navigator.FormulaItemNode;
import com.inet.designer.dialog.formulaeditor2.FormulaNavigatorPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.help.swing.HelpManager;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.DebugExecutionCallback;
import com.inet.report.formula.debug.DebugPointControl;
import com.inet.report.formula.debug.DebugPointControl.StepType;
import com.inet.report.formula.debug.DebugReferences;
import com.inet.report.formula.debug.FormulaContext;
import com.inet.report.formula.debug.FormulaExecutor;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.swing.control.Control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter.HighlightPainter;
import javax.swing.text.JTextComponent;

/**
 * debug pane
 */
public class DebugPanel extends JPanel {

    /**
     * Read-only field under the references view. It holds the formatted result of the last run, or
     * a ReportException message when starting fails, and is emptied when the formula changes.
     */
    private JTextField resultField = new JTextField();

    private Engine engine;

    private FormulaEditor editor;

    private AbstractAction runAction;

    private AbstractAction stopAction;

    private AbstractAction stepAction;

    private AbstractAction stepLineAction;

    private AbstractAction inspectAction;

    private AbstractAction helpAction;

    /**
     * Non-null from startExecution until onDone reaches showResult. isRunning tests only this, so
     * a run counts as active even while it is not suspended.
     */
    private FormulaExecutor executor;

    /**
     * Set on the executor thread when it suspends and cleared once it is woken. It is read on the
     * event thread by both painters, inspect, stop and the step commands, and is null whenever no
     * suspension is current.
     */
    private DebugPointControl debugPointControl;

    /**
     * Monitor shared by handleSuspend, which waits on it, and resumeExecution, which notifies
     * every waiter.
     */
    private Object executionLock = new Object();

    private JToolBar toolBar;

    private ReferencesView referencesView;

    /**
     * Table found in, or stored into, the engine meta properties; setEngine replaces it.
     */
    private DebugReferences references;

    private JScrollPane scrollPane;

    private BreakPointPanel breakpointsView;

    /**
     * Kept so the inspect popup can be placed just below it.
     */
    private JButton inspectButton;

    /**
     * @param engine the engine
     * @param editor the editor
     * @param control the control
     */
    public DebugPanel( Engine engine, final FormulaEditor editor, Control control ) {
        this.engine = engine;
        this.editor = editor;
        try {
            // Zero-length highlights: both painters ignore the offsets they are given and paint
            // from debugPointControl, so registering them once at offset 0 lets them draw whenever
            // the highlighter paints.
            editor.getTextPane().getHighlighter().addHighlight( 0, 0, new CurrentLinePainter() );
            editor.getTextPane().getHighlighter().addHighlight( 0, 0, new TermOutlinePainter() );
        } catch( BadLocationException e ) {
            // ignore
        }

        editor.getTextPane().addMouseListener( new MouseAdapter() {
            // One action instance serves every double-click; the click point is set on it just
            // before each invocation.
            private DebuggerAction debuggerAction = new DebuggerAction( editor );

            @Override
            public void mouseClicked( MouseEvent e ) {
                // Only double-clicks are forwarded to the action.
                if( e.getClickCount() == 2 ) {
                    debuggerAction.setClickPoint( e.getPoint() );
                    debuggerAction.actionPerformed( new ActionEvent( editor.getTextPane(), e.getID(), null ) );
                }
            }
        } );

        // Reuses a DebugReferences table already stored on the base engine, which is the parent
        // when engine is a sub engine. Otherwise it creates one for this engine and puts it in
        // this engine's own meta properties.
        Object metaValue = getBaseEngine( engine ).getMetaProperties().get( "ReferencesTable" );
        if( metaValue instanceof DebugReferences ) {
            references = (DebugReferences)metaValue;
        } else {
            references = new DebugReferences( engine );
            engine.getMetaProperties().put( "ReferencesTable", references );
        }

        referencesView = new ReferencesView( references );

        breakpointsView = new BreakPointPanel( engine, editor );
        // Picking a formula node in the breakpoint navigator loads that formula into the editor;
        // other node kinds are ignored.
        breakpointsView.getNavigator().addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e ) {
                FormulaNavigatorPanel.NavigatorNode selected = breakpointsView.getNavigator().getSelectedNode();
                if( selected instanceof FormulaItemNode ) {
                    editor.setFormula( ((FormulaItemNode)selected).getFormula(), true );
                }
            }
        } );

        // Must run before the editor listener below is added, because that listener calls
        // updateButtons, which needs the actions created during layout.
        initLayout();

        editor.getTextPane().addEditorListener( new EditorListeners.EditorChangeEvent() {

            @Override
            public void onHighlightsChanged( List<Descriptor> descriptors ) {
                // Skipped while an execution exists, so a suspended run keeps its result and
                // reference values. Otherwise the old result is cleared and the references are
                // rebuilt for the formula now in the editor.
                if( !isRunning() ) {
                    resultField.setText( "" );
                    references.update( createFormulaContext() );
                    updateButtons();
                }
            }

            @Override
            public void onValidityChanged() {
                if( !isRunning() ) {
                    resultField.setText( "" );
                    references.update( createFormulaContext() );
                    updateButtons();
                }
            }
        } );

        // The new value of "termchanged" must be an EditorItem, or the cast fails.
        editor.getTextPane().addPropertyChangeListener( "termchanged", new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                // auto-select node according to current term
                breakpointsView.getNavigator().selectItem( (EditorItem)evt.getNewValue() );
            }
        } );
    }

    /**
     * Climbs only one level: a sub engine yields its parent, and any other engine yields itself.
     * If the check throws a ReportException, the warning is logged and the given engine is
     * returned unchanged.
     */
    private Engine getBaseEngine( Engine engine ) {
        Engine engine1 = engine;
        try {
            if( engine1.isSubEngine() ) {
                engine1 = engine1.getParent();
            }
        } catch( ReportException e1 ) {
            DesignerLog.logWarn( e1 );
        }
        return engine1;
    }

    /**
     * @param engine the new engine
     */
    public void setEngine( Engine engine ) {
        // Same instance: nothing to rebind.
        if( engine == this.engine ) {
            return;
        }

        // The lookup uses the new engine's base engine, and a new table is stored there too.
        Object metaValue = getBaseEngine( engine ).getMetaProperties().get( "ReferencesTable" );
        if( metaValue instanceof DebugReferences ) {
            references = (DebugReferences)metaValue;
        } else {
            references = new DebugReferences( engine );
            getBaseEngine( engine ).getMetaProperties().put( "ReferencesTable", references );
        }
        this.engine = engine;
        // Both views are rebound only after the fields are updated, so they follow the new engine
        // and table.
        referencesView.setReferences( references );
        breakpointsView.setEngine( engine );
    }

    /**
     * @param debugPoint the debug point
     */
    public void showDebugPoint( DebugPointControl debugPoint ) {
        referencesView.attachControl( debugPoint );
        updateButtons();
    }

    /**
     * Returns null when the editor holds no formula or an item of another kind, and startExecution
     * then starts nothing. The cast in each case relies on items of those kinds being
     * FormulaFieldItem or UserFunctionItem instances.
     */
    private FormulaContext createFormulaContext() {
        EditorItem item = editor.getFormula();
        if( item == null ) {
            return null;
        }
        // The field is only looked up for items attached to a component; otherwise the context
        // gets null.
        Field field = item.getComponent() != null ? item.getField() : null;
        switch( item.getKind() ) {
            case FORMULA:
            case PROPERTYFORMULA:
            case SELECTIONFORMULA:
            case FIELDPROPERTIES:
                FormulaFieldItem formulaFieldItem = (FormulaFieldItem)item;
                return new FormulaContext( formulaFieldItem.getFormulaField(), formulaFieldItem.getPayload(), field );
            case FUNCTION:
                UserFunctionItem ufi = (UserFunctionItem)item;
                return new FormulaContext( ufi.getFunction() );
        }
        return null;
    }

    private void initLayout() {
        setLayout( new BorderLayout() );
        // The side panel is built first. createActions must run before the toolbar is added,
        // because it is what creates toolBar.
        add( createSidePanel(), BorderLayout.WEST );

        createActions();
        add( toolBar, BorderLayout.NORTH );

        referencesView.setBackground( Color.WHITE );
        scrollPane = new JScrollPane( referencesView );
        scrollPane.getVerticalScrollBar().setUnitIncrement( 18 );
        scrollPane.setBackground( Color.WHITE );
        scrollPane.getViewport().setBackground( Color.WHITE );
        // The scroll pane's own border moves to the wrapper, so it frames both the references list
        // and the result row. The scroll pane keeps just a light gray bottom line that separates
        // the two.
        Border border = scrollPane.getBorder();
        scrollPane.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.LIGHT_GRAY ) );
        JPanel jpanel = new JPanel( new BorderLayout() );
        jpanel.setBorder( border );
        jpanel.add( scrollPane, BorderLayout.CENTER );
        JPanel result = new JPanel( new BorderLayout( 5, 5 ) );
        result.setBackground( Color.WHITE );
        JLabel jlabel = new JLabel( Messages.getMessage( "ReportEditor.Result" ) + ":" );
        jlabel.setFont( jlabel.getFont().deriveFont( Font.BOLD ) );
        result.add( jlabel, BorderLayout.WEST );
        resultField.setEditable( false );
        resultField.setBorder( BorderFactory.createEmptyBorder() );
        resultField.setOpaque( false );
        result.add( resultField, BorderLayout.CENTER );
        result.setBorder( BorderFactory.createEmptyBorder( 3, 5, 3, 5 ) );
        jpanel.add( result, BorderLayout.SOUTH );
        JPanel panel = new JPanel( new BorderLayout() );
        panel.setBorder( BorderFactory.createEmptyBorder( 3, 0, 3, 3 ) );
        panel.add( jpanel, BorderLayout.CENTER );
        add( panel, BorderLayout.CENTER );
    }

    @SuppressWarnings("serial")
    private JPanel createSidePanel() {

        JPanel sidePanel = new JPanel( new GridLayout( 3, 1, 3, 3 ) );

        // Both toggle buttons swap the viewport of the same scroll pane between the two views.
        final JToggleButton referencesButton = new JToggleButton( new AbstractAction( Messages
                .getMessage( "FormulaEditor.References" ), DesignerIcons.getIcon( "debug/variable_view.gif" ) ) {

            @Override
            public void actionPerformed( ActionEvent e ) {
                scrollPane.setViewportView( referencesView );
            }
        } );

        final JToggleButton breakpointsButton = new JToggleButton( new AbstractAction(
                Messages.getMessage( "FormulaEditor.Breakpoints" ), DesignerIcons.getIcon( "debug/breakpoint_view.gif" ) ) {

            @Override
            public void actionPerformed( ActionEvent e ) {
                scrollPane.setViewportView( breakpointsView );
            }
        } );

        sidePanel.add( referencesButton );
        sidePanel.add( breakpointsButton );

        // The group lets only one view button be selected. References start selected, matching the
        // view initLayout puts in the scroll pane.
        ButtonGroup group = new ButtonGroup();
        group.add( referencesButton );
        group.add( breakpointsButton );
        referencesButton.setSelected( true );

        JPanel sidePanelWrapper = new JPanel( new BorderLayout() );
        sidePanelWrapper.add( sidePanel, BorderLayout.NORTH );
        sidePanelWrapper.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        return sidePanelWrapper;
    }

    @SuppressWarnings("serial")
    private void createActions() {
        runAction = new AbstractAction( "Run" ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                run();
            }
        };
        stopAction = new AbstractAction( "Stop" ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                stop();
            }
        };
        stepAction = new AbstractAction( "Step" ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                step();
            }
        };
        stepLineAction = new AbstractAction( "Line" ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                stepLine();
            }
        };
        inspectAction = new AbstractAction( "Inspect" ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                inspect();
            }
        };
        helpAction = new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                HelpManager.showHelp( "Debugger", SwingUtilities.getWindowAncestor( DebugPanel.this ) );
            }
        };

        // These keys are the names the input map below binds keystrokes to.
        getActionMap().put( "debugRun", runAction );
        getActionMap().put( "debugStop", stopAction );
        getActionMap().put( "debugStep", stepAction );
        getActionMap().put( "debugLine", stepLineAction );
        getActionMap().put( "debugInspect", inspectAction );

        KeyStroke runKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F11, 0 );
        KeyStroke stopKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F12, 0 );
        KeyStroke stepKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 );
        KeyStroke stepLineKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0 );
        // Inspect uses the platform's menu shortcut modifier with I; the other actions use plain
        // function keys.
        KeyStroke inspectKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_I, DesignerAction.getMenuShortcutMask() );

        runAction.putValue( Action.ACCELERATOR_KEY, runKeyStroke );
        stopAction.putValue( Action.ACCELERATOR_KEY, stopKeyStroke );
        stepAction.putValue( Action.ACCELERATOR_KEY, stepKeyStroke );
        stepLineAction.putValue( Action.ACCELERATOR_KEY, stepLineKeyStroke );
        inspectAction.putValue( Action.ACCELERATOR_KEY, inspectKeyStroke );

        // Each tooltip gets its shortcut appended as built by keyStrokeText, e.g. the step tooltip
        // ends in " (F5)".
        runAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Run.tooltip" ) + " (" + keyStrokeText( runKeyStroke ) + ")" );
        stopAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Stop.tooltip" ) + " (" + keyStrokeText( stopKeyStroke ) + ")" );
        stepAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Step.tooltip" ) + " (" + keyStrokeText( stepKeyStroke ) + ")" );
        stepLineAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Line.tooltip" ) + " (" + keyStrokeText( stepLineKeyStroke ) + ")" );
        inspectAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Inspect.tooltip" ) + " (" + keyStrokeText( inspectKeyStroke ) + ")" );
        helpAction.putValue( Action.SHORT_DESCRIPTION, Messages.getMessage( "FormulaEditor.Help.tooltip" ) );

        runAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "debug/run.gif" ) );
        stopAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "debug/stop.gif" ) );
        stepAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "debug/step.gif" ) );
        stepLineAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "debug/stepline.gif" ) );
        inspectAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "debug/inspect.gif" ) );
        helpAction.putValue( Action.SMALL_ICON, DesignerIcons.getIcon( "help_16.png" ) );

        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts work while any component of the window, such
        // as the editor, has focus.
        InputMap inputMap = getInputMap( JPanel.WHEN_IN_FOCUSED_WINDOW );
        inputMap.put( runKeyStroke, "debugRun" );
        inputMap.put( stopKeyStroke, "debugStop" );
        inputMap.put( stepKeyStroke, "debugStep" );
        inputMap.put( stepLineKeyStroke, "debugLine" );
        inputMap.put( inspectKeyStroke, "debugInspect" );

        toolBar = new JToolBar();
        toolBar.setFloatable( false );
        toolBar.add( new JButton( runAction ) );
        toolBar.add( new JButton( stopAction ) );

        Separator separator = new Separator( new Dimension( 5, 20 ) );
        toolBar.add( separator );

        toolBar.add( new JButton( stepAction ) );
        toolBar.add( new JButton( stepLineAction ) );

        Separator separator2 = new Separator( new Dimension( 5, 20 ) );
        toolBar.add( separator2 );

        inspectButton = new JButton( inspectAction );
        toolBar.add( inspectButton );

        // An empty panel can grow in the toolbar and takes up the spare width, pushing the help
        // button to the far end.
        JPanel glue = new JPanel();
        toolBar.add( glue );

        toolBar.add( new JButton( helpAction ) );
    }

    /**
     * execute the code
     */
    protected void run() {
        // While an execution exists, the suspended executor is switched to plain running and
        // woken; otherwise a new run starts in RUN_DESIGN mode. The first branch reads
        // debugPointControl and assumes the executor is suspended.
        if( isRunning() ) {
            debugPointControl.setStepping( StepType.RUN );
            resumeExecution();
        } else {
            startExecution( StepType.RUN_DESIGN );
        }
    }

    /**
     * stop the execution
     */
    protected void stop() {
        if( isRunning() ) {
            // A local copy keeps the null check and both calls on the same object, even if the
            // executor thread clears the field meanwhile.
            DebugPointControl control = debugPointControl;
            if( control != null ) {
                // The mode is set before waking, so it is in place when the waiting thread
                // continues. With no suspension there is no control, and stop does nothing.
                control.setStepping( StepType.INTERRUPT );
                resumeExecution();
            }
        }
    }

    /**
     * Builds text such as "F11" for a plain key; any modifier names come first, joined by "+". A
     * key without a code falls back to its character, and null yields an empty string.
     */
    private String keyStrokeText( KeyStroke ks ) {
        String keyStrokeText = "";

        if( ks != null ) {
            int modifiers = ks.getModifiers();
            if( modifiers > 0 ) {
                keyStrokeText = KeyEvent.getKeyModifiersText( modifiers ) + "+";
            }

            int keyCode = ks.getKeyCode();
            if( keyCode != KeyEvent.VK_UNDEFINED ) {
                keyStrokeText += KeyEvent.getKeyText( keyCode );
            } else {
                keyStrokeText += ks.getKeyChar();
            }
        }

        return keyStrokeText;
    }

    /**
     * continue an execution that is waiting at a debug point
     */
    public void resumeExecution() {
        // Wakes every thread waiting in handleSuspend. When none is waiting, Java keeps no record
        // of the notification.
        synchronized( executionLock ) {
            executionLock.notifyAll();
        }
    }

    /**
     * @return the toolbar
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * The context is built first; without one nothing starts and the running state stays as it
     * was. The executor runs on a new thread, so this method returns at once, and the callback
     * later reports suspensions and the result.
     */
    private void startExecution( DebugPointControl.StepType stepping ) {
        try {
            resultField.setText( "" );
            FormulaContext formulaContext = createFormulaContext();
            if( formulaContext == null ) {
                return;
            }
            executor = new FormulaExecutor( formulaContext, engine, references, editor.getFormula(), createCallback(), stepping );
            new Thread( executor ).start();
            updateButtons();
        } catch( ReportException e ) {
            // If creating the executor fails, its message goes to the result field and executor is
            // not assigned.
            resultField.setText( e.getMessage() );
        }
    }

    protected boolean isRunning() {
        return executor != null;
    }

    /**
     * @return create default callback
     */
    public DebugExecutionCallback createCallback() {

        editor.getTextPane().setEditable( true );
        return new DebugExecutionCallback() {

            public void onStartEval( IFormulaData formula ) {
            }

            @Override
            public Object stopOnSuspend( StepType stepping, DebugPointControl control ) {
                // Breakpoint suspensions and errors share one handler; only an error passes a
                // non-null throwable.
                return handleSuspend( control, null );
            }

            @Override
            public Object onError( DebugPointControl control, Throwable error ) {
                return handleSuspend( control, error );
            }

            // Runs on the executor thread. It stores the control for the event thread, posts the
            // view update with invokeLater, then blocks on executionLock until resumeExecution
            // notifies it. An interrupt ends the wait early and is otherwise ignored. Once woken,
            // it clears the field and returns null to the executor.
            protected Object handleSuspend( final DebugPointControl control, final Throwable error ) {
                debugPointControl = control;
                SwingUtilities.invokeLater( new Runnable() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        FormulaEditorPane textPane = editor.getTextPane();
                        textPane.repaint();
                        TextUI ui = textPane.getUI();
                        try {
                            // Scrolls so that the whole term is visible, from the caret box at its
                            // start offset to the one at its end offset.
                            Rectangle r = ui.modelToView( textPane, control.getStartIndex() ).
                                    union( ui.modelToView( textPane, control.getEndIndex() ) );
                            textPane.scrollRectToVisible( r );

                            referencesView.attachControl( control );

                            // On an error only run and stop stay usable, and a popup with the
                            // exception opens under the left edge of the term.
                            if( error != null ) {
                                runAction.setEnabled( true );
                                stopAction.setEnabled( true );
                                inspectAction.setEnabled( false );
                                stepLineAction.setEnabled( false );
                                stepAction.setEnabled( false );

                                ExceptionPopupMenu menu = new ExceptionPopupMenu( error );
                                menu.pack();
                                menu.show( textPane, (int)r.getMinX(), (int)r.getMaxY() );
                            }
                        } catch( BadLocationException e ) {
                            // cannot show point
                        }
                    }
                } );

                synchronized( executionLock ) {
                    try {
                        executionLock.wait();
                    } catch( InterruptedException e ) {
                        // ignore for now
                    }
                }
                debugPointControl = null;

                return null;
            }

            @Override
            public Object onDone( Object result ) {
                // Arrays are listed element by element: a two-element array of 1 and 2 shows "[1,
                // 2]". A null result shows "null" through String.valueOf.
                if( result != null && result.getClass().isArray() ) {
                    showResult( Arrays.toString( (Object[])result ) );
                } else {
                    showResult( String.valueOf( result ) );
                }
                return result;
            }

            private void showResult( String resultString ) {
                resultField.setText( resultString );
                // Clearing executor ends the running state, so updateButtons below disables stop
                // and inspect, and editor events refresh the references again.
                executor = null;
                // Passes whatever control is current; handleSuspend clears it after each resume.
                referencesView.attachControl( debugPointControl );
                editor.getTextPane().repaint();
                editor.getTextPane().setEditable( true );
                updateButtons();
            }
        };
    }

    /**
     * Run, step and line stay enabled at all times, since each either starts a run or continues
     * one. Stop and inspect depend on a run existing. This also re-enables the buttons that an
     * error suspension disabled.
     */
    private void updateButtons() {
        runAction.setEnabled( true );
        stepAction.setEnabled( true );
        stepLineAction.setEnabled( true );
        stopAction.setEnabled( isRunning() );
        inspectAction.setEnabled( isRunning() );
    }

    /**
     * Shades the full width of the row holding the start of the suspended term. It paints nothing
     * when no control is set or the start is negative.
     */
    private class CurrentLinePainter implements HighlightPainter {
        /**
         * Row painted last; compared with the new row to detect when the band has moved.
         */
        private Rectangle lastRect;

        @Override
        public void paint( Graphics g, int p0, int p1, Shape bounds, JTextComponent c ) {
            try {
                int start = debugPointControl != null ? debugPointControl.getStartIndex() : -1;
                if( start < 0 ) {
                    lastRect = null;
                    return;
                }

                Rectangle r = c.modelToView( start );
                g.setColor( new Color( 240, 255, 255 ) );
                g.fillRect( 0, r.y, c.getWidth(), r.height + 1 );
                if( lastRect == null ) {
                    lastRect = r;
                }
                // When the row changes, the whole component is repainted so the band is redrawn at
                // the new row. On that repaint lastRect already matches, so no further repaint is
                // requested.
                if( lastRect.y != r.y ) {
                    lastRect = r;
                    c.repaint();
                }
            } catch( BadLocationException e ) {
            }
        }
    }

    /**
     * Outlines the suspended term in cyan, from its start offset to its end offset.
     */
    private class TermOutlinePainter implements HighlightPainter {

        @Override
        public void paint( Graphics g, int p0, int p1, Shape bounds, JTextComponent c ) {
            int start = debugPointControl != null ? debugPointControl.getStartIndex() : -1;
            if( start < 0 ) {
                return;
            }
            int end = debugPointControl.getEndIndex();
            /*
             * Paint the view.
             */
            Rectangle alloc = bounds.getBounds();
            try {
                // --- determine locations ---
                TextUI mapper = c.getUI();
                Rectangle p0Rect = mapper.modelToView( c, start );
                Rectangle p1Rect = mapper.modelToView( c, end );
                Color color = Color.CYAN;

                if( color == null ) {
                    g.setColor( c.getSelectionColor() );
                } else {
                    g.setColor( color );
                }
                // Same row: a single rectangle spanning both caret boxes.
                if( (p0Rect.y == p1Rect.y) ) {
                    Rectangle union = p0Rect.union( p1Rect );
                    g.drawRect( union.x, union.y, union.width, union.height );
                } else {
                    // Several rows: the outline is the union of the first row from the start to
                    // the right edge, any full-width rows in between, and the last row from the
                    // left edge to the end. E.g. with rows 16 high, a start row at y 0 and an end
                    // row at y 48 add a middle band at y 16 of height 32; an end row at y 16 adds
                    // none.
                    int p1ToMarginWidth = alloc.x + alloc.width - p0Rect.x;
                    Area area = new Area( new Rectangle( p0Rect.x, p0Rect.y, p1ToMarginWidth, p0Rect.height ) );
                    if( p0Rect.y + p0Rect.height != p1Rect.y ) {
                        Rectangle r = new Rectangle( alloc.x, p0Rect.y + p0Rect.height, alloc.width, (p1Rect.y - (p0Rect.y + p0Rect.height)) );
                        area.add( new Area( r ) );
                    }
                    Rectangle r = new Rectangle( alloc.x, p1Rect.y, (p1Rect.x - alloc.x), p1Rect.height );
                    area.add( new Area( r ) );
                    ((java.awt.Graphics2D)g).draw( area );
                }
            } catch( BadLocationException e ) {
            }
        }
    }

    /**
     * Cleanup
     */
    public void cleanUp() {
        breakpointsView.cleanUp();
    }

    /**
     * @return {@code true} if breakpoints are modified
     */
    public boolean isBreakpointsModified() {
        return breakpointsView.isModified();
    }

    /**
     * Resets the modified flag of the breakpoints; the breakpoints stay.
     */
    public void clearBreakpointsModified() {
        breakpointsView.clearModified();
    }

    /**
     * exectue a single step
     */
    protected void step() {
        // Same pattern as run, but it resumes or starts in STEP mode; resuming assumes a suspended
        // control.
        if( isRunning() ) {
            debugPointControl.setStepping( StepType.STEP );
            resumeExecution();
        } else {
            startExecution( StepType.STEP );
        }
    }

    /**
     * exectue a single line
     */
    protected void stepLine() {
        // Same pattern again, using LINE mode.
        if( isRunning() ) {
            debugPointControl.setStepping( StepType.LINE );
            resumeExecution();
        } else {
            startExecution( StepType.LINE );
        }
    }

    /**
     * show inspect popup
     */
    protected void inspect() {
        // Only acts while suspended; otherwise the action does nothing.
        if( debugPointControl != null ) {
            Object inspected;
            try {
                inspected = debugPointControl.inspectCurrentTerm();
                if( inspected == null ) {
                    // A null value is shown as "<null>" so the label still has text.
                    inspected = "<null>";
                }
                // The popup imitates a tooltip: it copies a fresh tooltip's background and border
                // and fills that colour itself.
                final Color background = new Color( (new JToolTip()).getBackground().getRGB() );
                JPopupMenu popupMenu = new JPopupMenu( "Result" ) {
                    @Override
                    protected void paintComponent( Graphics g ) {
                        g.setColor( background );
                        g.fillRect( 0, 0, getWidth(), getHeight() );
                    }
                };
                popupMenu.setBorder( (new JToolTip()).getBorder() );
                popupMenu.setBorderPainted( true );
                JLabel resultLabel = new JLabel( Messages.getMessage( "ReportEditor.Result" ) );
                resultLabel.setFont( resultLabel.getFont().deriveFont( Font.BOLD ) );
                popupMenu.add( resultLabel );
                popupMenu.add( new JLabel( inspected.toString() ) );
                // Opens directly below the inspect button.
                popupMenu.show( inspectButton, 0, inspectButton.getHeight() );
            } catch( ReportException e ) {
                // Evaluation failures open an error dialog instead of the popup.
                DesignerMessages.showError( e );
            }
        }
    }
}
