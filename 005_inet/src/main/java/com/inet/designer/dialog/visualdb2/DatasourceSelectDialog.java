/*
 * Shows a modal, sortable table of datasources (name and driver) and returns the one the user
 * confirms, after checking that its password works. showDialog builds the dialog on a Frame or
 * Dialog parent and blocks while it is visible. It then reads selectedDatasource, which only a
 * successful OK sets. OK runs command.checkPassword through LockPane; an SQL error leads to
 * retryPassword, which prompts with requestPassword and calls command.setPassword, allowing up to
 * three entries. The configuration button edits datasource settings and reloads the list from the
 * same IVLCommand; the public static helpers let other code prompt for a password before running
 * its own callback.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.client.page.TableComponent;
import com.inet.adhoc.server.visualdb.IVLCommand;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.swing.DataSourceDialogs;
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
 * Dialog for selecting a datasource.
 */
public class DatasourceSelectDialog extends JDialog implements ActionListener
{

    private JButton configButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "DatabaseActions.Database_Configuration_" ) );

    private JButton okButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "OK" ) );

    private JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "Cancel" ) );

    /**
     * Backing list for the table model; replaced after the configuration dialog, and the model
     * reads it on each call so it follows the new list.
     */
    private List<DatasourceVO> datasources;

    private JSortedTable datasourceTable;

    private IVLCommand command;

    /**
     * Written only in the password-check success path; stays null for Cancel, Escape, no selection
     * or a failed check, which is what showDialog returns then.
     */
    private DatasourceVO selectedDatasource;

    /**
     * Creates a new instance with a frame as parent.
     *
     * @param source the parent frame
     * @param datasources the datasources for the dialog
     * @param selectedName Preselection.
     * @param command the IVLCommand used to access the datasources
     * @param options additional options, not used
     */
    private DatasourceSelectDialog( Frame source, List<DatasourceVO> datasources, String selectedName, IVLCommand command,
                                    Properties options )
    {
        super( source, true );
        initialize( datasources, selectedName, command, options );
    }

    /**
     * Creates a new instance with a dialog as parent.
     *
     * @param source the parent dialog
     * @param datasources the datasources for the dialog
     * @param selectedName Preselection.
     * @param command the IVLCommand used to access the datasources
     * @param options additional options, not used
     */
    private DatasourceSelectDialog( Dialog source, List<DatasourceVO> datasources, String selectedName, IVLCommand command,
                                    Properties options )
    {
        super( source, true );
        initialize( datasources, selectedName, command, options );
    }

    /**
     * Both constructors end here; command must be non-null because its engine and remote flag are
     * read at once, while a null datasource list becomes an empty one.
     */
    private void initialize( List<DatasourceVO> datasources, String selectedName, IVLCommand command, Properties options )
    {
        this.command = command;
        this.datasources = datasources == null ? new ArrayList<DatasourceVO>() : datasources;

        // The engine decides the suffix: main report, subreport number, or nothing when there is
        // no local engine.
        String title = buildTitle( LanguageMessages.getMessage( "dscd.title" ), this.command.getLocalEngine() );
        setTitle( title );

        datasourceTable = createTable();
        datasourceTable.setName( "config.datasource.configtable" );

        Container c = getContentPane();

        // the description panel for datasource selection
        String subTile = LanguageMessages.getMessage( "dscd.subtitle" );
        String description = LanguageMessages.getMessage( "dscd.description" );
        Icon ico = DesignerIcons.loadIcon( "defaultDriver.png" );

        c.add( LaF.createNorthPanel( subTile, description, ico ), BorderLayout.NORTH );

        datasourceTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        datasourceTable.setShowGrid( false );
        datasourceTable.getTableHeader().setReorderingAllowed( false );

        JScrollPane scp = new JScrollPane( datasourceTable );
        scp.getViewport().setBackground( Color.WHITE );

        TableComponent centerComp = new TableComponent( new double[][] { { -1, -2 }, { -1, -2 } } );
        centerComp.add( scp, "0,0,f,f" );
        centerComp.add( configButton, "1,0,f,t" );
        centerComp.setHGap( 10 );
        centerComp.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        c.add( centerComp, BorderLayout.CENTER );

        JPanel buttonPanel = new JPanel( new BorderLayout() );
        JPanel keyButtonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        okButton.setName( "OK" );
        keyButtonPanel.add( okButton );
        keyButtonPanel.add( cancelButton );

        buttonPanel.add( new JSeparator(), BorderLayout.NORTH );
        buttonPanel.add( keyButtonPanel, BorderLayout.CENTER );

        c.add( buttonPanel, BorderLayout.SOUTH );

        // Datasource configuration is edited locally, so the button is disabled when the command
        // reports it is remote.
        configButton.setEnabled( !this.command.isRemote() );

        configButton.addActionListener( this );
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );

        // support for closing the Dialog using ESCAPE
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( stroke, "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );

        // Selects and scrolls to the first datasource whose name equals selectedName; getViewRow
        // turns the list index into the sorted table row.
        if( selectedName != null )
        {
            for( int i = 0; i < this.datasources.size(); i++ )
            {
                String name = this.datasources.get( i ).getName();
                if( selectedName.equals( name ) )
                {
                    int viewRow = datasourceTable.getViewRow( i );
                    datasourceTable.getSelectionModel().setSelectionInterval( viewRow, viewRow );
                    Rectangle cellRect = datasourceTable.getCellRect( viewRow, 0, true );
                    datasourceTable.scrollRectToVisible( cellRect );
                    break;
                }
            }
        }

        getRootPane().setDefaultButton( okButton );
    }

    /**
     * The anonymous model exposes two columns, name then driver, read straight from the current
     * datasources list; rows out of range give null.
     */
    private JSortedTable createTable()
    {
        // create the table
        final JSortedTable table = new JSortedTable( new AbstractTableModel()
        {
            @Override
            public String getColumnName( int column )
            {
                return LanguageMessages.getMessage( column == 0 ? "Name" : "Driver" );
            }

            @Override
            public int getColumnCount()
            {
                return 2;
            }

            @Override
            public int getRowCount()
            {
                return datasources.size();
            }

            @Override
            public Object getValueAt( int row, int col )
            {
                if( row >= 0 && row < datasources.size() )
                {
                    DatasourceVO vo = datasources.get( row );
                    return col == 0 ? vo.getName() : vo.getDriver();
                }
                return null;
            }
        } );
        table.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent keyEvent )
            {
                // Type-ahead navigation: Backspace jumps to the first row; any other key selects
                // the next row whose name starts with that character, ignoring case.
                TableModel tm = table.getModel();
                if( keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE )
                {
                    if( tm.getRowCount() > 0 )
                    {
                        table.getSelectionModel().setSelectionInterval( 0, 0 );
                        table.scrollRectToVisible( table.getCellRect( 0, 0, true ) );
                    }
                    return;
                }

                int count = tm.getRowCount();
                if( count > 0 )
                {
                    char ch = Character.toLowerCase( keyEvent.getKeyChar() );
                    // The search starts one row after the current selection and wraps, e.g. with 5
                    // rows and a start of 3 it checks rows 3, 4, 0, 1, 2 and stops when back at 3
                    // with no match.
                    int startRow = (table.getViewRow( table.getSelectedRow() ) + 1) % count;
                    int row = startRow;
                    do
                    {
                        // Rows are visited in display order and mapped back to the list index to
                        // read the name.
                        DatasourceVO vo = getDatasourceAt( table.getModelRow( row ) );
                        char firstChar = Character.toLowerCase( vo.getName().charAt( 0 ) );
                        if( ch == firstChar )
                        {
                            table.getSelectionModel().setSelectionInterval( row, row );
                            table.scrollRectToVisible( table.getCellRect( row, 0, true ) );
                            break;
                        }
                        row = (row + 1) % count;
                    }
                    while( row != startRow );
                }
            }
        } );
        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double-click goes through the same OK path as the button, including the
                // password check.
                if( e.getClickCount() > 1 )
                {
                    actionPerformed( new ActionEvent( okButton, 0, okButton.getActionCommand() ) );
                }
            }
        } );
        // for ENTER capturing
        table.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "actionOK" );
        table.getActionMap().put( "actionOK", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                DatasourceSelectDialog.this
                        .actionPerformed( new ActionEvent( okButton, 0, okButton.getActionCommand() ) );
            }
        } );
        ((TableSorter)table.getModel()).setSortingStatus( 0, 1 );
        return table;
    }

    /**
     * Null for any index outside the list, including the negative index of an empty selection, so
     * callers treat null as nothing selected.
     */
    private DatasourceVO getDatasourceAt( int row )
    {
        if( row >= 0 && row < datasources.size() )
        {
            return datasources.get( row );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent event )
    {
        if( configButton.equals( event.getSource() ) )
        {
            DataSourceConfiguration config = null;
            DatasourceVO tmp = getDatasourceAt( datasourceTable.getSelectedRow() );
            if( tmp != null )
            {
                // Opens the configuration dialog on the selected datasource, or with a null
                // configuration when nothing is selected.
                config = DataSourceConfigurationManager.getDataSourceConfiguration( tmp.getName(), 3 );
            }
            DataSourceDialogs.showConfigurationDialog( this, config );
            DatasourceVO selectedDS = getDatasourceAt( datasourceTable.getSelectedRow() );
            try
            {
                // The list is reloaded because the configuration dialog may add, change or remove
                // datasources; on failure the error is shown and the old list stays in place.
                datasources = command.getAllDatasourceVOs();
            }
            catch( ReportException e )
            {
                DesignerMessages.showError( e );
                return;
            }
            ((AbstractTableModel)datasourceTable.getModel()).fireTableDataChanged();
            TableSorter tms = datasourceTable.getSorter();
            tms.setSortingStatus( 0, tms.getSortingStatus( 0 ) );
            // Restores the earlier selection by finding the same DatasourceVO, per its equals, in
            // the reloaded list.
            int index = datasources.indexOf( selectedDS );
            int viewRow = datasourceTable.getViewRow( index );
            datasourceTable.getSelectionModel().setSelectionInterval( viewRow, viewRow );
            return;
        }
        if( cancelButton.equals( event.getSource() ) )
        {
            dispose();
            return;
        }
        if( okButton.equals( event.getSource() ) )
        {
            final DatasourceVO selected = getDatasourceAt( datasourceTable.getSelectedRow() );
            // no selected datasource?
            if( selected == null )
            {
                // exit the dialog
                dispose();
                return;
            }
            // The password check is handed to LockPane.callShort with this dialog as parent; the
            // dialog only closes from onSuccess, so a failed check leaves it open.
            LockPane.callShort( this, new AsyncWorker<Void, Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    command.checkPassword( selected.getName() );
                    return null;
                }

                @Override
                public void onSuccess( Void result )
                {
                    selectedDatasource = selected;
                    dispose();
                }

                @Override
                public void onFailure( Throwable e )
                {
                    // Only an SQL error is taken as a bad or missing password and leads to a
                    // prompt; any other failure is just reported.
                    if( isSqlError( e ) )
                    {
                        // Passing this worker as nextStep means a later successful setPassword
                        // runs the same onSuccess, storing the selection and closing the dialog.
                        retryPassword( DatasourceSelectDialog.this, command, selected.getName(), this, 0 );
                    }
                    else
                    {
                        DesignerMessages.showError( e );
                    }
                }
            } );
            return;
        }
    }

    /**
     * Prompts for a password and hands it to command.setPassword; success calls only
     * nextStep.onSuccess. Cancelling the prompt ends the chain silently, without calling nextStep.
     */
    private static void retryPassword( final Component parent, final IVLCommand command, final String dbName,
                                       final AsyncWorker<Void, Void> nextStep, final int count )
    {
        final String pw = requestPassword( parent, dbName );
        if( pw == null )
        {
            return;
        }
        // check the entered password
        LockPane.call( parent, new AsyncCallback<Void, Void>( 0 )
        {
            @Override
            public Void call() throws Exception
            {
                command.setPassword( dbName, pw );
                return null;
            }

            @Override
            public void onFailure( Throwable e )
            {
                // count starts at 0, so SQL failures re-prompt at counts 0 and 1; the third wrong
                // entry (count 2) shows the error and stops.
                if( count < 2 && isSqlError( e ) )
                {
                    retryPassword( parent, command, dbName, nextStep, count + 1 );
                }
                else
                {
                    DesignerMessages.showError( e );
                }
            }

            @Override
            public void onSuccess( Void result )
            {
                nextStep.onSuccess( result );
            }

            @Override
            public String getMessage()
            {
                return LanguageMessages.getMessage( "CheckPassword" );
            }

        } );
    }

    /**
     * Return the true, if the exeption is a Sql Error.
     *
     * @param e the exception
     * @return true, if the exeption is a Sql Error
     */
    public static boolean isSqlError( Throwable e )
    {
        // True only for a ReportException with the SqlError code; null and every other Throwable
        // give false.
        if( e instanceof ReportException )
        {
            ReportException cause = (ReportException)e;
            return cause.getErrorCode() == ReportErrorCode.SqlError.getErrorCodeNumber();
        }
        return false;
    }

    /**
     * Request the password for accessing the specified database.
     *
     * @param parent the parent component at which a message dialog will be shown.
     * @param dbName the name of the database
     * @return the password, or null if the dialog was cancelled
     */
    public static String requestPassword( Component parent, String dbName )
    {
        String title = LanguageMessages.getMessage( "password.request.title" );
        String text = LanguageMessages.format( "password.request.message", dbName );
        JLabel message = new JLabel( text );
        final JPasswordField pwf = new JPasswordField();
        TableComponent panel = new TableComponent( new double[][] { { -2 }, { -2, -2 } } );
        panel.setVGap( 5 );
        panel.add( message, "0,0,f,t" );
        panel.add( pwf, "0,1,f,c" );
        // The subclass moves focus into the password field once the pane has done its default
        // initial focus, so the user can type at once.
        JOptionPane optionPane = new JOptionPane( panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION )
        {
            @Override
            public void selectInitialValue()
            {
                super.selectInitialValue();
                pwf.requestFocusInWindow();
            }
        };
        // create the dialog
        JDialog dialog = optionPane.createDialog( parent, title );
        // now we can show it
        dialog.setVisible( true );
        // A null value means the window was closed without a button; any button other than OK also
        // returns null, so null always means cancelled.
        Object result = optionPane.getValue();
        if( result == null )
        {
            return null;
        }

        boolean isClosed = ((Integer)result).intValue() != JOptionPane.OK_OPTION;

        // The char array from the password field becomes a String here, e.g. typing abc returns
        // "abc", and an empty field with OK returns "".
        return isClosed ? null : String.valueOf( pwf.getPassword() );
    }

    /**
     * Asks the user for the password first and then calls the AsyncCallback.
     *
     * @param parent the parent component
     * @param dbName the database name
     * @param callback the callback to call
     * @param command the command to be used for setting the password.
     * @param <T> the result type
     * @param <V> the type of the progress value
     */
    public static <T, V> void callWithPassword( final Component parent, final String dbName, AsyncCallback<T, V> callback,
                                                final IVLCommand command )
    {
        // A no-op worker whose onSuccess only runs the caller's callback; retryPassword uses just
        // onSuccess, so the callback runs once setPassword has succeeded.
        AsyncWorker<Void, Void> worker = new AsyncCallback<Void, Void>( 0 )
        {
            @Override
            public Void call() throws Exception
            {
                return null;
            }

            @Override
            public void onSuccess( Void result )
            {
                LockPane.call( parent, callback );
            }
        };
        retryPassword( parent, command, dbName, worker, 0 );
    }

    /**
     * Shows the datasource selection dialog.
     *
     * @param source source window
     * @param datasources the list of all datasources.
     * @param selectedName Preselection.
     * @param command the IVLCommand used to access the datasources
     * @param options additional options, not used
     * @return selected Datasource VO
     */
    public static DatasourceVO showDialog( Window source, List<DatasourceVO> datasources, String selectedName, IVLCommand command,
                                           Properties options )
    {
        // A Dialog parent uses the Dialog constructor; any other window that is not a Frame gets a
        // null frame parent.
        Frame frame = source instanceof Frame ? (Frame)source : null;
        JDialog dialog = null;
        if( source instanceof Dialog )
        {
            dialog = new DatasourceSelectDialog( (Dialog)source, datasources, selectedName, command, options );
        }
        else
        {
            dialog = new DatasourceSelectDialog( frame, datasources, selectedName, command, options );
        }
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        dialog.setSize( 540, 400 );
        dialog.setLocationRelativeTo( source );
        // Modal, so this blocks until the dialog is disposed; the field read afterwards is the
        // outcome.
        dialog.setVisible( true );
        return ((DatasourceSelectDialog)dialog).selectedDatasource;
    }

    /**
     * builds the title of the dialog.
     *
     * @param name the menu name
     * @param engine the engine
     * @return the built title
     */
    private static String buildTitle( String name, Engine engine )
    {
        String but = name;
        try
        {
            if( engine != null )
            {
                String type = " - ";
                // For a subreport the suffix is its position among the parent's subreports, e.g.
                // the third gives "# 2"; if it is not found the index stays 0.
                if( engine.isSubEngine() )
                {
                    Engine parent = engine.getParent();
                    int subCnt = parent.getSubReportCount();
                    int index = 0;
                    for( int c = 0; c < subCnt; c++ )
                    {
                        if( parent.getSubReport( c ) == engine )
                        {
                            index = c;
                            break;
                        }
                    }
                    type += LanguageMessages.getMessage( "DPropertiesSubreportLinks.subreport" ) + " # " + index;
                }
                else
                {
                    type += LanguageMessages.getMessage( "DPropertiesSubreportLinks.mainreport" );
                }
                // The title changes only after the whole suffix is built, so a ReportException
                // part-way leaves just the plain name.
                but += type;
            }
        }
        catch( ReportException e )
        {
            // ignore exception and return simple string
        }
        return but;
    }
}
