package com.inet.designer.dialog;

import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.DesignerApp;
import com.inet.designer.HelpControl;
import com.inet.designer.dialog.prompt.SqlEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog for a command of a data source: its name, its SQL statement and whether string prompts are quoted in the
 * statement.
 */
public class TableSourceDialog extends ControlPanel
{
    private final Engine engine;

    private final TableSource2 table;

    /**
     * When true, the fields can't be edited, verify accepts everything, commit writes nothing and
     * only OK is offered.
     */
    private final boolean readOnly;

    private final VisualDbService service;

    private final JTextField nameField = new JTextField( 30 );

    private final SqlEditor sqlEditor = new SqlEditor();

    private final JCheckBox quoteBox = new JCheckBox( Messages.getMsg( "TableSourceDialog.quoteStringPrompts" ) );

    /**
     * Set only by commit of an editable dialog. It stays null otherwise, and showDialog returns it
     * as is.
     */
    private TableSource2 result;

    /**
     * Creates the panel for a command.
     * @param engine the report of the command
     * @param table the command
     * @param readOnly true to only show the command
     * @param service the service that checks the name for the data source
     */
    private TableSourceDialog( Engine engine, TableSource2 table, boolean readOnly, VisualDbService service )
    {
        super( Messages.getMsg( "EditSQL" ) );
        this.engine = engine;
        this.table = table;
        this.readOnly = readOnly;
        this.service = service;

        nameField.setName( "tfCommandName" );
        sqlEditor.setName( "sqleditor" );
        nameField.setText( table.getEffectiveAlias() );
        // A command without a statement shows an empty editor.
        sqlEditor.setText( table.getSqlStatement() != null ? table.getSqlStatement() : "" );
        quoteBox.setSelected( table.isQuoteStringPrompts() );
        nameField.setEditable( !readOnly );
        sqlEditor.setEditable( !readOnly );
        quoteBox.setEnabled( !readOnly );

        setLayout( new GridBagLayout() );
        add( new JLabel( Messages.getMsg( "TableSourceDialog.name" ) ), new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                                                                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                                                 new Insets( 10, 10, 5, 10 ), 0, 0 ) );
        add( nameField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets( 10, 0, 5, 10 ), 0, 0 ) );
        add( new JLabel( Messages.getMsg( "TableSourceDialog.sql" ) ), new GridBagConstraints( 0, 1, 2, 1, 0, 0,
                                                                                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                                                new Insets( 5, 10, 5, 10 ), 0, 0 ) );
        add( new JScrollPane( sqlEditor ), new GridBagConstraints( 0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                                  GridBagConstraints.BOTH, new Insets( 0, 10, 5, 10 ), 0, 0 ) );
        add( quoteBox, new GridBagConstraints( 0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               new Insets( 5, 10, 10, 10 ), 0, 0 ) );
    }

    /**
     * Shows the dialog for a command.
     * @param engine the report of the command
     * @param table the command to show or edit
     * @param readOnly true to only show the command
     * @param service the service that checks the name for the data source
     * @return the edited command, or null if the dialog was cancelled or only showed the command
     */
    public static TableSource2 showDialog( Engine engine, TableSource2 table, boolean readOnly, VisualDbService service )
    {
        TableSourceDialog panel = new TableSourceDialog( engine, table, readOnly, service );
        // Owned by the window that is active now, because no parent component is passed in.
        JDialog dialog = ControlDialog.create( new HelpControl( panel, null ),
                                               KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                                               Messages.getMsg( "EditSQL" ) );
        // Bounds are remembered per dialog class. Without saved bounds the dialog opens at 600 x
        // 450.
        Rectangle bounds = DesignerApp.getBounds( TableSourceDialog.class );
        if( bounds == null )
        {
            dialog.setSize( 600, 450 );
        }
        else
        {
            dialog.setBounds( bounds );
        }
        dialog.setVisible( true );
        // Stores the bounds the dialog had at closing, so the next call opens it the same size and
        // place.
        DesignerApp.setBounds( TableSourceDialog.class, dialog.getBounds() );
        return panel.result;
    }

    /**
     * {@inheritDoc} A dialog that only shows the command has an OK button only.
     */
    @Override
    public int getButtons()
    {
        return readOnly ? ControlDialog.OK : super.getButtons();
    }

    /**
     * {@inheritDoc} The name must be a valid alias and SQL name of the data source, and the statement must not be
     * empty.
     */
    @Override
    public Message verify( boolean onCommit )
    {
        // Input is checked only on commit, and never for a read-only command.
        if( readOnly || !onCommit )
        {
            return null;
        }
        String name = nameField.getText().trim();
        if( name.isEmpty() )
        {
            return new Message( 1, Messages.getMsg( "TableSourceDialog.noName" ) );
        }
        String error;
        try
        {
            // Without an engine, null is passed as the tables. The service is asked only after the
            // alias is accepted, so the first error found is the one shown.
            error = ReportUtils.validateAlias( engine != null ? engine.getDatabaseTables() : null, name );
            if( error == null )
            {
                error = service.getSqlValidateMessage( name, table.getDataSource() );
            }
        }
        catch( ReportException e )
        {
            // A failure while reading the tables or asking the service is shown as the input
            // error.
            error = e.getMessage();
        }
        if( error != null )
        {
            return new Message( 1, error );
        }
        // The statement is checked after the name, so a name error is shown first.
        if( sqlEditor.getText().trim().isEmpty() )
        {
            return new Message( 1, Messages.getMsg( "TableSourceDialog.noSql" ) );
        }
        return null;
    }

    /**
     * {@inheritDoc} Creates the edited command with the parameters of the given one.
     */
    @Override
    public void commit()
    {
        if( readOnly )
        {
            return;
        }
        // The name is trimmed as in verify; the statement is kept as typed. The data source comes
        // from the given command.
        result = new TableSource2( table.getDataSource(), nameField.getText().trim(), sqlEditor.getText(), quoteBox.isSelected() );
        // Keeps the parameters of the original command, since the dialog does not edit them.
        result.setParameters( table.getParameters() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return "VisualDatabaseWizard";
    }
}
