package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.client.page.TableLayoutPanel;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.swing.DataSourceManagerDialog;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.swing.JSortedTable;
import com.inet.swing.LaF;
import com.inet.swing.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A dialog to select a data source.
 *
 */
public class DataSourceSelectDialog extends JDialog implements ActionListener
{

    /**
     * The button opening the data source configuration.
     */
    private JButton configButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "DatabaseActions.Database_Configuration_" ) );

    /**
     * The ok button.
     */
    private JButton okButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "OK" ) );

    /**
     * The cancel button.
     */
    private JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "Cancel" ) );

    /**
     * The list of data sources.
     */
    private List<DataSource> dataSources;

    /**
     * The table used to display the data sources,.
     */
    private JSortedTable dataSourceTable;

    /**
     * The service used to load the available data sources
     */
    private VisualDbService visualDbService;

    /**
     * The data source as it was selected in the dialog.
     */
    private DataSource selectedDataSource;

    /**
     * Creates a modal with the specified owner.
     * 
     * @param parent Frame from which the dialog is displayed; may be null
     * @param dataSources The list of data sources
     */
    private DataSourceSelectDialog( Frame parent, List<DataSource> dataSources, String selectedTableSource,
            VisualDbService visualDbService, Properties customProperties )
    {
        // Modal, so showDialog blocks in setVisible until this dialog is disposed.
        super( parent, true );
        initialize( dataSources, selectedTableSource, visualDbService, customProperties );
    }

    /**
     * Creates a modal with the specified owner.
     * 
     * @param parent Dialog from which the dialog is displayed; may be null
     * @param dataSources The list of data sources
     */
    private DataSourceSelectDialog( Dialog parent, List<DataSource> dataSources, String selectedTableSource,
            VisualDbService visualDbService, Properties customProperties )
    {
        super( parent, true );
        initialize( dataSources, selectedTableSource, visualDbService, customProperties );
    }

    /**
     * Initializes the dialog.
     * 
     * @param dataSources The list of data sources
     */
    private void initialize( List<DataSource> dataSources, String selectedTableSource, VisualDbService visualDbService,
            Properties customProperties )
    {
        this.visualDbService = visualDbService;
        // A null list becomes an empty one, so the table model can always call size() on the
        // field. The service is not null-checked and is used right below.
        this.dataSources = dataSources == null ? new ArrayList<DataSource>() : dataSources;

        // The title gets a main-report or subreport suffix when the service has an engine. Without
        // one it stays unchanged.
        setTitle( buildTitle( Messages.getMessage( "dscd.title" ), this.visualDbService.getEngine2() ) );
        dataSourceTable = createTable();
        dataSourceTable.setName( "config.datasource.configtable" );

        Container parentPane = getContentPane();

        Icon icon = DesignerIcons.getIcon( "defaultDriver.png" );
        parentPane.add( LaF.createNorthPanel( Messages.getMessage( "dscd.subtitle" ),
                Messages.getMessage( "dscd.description" ), icon ), BorderLayout.NORTH );

        dataSourceTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        dataSourceTable.setShowGrid( false );
        dataSourceTable.getTableHeader().setReorderingAllowed( false );

        JScrollPane sp = new JScrollPane( dataSourceTable );
        sp.getViewport().setBackground( Color.WHITE );

        // As in the other dialogs, -1 fills and -2 takes the preferred size. The table column and
        // row stretch; the button column and the second row keep their preferred size.
        TableLayoutPanel panel = new TableLayoutPanel( new double[][]
        {
                { -1., -2. }, { -1., -2 }
        } );

        panel.add( sp, "0,0,f,f" );
        panel.add( configButton, "1,0,f,t" );
        panel.setHorizontalGap( 10 );

        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        parentPane.add( panel, BorderLayout.CENTER );

        JPanel bottomPane = new JPanel( new BorderLayout() );
        JPanel buttonPane = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );

        okButton.setName( "OK" );
        buttonPane.add( okButton );
        buttonPane.add( cancelButton );
        bottomPane.add( new JSeparator(), BorderLayout.NORTH );
        bottomPane.add( buttonPane, BorderLayout.CENTER );
        parentPane.add( bottomPane, BorderLayout.SOUTH );
        // A read-only service may not open the data source configuration.
        configButton.setEnabled( !this.visualDbService.isRemote() );
        configButton.addActionListener( this );
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        // Escape only disposes. selectedDataSource stays null, so showDialog returns null as on
        // Cancel.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( escapeKeyStroke, "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );
        // pre-select the selected table source
        if( selectedTableSource != null )
        {
            // The first data source whose name equals the given one is selected. An unknown or
            // null name leaves nothing selected.
            for( int i = 0; i < this.dataSources.size(); i++ )
            {
                if( selectedTableSource.equals( this.dataSources.get( i ).getName() ) )
                {
                    // i is a model index. The table is already sorted by createTable, so it must
                    // be converted to a view row before selecting and scrolling.
                    int viewRow = dataSourceTable.getViewRow( i );
                    dataSourceTable.getSelectionModel().setSelectionInterval( viewRow, viewRow );
                    Rectangle rect = dataSourceTable.getCellRect( viewRow, 0, true );
                    dataSourceTable.scrollRectToVisible( rect );
                    break;
                }
            }
        }

        // This is the dialog-wide default. While the table has focus, Enter is handled by the
        // table's own binding from createTable.
        getRootPane().setDefaultButton( okButton );
    }

    /**
     * @return the sorted table showing the data sources
     */
    private JSortedTable createTable()
    {
        // The model reads the dataSources field on every call. Replacing the field and then firing
        // a data change, as the config branch does, is enough to show the new list.
        JSortedTable table = new JSortedTable( new AbstractTableModel()
        {

            @Override
            public String getColumnName( int column )
            {
                return Messages.getMessage( column == 0 ? "Name" : "Driver" );
            }

            @Override
            public int getColumnCount()
            {
                return 2;
            }

            @Override
            public int getRowCount()
            {
                return dataSources.size();
            }

            @Override
            public Object getValueAt( int row, int col )
            {
                // Out-of-range rows yield null instead of throwing.
                if( row < 0 || row >= dataSources.size() )
                {
                    return null;
                }
                DataSource info = dataSources.get( row );
                return col == 0 ? info.getName() : info.getDriver();
            }
        } );

        table.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                TableModel model = table.getModel();
                // Key code 0x08 jumps the selection to the first view row. Nothing happens on an
                // empty table.
                if( e.getKeyCode() == 0x08 )
                {
                    if( model.getRowCount() > 0 )
                    {
                        table.getSelectionModel().setSelectionInterval( 0, 0 );
                        table.scrollRectToVisible( table.getCellRect( 0, 0, true ) );
                    }
                    return;
                }
                int rowCount = model.getRowCount();
                if( rowCount > 0 )
                {
                    char ch = Character.toLowerCase( e.getKeyChar() );
                    // Type-ahead starts one row past the current one and wraps around. For
                    // example, with 5 rows and a start of 3, it checks 3, 4, 0, 1, 2 and stops
                    // before revisiting 3.
                    int selectedRow = ( table.getViewRow( table.getSelectedRow() ) + 1 ) % rowCount;
                    int rowNb = selectedRow;
                    do
                    {
                        // Matching is case-insensitive on the first character of the data source
                        // name only.
                        if( ch == Character.toLowerCase( getDataSourceAt( table.getModelRow( rowNb ) ).getName().charAt(
                                0 ) ) )
                        {
                            table.getSelectionModel().setSelectionInterval( rowNb, rowNb );

                            Rectangle rect = table.getCellRect( rowNb, 0, true );
                            table.scrollRectToVisible( rect );
                            return;
                        }

                        // The modulo keeps the search inside the table, and the loop ends after
                        // each row has been checked once.
                        rowNb = ( rowNb + 1 ) % rowCount;
                    }
                    while( rowNb != selectedRow );
                }
            }
        } );

        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double-click behaves like pressing OK, including the connection attempt.
                if( e.getClickCount() > 1 )
                {
                    actionPerformed( new ActionEvent( okButton, 0,
                            okButton.getActionCommand() ) );
                }
            }
        } );

        // This binding replaces the table's default Enter action, which would move the selection,
        // so Enter confirms the selection instead.
        table.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "actionOK" );
        table.getActionMap().put( "actionOK", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                DataSourceSelectDialog.this.actionPerformed( new ActionEvent( okButton, 0,
                        okButton.getActionCommand() ) );
            }
        } );

        // JSortedTable wraps the model in a TableSorter. Sorting on column 0, the name, is turned
        // on here.
        TableSorter model = (TableSorter)table.getModel();
        model.setSortingStatus( 0, 1 );
        return table;
    }

    /**
     * @param rowNb the index in the list of data sources
     * @return the data source at the index or null if the index is out of range
     */
    private DataSource getDataSourceAt( int rowNb )
    {
        // Returns null for -1 too, which covers an empty selection.
        return rowNb < 0 || rowNb >= dataSources.size() ? null : dataSources.get( rowNb );
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed( ActionEvent e )
    {
        // Remember the selected source, open the manager on its configuration, reload the list
        // from the service and restore the selection.
        if( configButton.equals( e.getSource() ) )
        {
            DataSourceConfiguration config = null;
            DataSource selectedTableSource = getDataSourceAt( dataSourceTable.getSelectedRow() );
            if( selectedTableSource != null )
            {
                // With no selection, the manager opens with a null configuration.
                config = DataSourceConfigurationManager.getDataSourceConfiguration( selectedTableSource.getName(), 3 );
            }
            DataSourceManagerDialog.show( this, config );

            selectedTableSource = getDataSourceAt( dataSourceTable.getSelectedRow() );
            List<DataSource> dataSources;
            try
            {
                // On failure the error is shown and the old list and selection remain.
                dataSources = visualDbService.listDatasources();
            }
            catch( ReportException e1 )
            {
                DesignerMessages.showError( e1 );
                return;
            }
            this.dataSources = dataSources;
            ( (AbstractTableModel)dataSourceTable.getModel() ).fireTableDataChanged();
            // Setting the current status again makes the sorter order the newly loaded rows.
            dataSourceTable.getSorter().setSortingStatus( 0, dataSourceTable.getSorter().getSortingStatus( 0 ) );
            // The old selection is looked up with equals in the new list.
            int index = this.dataSources.indexOf( selectedTableSource );
            int row = dataSourceTable.getViewRow( index );
            dataSourceTable.getSelectionModel().setSelectionInterval( row, row );
        }
        else if( cancelButton.equals( e.getSource() ) )
        {
            dispose();
        }
        else if( okButton.equals( e.getSource() ) )
        {
            // Without a selection, OK closes the dialog with a null result and no connection is
            // tried.
            final DataSource selectedDataSource = getDataSourceAt( dataSourceTable.getSelectedRow() );
            if( selectedDataSource == null )
            {
                dispose();
            }
            else
            {
                // The connection runs through LockPane. Only a successful connect stores the
                // result and closes the dialog, so a failure keeps the dialog open.
                AsyncWorker<Void, Void> worker = new AsyncWorker<Void, Void>()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public Void call() throws Exception
                    {
                        visualDbService.checkPassword( selectedDataSource.getName() );
                        return null;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void onSuccess( Void result )
                    {
                        DataSourceSelectDialog.this.selectedDataSource = selectedDataSource;
                        DataSourceSelectDialog.this.dispose();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void onFailure( Throwable t )
                    {
                        // An SQL error leads to a password prompt. Any other failure is only
                        // reported.
                        if( isSqlError( t ) )
                        {
                            retryWithPassword( DataSourceSelectDialog.this, visualDbService, selectedDataSource
                                    .getName(), this, 0 );
                        }
                        else
                        {
                            DesignerMessages.showError( t );
                        }
                    }
                };
                LockPane.callShort( this, worker );
            }
        }
    }

    /**
     * attempt starts at 0, and a retry happens only while it is below 2, so the user gets at most
     * three prompts. Cancelling a prompt ends silently without an error.
     */
    private static void retryWithPassword( final Component component, final VisualDbService visualDBService,
            final String name, final AsyncWorker<Void, Void> worker, final int attempt )
    {
        String password = askPassword( component, name );
        if( password == null )
        {
            return;
        }
        final AsyncCallback<Void, Void> callback = new AsyncCallback<Void, Void>( 0 )
        {
            @Override
            public Void call() throws Exception
            {
                visualDBService.setPassword( name, password );
                return null;
            }

            @Override
            public void onFailure( Throwable t )
            {
                // Only SQL errors are retried. Other errors, or the third failed password, are
                // shown to the user.
                if( attempt < 2 && isSqlError( t ) )
                {
                    // try again, if the user did enter the wrong password
                    retryWithPassword( component, visualDBService, name, worker, attempt + 1 );
                }
                else
                {
                    DesignerMessages.showError( t );
                }
            }

            @Override
            public void onSuccess( Void result )
            {
                // Success is handed to the original worker, which for the OK flow stores the
                // selection and closes the dialog.
                worker.onSuccess( result );
            }

            @Override
            public String getMessage()
            {
                return Messages.getMessage( "CheckPassword" );
            }
        };

        LockPane.call( component, callback );
    }

    /**
     * Check it the error code is an SQL error.
     * 
     * @param e the error
     * @return true when errorCode is sql error
     */
    public static boolean isSqlError( Throwable e )
    {
        // True only for a ReportException carrying the SqlError code. Any other Throwable, or
        // null, gives false.
        return e instanceof ReportException
            && ( (ReportException)e ).getErrorCode() == ReportErrorCode.SqlError.getErrorCodeNumber();
    }

    /**
     * Shows a input dialog to enter the password.
     * 
     * @param component the parent component of the dialog
     * @param name the name of the connection
     * @return the new password or <code>null</code>, when dialog aborted
     */
    public static String askPassword( Component component, String name )
    {
        String title = Messages.getMessage( "password.request.title" );
        JLabel message = new JLabel( Messages.getMessage1( "password.request.message", name ) );
        final JPasswordField passwordField = new JPasswordField();
        TableLayoutPanel content = new TableLayoutPanel( new double[][]
        {
                { -2. }, { -2., -2 }
        } );
        content.setVerticalGap( 5 );
        content.add( message, "0,0,f,t" );
        content.add( passwordField, "0,1,f,c" );

        // selectInitialValue is overridden so the password field, not a button, gets focus when
        // the prompt opens.
        JOptionPane pane = new JOptionPane( content, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION )
        {
            // focus on the password field
            @Override
            public void selectInitialValue()
            {
                super.selectInitialValue();
                passwordField.requestFocusInWindow();
            }
        };
        JDialog dialog = pane.createDialog( component, title );
        dialog.setVisible( true );
        // The value is null when the prompt is closed without pressing a button.
        Object value = pane.getValue();
        if( value == null )
        {
            return null;
        }
        // The password is returned only for OK. Cancel returns null, so an empty string means OK
        // with an empty field.
        return ( (Integer)value ).intValue() == JOptionPane.OK_OPTION ? String.valueOf( passwordField.getPassword() )
                                                                      : null;
    }

    /**
     * Runs a task after the password is entered. If the entered password is wrong, the user is asked again.
     * 
     * @param <T> the first type parameter of the callback
     * @param <V> the second type parameter of the callback
     * @param component the component to show asking password dialog
     * @param name the connection name to ask the password for
     * @param callback the callback to run after the password is correct
     */
    public static <T, V> void runAfterPassword( final Component component, final String name,
            final AsyncCallback<T, V> callback, final VisualDbService visualDBService )
    {
        // The wrapper's task does nothing. The password check happens in retryWithPassword, and
        // the given callback runs only after a password was accepted. If every prompt is
        // cancelled, the callback never runs.
        retryWithPassword( component, visualDBService, name, new AsyncCallback<Void, Void>( 0 )
        {
            @Override
            public Void call() throws Exception
            {
                return null;
            }

            @Override
            public void onSuccess( Void result )
            {
                LockPane.call( component, callback );
            }
        }, 0 );
    }

    /**
     * Displays the dialog to select a table source.
     * 
     * @param parent the parent window.
     * @param dataSources the list of data sources.
     * @param selectedTableSouce the selected data source; may be null
     * @param service the service to use
     */
    public static DataSource showDialog( Window parent, List<DataSource> dataSources, String selectedTableSouce,
            VisualDbService service, Properties customProperties )
    {
        DataSourceSelectDialog dialog = null;
        // A Dialog or Frame parent becomes the owner. Any other window gives a null owner, but it
        // is still used for positioning.
        if( parent instanceof Dialog )
        {
            dialog = new DataSourceSelectDialog( (Dialog)parent, dataSources, selectedTableSouce, service,
                    customProperties );
        }
        else
        {
            dialog = new DataSourceSelectDialog( parent instanceof Frame ? (Frame)parent : null, dataSources,
                    selectedTableSouce, service, customProperties );
        }

        dialog.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        dialog.setSize( 540, 400 );
        dialog.setLocationRelativeTo( parent );
        // This blocks because the dialog is modal. The result is null unless OK led to a
        // successful connection.
        dialog.setVisible( true );

        return dialog.selectedDataSource;
    }

    /**
     * Builds the dialog title following the pattern {@code message + reportIdentifier} where {@code reportIdentifier}
     * is one of:
     * <ul>
     * <li>if the engine is a sub-report</li>
     * <li>- " - subreport #INDEX" (the 1st subreport of main report has index 0)</li>
     * <li>if the engine is not a sub-report</li>
     * <li>- " - main report"</li>
     * </ul>
     *
     * @param message the message
     * @param engine the engine
     * @return the resulted message
     */
    private static String buildTitle( String message, Engine engine )
    {
        if( engine != null )
        {
            try
            {
                String reportIdentifier = " - ";
                // check if the engine is a sub-report
                if( engine.isSubEngine() )
                {
                    Engine mainEngine = engine.getParent();
                    // search the index of sub-engine
                    int index = 0;
                    // The subreport index is found by identity. If the engine is not found, the
                    // index stays 0.
                    for( int i = 0, count = mainEngine.getSubReportCount(); i < count; i++ )
                    {
                        if( mainEngine.getSubReport( i ) == engine )
                        {
                            index = i;
                            break;
                        }
                    }
                    // build the sub-report identifier
                    reportIdentifier +=
                        Messages.getMessage( "DPropertiesSubreportLinks.subreport" ) + " # " + index;
                }
                else
                {
                    // For a subreport, the suffix is " - " plus the subreport label, " # " and the
                    // index. The third subreport, for example, gets index 2.
                    reportIdentifier += Messages.getMessage( "DPropertiesSubreportLinks.mainreport" );
                }
                // update the message
                message += reportIdentifier;
            }
            catch( ReportException e )
            {
                // nothing to do; message remains the same
            }
        }

        // On a null engine or a ReportException, the message is returned unchanged because the
        // suffix is appended only after it was fully built.
        return message;
    }

}
