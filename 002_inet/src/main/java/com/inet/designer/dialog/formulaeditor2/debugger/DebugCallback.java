/*
 * Runs a non-modal formula debugger dialog from the report engine's debug hooks and hands each
 * pause on to the DebugPanel's own callback. The engine enters stopOnSuspend or onError, which
 * first call syncDialog. syncDialog runs on the Swing thread through invokeAndWait: the first
 * pause builds the dialog in showDialog, and later pauses switch the read-only editor to the field
 * or user function now executing and refresh the field label. After that, the chained callback
 * from DebugPanel.createCallback handles the pause. The returnRequested and stopped flags make
 * later pauses return null at once, and onDone uses returnRequested to let the user replace the
 * result. An engine finish listener closes the dialog.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerFrame;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.i18n.Messages;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.event.EngineFinishEvent;
import com.inet.report.event.EngineFinishListener;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.DebugExecutionCallback;
import com.inet.report.formula.debug.DebugPointControl;
import com.inet.report.formula.debug.DebugReferences;
import com.inet.report.formula.debug.PropertyKeyGenerator;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.swing.control.Control;
import com.inet.swing.control.Message;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog Based callback
 */
public class DebugCallback extends DebugExecutionCallback
{

    /**
     * Stays null until the first pause opens the dialog, and is set back to null when the window
     * closes; the finish listener and onStartEval test it to see whether the debugger UI is open.
     */
    private JDialog dialog;

    private Window owner;

    /**
     * Created in showDialog from the debug panel; onDone checks it for null because it stays unset
     * if execution never paused.
     */
    private DebugExecutionCallback chainedCallback;

    /**
     * Read-only editor showing the executing formula; the finish listener clears it.
     */
    private FormulaEditor editor;

    private JLabel fieldLabel;

    /**
     * Field or user function last reported by the engine; syncDialog compares it by identity with
     * the editor's model to decide whether to reload the text.
     */
    private Object currentField;

    /**
     * Set by the Return button; while it is true, syncDialog skips every pause until onDone clears
     * it and prompts for an override value.
     */
    private boolean returnRequested;

    /**
     * Set when the window closes or an error ends debugging; it is only ever set to true, so once
     * set, every later pause is passed through without showing anything.
     */
    private boolean stopped;

    private DebugPanel debugPanel;

    /**
     * Written by updateLabel on each pause; onDone reads it to format the prompt's default and to
     * quote the override text.
     */
    private int valueType;

    private Engine engine;

    /**
     * Supplies the breadcrumb path that updateLabel shows for property formulas.
     */
    private PropertyKeyGenerator keyGenerator;

    /**
     * Kept as a field so onError can disable it.
     */
    private JButton returnButton;

    /**
     * Nothing is built here; the dialog appears lazily at the first pause, and only the finish
     * listener is registered up front.
     */
    public DebugCallback( Window owner, Engine engine )
    {
        this.owner = owner;
        this.engine = engine;
        keyGenerator = new PropertyKeyGenerator( engine );
        engine.addFinishListener( new EngineFinishListener()
        {
            @Override
            public void engineFinish( EngineFinishEvent event )
            {
                // Posted with invokeLater because the dialog and panel are Swing components and
                // must be changed on the event thread.
                SwingUtilities.invokeLater( () -> {
                    // Nothing to close if no pause ever opened the dialog or the window was
                    // already closed.
                    if( dialog != null )
                    {
                        dialog.setVisible( false );
                        dialog.dispose();
                        debugPanel.resumeExecution();
                        currentField = null;
                        editor = null;
                    }
                } );
            }
        } );
    }

    /**
     * Must run on the Swing thread; syncDialog calls it inside invokeAndWait. It assigns dialog,
     * editor, debugPanel, returnButton, chainedCallback and fieldLabel, which the other methods
     * rely on afterwards.
     */
    private void showDialog( IFormulaData initField, Engine engine )
    {
        dialog = new JDialog( owner, Messages.getMessage( "FormulaEditor.Debug" ) );
        dialog.setLayout( new BorderLayout( 5, 5 ) );

        FormulaCategory formulaCategory = new FormulaCategory( "", "", "" );
        FormulaStructure formulaStructure = new FormulaStructure( formulaCategory, engine );
        EditorListeners listeners = new EditorListeners( engine, formulaStructure );
        editor = new FormulaEditor( engine, listeners, null, null );
        // Anything that is not a FormulaField must be a UserFunction here, or the cast throws.
        if( initField instanceof FormulaField )
        {
            editor.setFormula( new FormulaFieldItem( (FormulaField)initField ), false );
        }
        else
        {
            editor.setFormula( new UserFunctionItem( (UserFunction)initField ), false );
        }
        // The editor only shows where execution is; the user cannot change the formula from this
        // dialog.
        editor.getTextPane().setEditable( false );
        // DebugPanel requires a Control; this one does nothing.
        NoOpControl control = new NoOpControl();
        // Anonymous subclass: the panel always reports itself as running while the dialog exists,
        // and Stop also stops the engine and disposes the dialog, which in turn runs the
        // windowClosed handler below.
        debugPanel = new DebugPanel( engine, editor, control )
        {
            @Override
            protected boolean isRunning()
            {
                return true;
            }

            @Override
            protected void stop()
            {
                super.stop();
                engine.stop( "Formula Editor Stop Button" );
                dialog.dispose();
            }
        };
        returnButton = new JButton( new AbstractAction( "Return" )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The flag is set before resuming so that syncDialog skips the remaining pauses
                // and onDone later asks for the value to return.
                returnRequested = true;
                debugPanel.resumeExecution();
            }
        } );
        debugPanel.getToolBar().add( returnButton );
        // Created only after the panel exists; stopOnSuspend and onError delegate to this
        // callback.
        chainedCallback = debugPanel.createCallback();
        JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, editor.getContainer(), debugPanel );
        // Gives the editor about two thirds of any extra height.
        splitPane.setResizeWeight( 0.66 );
        dialog.add( splitPane, BorderLayout.CENTER );
        // label with current field
        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( new JLabel( "Field: " ), BorderLayout.WEST );
        fieldLabel = new JLabel( "---" );
        fieldLabel.setIconTextGap( 5 );
        panel.add( fieldLabel, BorderLayout.CENTER );
        dialog.add( panel, BorderLayout.NORTH );
        dialog.pack();
        // Non-modal, so setVisible returns at once, syncDialog's invokeAndWait finishes, and the
        // engine thread can go on into the chained callback.
        dialog.setModal( false );
        dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        dialog.addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosed( WindowEvent e )
            {
                // stopped makes all further pauses pass through, and clearing dialog turns the
                // finish listener into a no-op; the panel is then resumed and cleaned up.
                stopped = true;
                dialog = null;
                debugPanel.resumeExecution();
                debugPanel.cleanUp();
            }
        } );
        dialog.setVisible( true );
    }

    /**
     * Engine hook for a pause. When syncDialog reports that the pause should be skipped (Return
     * pending, debugging stopped, or the Swing call failed), it returns null without pausing;
     * otherwise the panel's callback decides the result.
     */
    @Override
    public Object stopOnSuspend( DebugPointControl.StepType stepping, DebugPointControl control )
    {
        if( syncDialog( control ) )
        {
            return null;
        }

        return chainedCallback.stopOnSuspend( stepping, control );
    }

    /**
     * Returns true to mean "skip this pause". It uses invokeAndWait, so the engine thread waits
     * until the UI matches the current debug point. An interrupted wait or an exception in the UI
     * code also counts as a skip.
     */
    private boolean syncDialog( DebugPointControl control )
    {
        if( returnRequested || stopped )
        {
            return true;
        }
        try
        {
            SwingUtilities.invokeAndWait( new Runnable()
            {
                @Override
                public void run()
                {
                    IFormulaData field = control.getCurrentField();
                    currentField = field;
                    Engine engine = control.getCurrentEngine();
                    // The dialog is created only when none is open and the engine has not
                    // finished; otherwise the open dialog is pointed at the current engine and
                    // field.
                    if( dialog == null && !engine.isFinish() )
                    {
                        showDialog( field, engine );
                        debugPanel.showDebugPoint( control );
                    }
                    else
                    {
                        // check if the engine has changed
                        debugPanel.setEngine( engine );
                        // Reloads only when the executing field changed. For example, when a
                        // formula steps into a user function, the editor switches to a
                        // UserFunctionItem, and it switches back on the next pause inside the
                        // formula.
                        if( editor.getFormula() == null || editor.getFormula().getModel() != currentField )
                        {
                            if( currentField instanceof FormulaField )
                            {
                                editor.setFormula( new FormulaFieldItem( (FormulaField)currentField ), true );
                            }
                            else if( currentField instanceof UserFunction )
                            {
                                editor.setFormula( new UserFunctionItem( (UserFunction)currentField ), true );
                            }
                        }
                    }
                    // update the field label
                    updateLabel( field, control.getRecordNumber() );
                }
            } );
            // false lets the caller go on to the chained callback.
            return false;
        }
        catch( InvocationTargetException | InterruptedException e )
        {
            //ignore
            return true;
        }
    }

    /**
     * Always returns null. It gives the error to the panel's callback through a delegating control
     * that also records the stepping the user picks. Unless that choice is RUN, debugging is
     * stopped and report views still loading in the active editor are cancelled.
     */
    @Override
    public Object onError( DebugPointControl control, Throwable t )
    {
        if( syncDialog( control ) )
        {
            return null;
        }

        // disable return button
        returnButton.setEnabled( false );

        // A holder the anonymous class below can write, because a captured local must be
        // effectively final; INTERRUPT is kept if the chained callback never sets a stepping.
        AtomicReference<DebugPointControl.StepType> stepType = new AtomicReference<DebugPointControl.StepType>( DebugPointControl.StepType.INTERRUPT );
        chainedCallback.onError( new DebugPointControl()
        {
            @Override
            public void setStepping( DebugPointControl.StepType stepping )
            {
                // Records the choice and still forwards it to the engine's control.
                stepType.set( stepping );
                control.setStepping( stepping );
            }

            @Override
            public Object inspectCurrentTerm() throws ReportException
            {
                return control.inspectCurrentTerm();
            }

            @Override
            public int getStartIndex()
            {
                return control.getStartIndex();
            }

            @Override
            public int getRecordNumber()
            {
                return control.getRecordNumber();
            }

            @Override
            public int getLine()
            {
                return control.getLine();
            }

            @Override
            public int getEndIndex()
            {
                return control.getEndIndex();
            }

            @Override
            public IFormulaData getCurrentField()
            {
                return control.getCurrentField();
            }

            @Override
            public Engine getCurrentEngine()
            {
                return control.getCurrentEngine();
            }
        }, t );
        // stop debugging unless execution should continue
        if( stepType.get() != DebugPointControl.StepType.RUN )
        {
            // From now on syncDialog skips every pause.
            stopped = true;
            // cancel report views that are still loading
            if( DesignerFrame.instance.getModel().getActiveEditor() instanceof EditorComponent component )
            {
                SwingReportViewer viewer = component.getViewer();
                for( int i = 0; i < viewer.getReportViewCount(); i++ )
                {
                    ReportView view = viewer.getReportView( i );
                    if( view.getLoadingStatus() == 1 )
                    {
                        view.cancel();
                    }
                }
            }
        }
        return null;
    }

    private void updateLabel( IFormulaData field, int recordNumber )
    {
        String postfix = "---";
        valueType = 16384;

        String name = field.getName();
        if( field instanceof FormulaField )
        {
            FormulaField formulaField = (FormulaField)field;
            valueType = formulaField.getValueType();
            name = "Formula " + name;
            // property formula
            if( formulaField.getFormulaType() == 3 )
            {
                PropertyKeyGenerator.BreadCrumb[] key = keyGenerator.getBreadCrumbsForField( formulaField );
                // Without breadcrumbs, the plain "Formula <name>" text is shown.
                if( key != null )
                {
                    StringBuilder postBilder = new StringBuilder();
                    for( PropertyKeyGenerator.BreadCrumb breadCrumb : key )
                    {
                        if( postBilder.length() > 0 )
                        {
                            postBilder.append( " - " );
                        }
                        postBilder.append( breadCrumb );
                    }
                    postBilder.append( " - Property " );
                    postBilder.append( name );
                    name = postBilder.toString();
                }
            }
        }
        else if( field instanceof UserFunction )
        {
            UserFunction uf = (UserFunction)field;
            valueType = uf.getValueType();
            name = "Function " + name;
        }
        fieldLabel.setIcon( DebugIcons.getTypeIcon( valueType ) );
        fieldLabel.setText( name + " @Record #" + recordNumber );
    }

    /**
     * Tracks the field that starts evaluating, but only while the dialog is open; the next
     * syncDialog overwrites it anyway.
     */
    public void onStartEval( IFormulaData field )
    {
        if( dialog != null && currentField != field )
        {
            // field not sync
            currentField = field;
        }
    }

    /**
     * When Return was requested, the flag is cleared, the user is asked for an override, and the
     * text is evaluated as a formula expression on the engine given to the constructor; cancelled
     * or empty input yields null. Otherwise the value goes through the chained callback, or is
     * returned as is when no dialog was ever opened.
     */
    @Override
    public Object onDone( Object value )
    {
        if( returnRequested )
        {
            returnRequested = false;
            // The default is formatted without delimiters, so it shows bare text; the switch below
            // adds quotes or # marks to what the user types.
            String result = JOptionPane.showInputDialog( debugPanel, "Override, type " + DebugReferences.getValueTypeString( valueType ), ReferencesView.formatValue( value, valueType, false ) );
            if( result != null && result.length() != 0 )
            {
                switch( valueType )
                {
                    case 9: // DATE
                    case 10: // TIME
                    case 15: // DATETIME
                        // Trimmed and lower-cased, then wrapped in # unless it already starts with
                        // #, date or time.
                        result = result.trim().toLowerCase();
                        if( !result.startsWith( "#" ) && !result.startsWith( "date" ) && !result.startsWith( "time" ) )
                        {
                            result = "#" + result + "#";
                        }
                        break;
                    case 11: // STRING
                        // Try to quote the string
                        if( !(result.startsWith( "'" ) && result.endsWith( "'" ) && result.length() >= 2) )
                        {
                            result = "'" + result.replace( "'", "''" ) + "'";
                        }
                        break;
                }

                try
                {
                    return inlineEvaluate( engine, result );
                }
                catch( ReportException e )
                {
                    // An expression that fails to evaluate is only logged, when error logging is
                    // on, and null is returned.
                    if( BaseUtils.isError() )
                    {
                        BaseUtils.error( e );
                    }

                    return null;
                }
            }

            return null;
        }

        // Cleared here too, so a stale flag cannot trigger a prompt later.
        returnRequested = false;
        if( chainedCallback != null )
        {
            return chainedCallback.onDone( value );
        }
        return value;
    }

    /**
     * Empty Control for DebugPanel: every method does nothing or returns null, 0 or false.
     */
    private static class NoOpControl implements Control
    {
        @Override
        public void commit()
        {
        }

        @Override
        public void rollback()
        {
        }

        @Override
        public String help()
        {
            return null;
        }

        @Override
        public void apply()
        {
        }

        @Override
        public Message verify( boolean isApply )
        {
            return null;
        }

        public String getName()
        {
            return null;
        }

        public int getButtons()
        {
            return 0;
        }

        public Action[] getAdditionalActions()
        {
            return null;
        }

        public void requestVerify()
        {
        }

        @Override
        public void cleanUp()
        {
        }

        public Icon getIcon()
        {
            return null;
        }

        public String getDescription()
        {
            return null;
        }

        public void addPropertyChangeListener( PropertyChangeListener listener )
        {

        }

        public void removePropertyChangeListener( PropertyChangeListener listener )
        {

        }

        public void setControlEnabled( boolean enabled )
        {

        }

        public boolean isControlEnabled()
        {
            return false;
        }

        public void select()
        {

        }
    }
}
