package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.adhoc.server.visualdb.VisualDbException;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.AbstractEditorPanel;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.help.swing.HelpManager;
import com.inet.swing.InetTitlePanel;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * This class represents the whole design of the Database Wizard
 */
public class VisualDatabaseWizardDialog extends JDialog implements ActionListener {

    private StatusLine statusLine = new StatusLine();

    private VisualLinkingPanel wizardPanel;

    /**
     * Creates a new Visual Database Wizard. This dialog is modal.
     *
     * @param owner the the Window from which the dialog is displayed...
     * @param visualDb the visual database the wizard works on
     */
    private VisualDatabaseWizardDialog( Frame owner, VisualDbService visualDb ) {
        // The modal flag is then narrowed to document modality, which blocks only the windows of
        // the owner's document.
        super( owner, true );

        // Report Dialog properties
        setModalityType( Dialog.ModalityType.DOCUMENT_MODAL );
        // A remote wizard shows the server name in its title.
        if( visualDb.isRemote() ) {
            setTitle( Messages.getMessage1( "VisualLinking.Visual_Database_Wizard_Remote", visualDb.getRootName() ) );
        } else {
            setTitle( Messages.getMessage( "VisualLinking.Visual_Database_Wizard" ) );
        }

        //create the wizard panel for the visual database
        wizardPanel = new VisualLinkingPanel( visualDb );

        // Build layout
        buildLayout();
    }

    /**
     * Creates this dialogs layout
     */
    private void buildLayout() {

        //create top title panel
        InetTitlePanel titlePanel = new InetTitlePanel( Messages.getMessage( "DatabaseWizard" ),
                                                        Messages.getMessage( "DatabaseWizard.description" ),
                                                        DesignerIcons.getIcon( "large/vislinking_32.gif" ) );
        getContentPane().add( titlePanel, BorderLayout.NORTH );

        //add wizard panel
        getContentPane().add( wizardPanel, BorderLayout.CENTER );

        //create bottom button panel
        getContentPane().add( createButtonPanel(), BorderLayout.SOUTH );

        //set the default close operation
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        //add a window listener to repeat the ESCAPE key function of JOptionPanes
        addWindowListener( new WindowAdapter() {

            // Closing the window goes through closeDialog, so unsaved changes can trigger a
            // question. The default close operation does nothing so that this works.
            @Override
            public void windowClosing( WindowEvent e ) {
                closeDialog( wizardPanel.isModified() );
            }
        } );
        // Escape takes the same path as closing the window and as Cancel.
        KeyStroke closeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( closeKey, "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                closeDialog( wizardPanel.isModified() );
            }
        } );
    }

    /**
     * create the bottom button panel
     */
    private JComponent createButtonPanel() {

        //create panel layout
        double b = -2.0;
        // Column 2 is the only f column and holds no component. It separates the two SQL buttons
        // on the left from the three dialog buttons on the right.
        double f = -1.0;
        TableLayoutPanel tbp = new TableLayoutPanel( new double[][] {
                                                                    { b, b, f, b, b, b },
                                                                    { b } } );
        tbp.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        tbp.setHorizontalGap( 10 );
        tbp.setVerticalGap( 10 );

        //create buttons
        JButton showSQL = createButton( Messages.getMessage( "showSQL" ), "COMMAND_SHOW_SQL", wizardPanel );

        JButton toSQL = createButton( Messages.getMessage( "VisualLinking.toSQL" ), "COMMAND_TO_SQL", wizardPanel );

        JButton okButton = createButton( Messages.getMessage( "OK" ), "COMMAND_OK", this );

        JButton cancelButton = createButton( Messages.getMessage( "Cancel" ), "COMMAND_CANCEL", this );

        JButton helpButton = createButton( Messages.getMessage( "Help" ), "COMMAND_HELP", this );

        //add the help command as hotkey F1
        KeyStroke help = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 );
        helpButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( help, "help" );
        helpButton.getActionMap().put( "help", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                //simulate a click on the help button
                VisualDatabaseWizardDialog.this.actionPerformed( new ActionEvent( e.getSource(), e.getID(), "COMMAND_HELP" ) );
            }
        } );

        //disable parts of the wizard
        showSQL.setEnabled( false );
        // Both start disabled and can be found again through the command map filled in
        // createButton.
        toSQL.setEnabled( false );

        //add certain buttons
        tbp.add( showSQL, "0,0,l,c" );
        tbp.add( toSQL, "1,0,l,c" );

        //add ok_cancel_help
        JButton[] buttons = new JButton[] {
                                           okButton,
                                           cancelButton,
                                           helpButton };
        // The order can change here, so cells are given out after sorting, starting at column 3.
        SwingFunctions.sortButtons( buttons );
        int i = 3;
        for( JButton button : buttons ) {
            tbp.add( button, String.valueOf( i++ ) + ",0,r,c" );

        }

        //set the buttons to the tool bar
        JPanel result = new JPanel();
        result.setLayout( new BoxLayout( result, BoxLayout.Y_AXIS ) );
        result.add( tbp );
        result.add( new JSeparator() );
        result.add( statusLine );

        //register the status line
        wizardPanel.getComponentsByCommand().put( "COMMAND_STATUS_LINE", statusLine );

        return result;
    }

    /**
     * Creates a button with {@code label}, {@code command} and {@code listenter}. The button will also
     * be put into the a command mapping of JComponents to simply enable/disable components.
     *
     * @param label the label of the button.
     * @param command the identifying command of the button.
     * @param listener the listener that will execute the intended function.
     * @return the just created button.
     */
    private JButton createButton( String label, String command, ActionListener listener ) {
        JButton button = LaF.BUTTONFACTORY.createPlainButton( label );
        button.setActionCommand( command );
        button.addActionListener( listener );
        button.setName( command );
        // The command string is the key, so a second button with the same command replaces the
        // first.
        wizardPanel.getComponentsByCommand().put( command, button );

        return button;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        String command = e.getActionCommand();
        if( "COMMAND_CANCEL".equals( command ) ) {
            closeDialog( wizardPanel.isModified() );
        } else if( "COMMAND_OK".equals( command ) ) {
            // OK validates and applies the joins first. The dialog closes only after the update
            // succeeds.
            runReplace();
        } else if( "COMMAND_HELP".equals( command ) ) {
            // Help is opened in the background while the lock pane covers the dialog.
            LockPane.callShort( this, new AsyncCallback<Void, Void>() {

                public Void runInBackground() throws Exception {
                    HelpManager.showHelp( "VisualDatabaseWizard", VisualDatabaseWizardDialog.this );
                    return null;
                }

                public Object call() throws Exception {
                    return runInBackground();
                }
            } );
        }

    }

    /**
     * Validates the join list and applies it to the visual database.
     */
    private void runReplace() {

        JoinList jl = wizardPanel.getCanvas().buildJoinModel();
        //check join list
        int errorCode = JoinValidator.findJoinErrors( jl );
        // A non-zero code is an error. The user may still go on, and only a Yes answer (0)
        // continues.
        if( errorCode != 0 ) {
            int result = JOptionPane.showConfirmDialog( this,
                                                        JoinValidator.getErrorReport( errorCode ),
                                                        UIManager.getString( "OptionPane.titleText" ),
                                                        JOptionPane.YES_NO_OPTION );
            if( 0 != result ) {
                return;
            }
        }

        // The table update runs in the background. On success the engine is created again, and
        // bounds, sort state, parameters and selection info are saved into the meta properties of
        // that new engine.
        LockPane.callShort( this, new AsyncCallback<Void, Void>( 0 ) {

            public Void runInBackground() throws Exception {
                wizardPanel.getVisualDb().updateTable( jl );
                return null;
            }

            public void handleSuccess( Void result ) {
                wizardPanel.getVisualDb().createEngine( true );
                TableSourcePane[] treeNodes = wizardPanel.getCanvas().getTablePanels();
                Properties meta = wizardPanel.getVisualDb().getEngine2().getMetaProperties();
                VisualDbTreeBuilder.saveBounds( treeNodes, meta );
                VisualDbTreeBuilder.saveSortState( treeNodes, meta );
                VisualDbTreeBuilder.saveParams( treeNodes, meta );
                VisualDbTreeBuilder.saveTsInfo( treeNodes, meta );
                //mark the dialog as confirmed
                getRootPane().putClientProperty( "COMMAND_OK", Boolean.TRUE );
                // Closes without asking, since the changes were just applied.
                closeDialog( false );
            }

            @Override
            public void onFailure( Throwable t ) {
                // On failure the error is shown and the dialog stays open.
                DesignerMessages.showError( t );
            }

            @Override
            public void onSuccess( Void result ) {
                handleSuccess( result );
            }

            public Object call() throws Exception {
                return runInBackground();
            }
        } );
    }

    /**
     * This method closes the Dialog and saves the current Visual Database State
     *
     * @param askOnCancel whether the user shall confirm the closing
     */
    protected void closeDialog( boolean askOnCancel ) {
        // While a background job runs, the glass pane is a visible LockPane. In that case the
        // question is about stopping the running job, not about saving.
        Component pane = getGlassPane();

        if( askOnCancel ) {
            if( pane instanceof LockPane && pane.isVisible() ) {
                AsyncWorker<?, ?> worker = ( (LockPane) pane ).getWorker();
                if( worker != null && !worker.isDone() ) {
                    int result = JOptionPane.showConfirmDialog( this,
                                                                Messages.getMessage( "VisualLinking.close_warning" ),
                                                                null,
                                                                JOptionPane.YES_NO_OPTION,
                                                                JOptionPane.QUESTION_MESSAGE );
                    // Any answer other than Yes (0) keeps the dialog open.
                    if( 0 != result ) {
                        return;
                    }
                    worker.cancel();
                }
            } else if( pane instanceof JPanel ) {
                int result = JOptionPane.showConfirmDialog( this,
                                                            Messages.getMessage( "VisualLinking.question.saving.msg" ),
                                                            Messages.getMessage( "VisualLinking.question.saving.title" ),
                                                            JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.QUESTION_MESSAGE );
                if( 0 != result ) {
                    return; // the user cancels the closing of the wizard
                }
            }
        }
        // Reached when askOnCancel is false or the user confirmed closing.
        dispose();
    }

    /**
     * Releases all of the native screen resources used by this Window
     */
    @Override
    public void dispose() {
        super.dispose();
        // Drops the Escape action so it cannot call closeDialog again on a disposed dialog.
        getRootPane().getActionMap().remove( "escape" );

        // Saves the expanded tree state in the background after the window is gone.
        new AsyncCallback<Void, Void>() {

            public Void runInBackground() throws Exception {
                wizardPanel.saveExpandedState();
                return null;
            }

            public Object call() throws Exception {
                return runInBackground();
            }
        }.execute();
    }

    public static void showDialog( final Frame parent, ReportEditor editor )
    {
        VisualDbService vdb = null;
        try
        {
            // If the service cannot be created, a message is logged and no dialog is shown.
            vdb = RemoteReports.getInstance().create( editor.getSelectedEngine() );
        }
        catch( VisualDbException e )
        {
            DesignerMessages.logWithDetail( Messages.getMessage( "RemoteConnection.error.connectorInvalid" ), Messages
                .getMessage( "RemoteConnection.error.connectorInvalid.help" ) );
            return;
        }
        final VisualDatabaseWizardDialog boxee = new VisualDatabaseWizardDialog( DesignerFrame.instance, vdb );

        //set the bounds of the wizard dialog
        Rectangle rec = DesignerApp.getBounds( VisualDatabaseWizardDialog.class );
        // Without saved bounds, the dialog gets 800 by 500 and is centred on its owner.
        if( rec == null )
        {
            //use default bounds
            boxee.setSize( 800, 500 );
            boxee.setLocationRelativeTo( boxee.getParent() );
        }
        else
        {
            //restore previous bounds
            boxee.setBounds( rec );
        }

        // Blocks until the modal dialog closes, so the code below sees the final state.
        boxee.setVisible( true );
        //save the bounds of the wizard dialog
        DesignerApp.setBounds( VisualDatabaseWizardDialog.class, boxee.getBounds() );

        //check if the replacing was executed
        if( boxee.getRootPane().getClientProperty( "COMMAND_OK" ) != null )
        {
            // Set on the wizard panel, not on the dialog.
            boolean replaceExecuted = boxee.wizardPanel.getClientProperty( "REPLACE_EXECUTED" ) != null;
            // The new engine is attached to the editor only for remote engines or after a replace.
            if( RemoteReports.isRemoteEngine( editor.getEngine() ) || replaceExecuted )
            {
                ( (AbstractEditorPanel)editor ).attachEngine( vdb.getEngine2() );
            }
            // Reached only when OK succeeded. Closing any other way leads to editor.restore().
            editor.addUndoStep( Messages.getMessage( "VisualLinking.Visual_Database_Wizard" ), true );
        }
        else
        {
            editor.restore();
        }
    }
}
