/*
 * A wizard page that shows the available data sources in a sortable two-column table of name and
 * driver. refreshView stores and sorts the list and redraws the table, setModel selects a matching
 * row, and getModel2 builds a new DataSource from the selected row. A selection change fires
 * PROP_USER_DATA_CHANGE, and a double-click advances the wizard with ACTION_NEXT. The manager
 * button is shown only when the client is not server-connected and the context supplies a
 * DatasourceEditor. openManager runs that editor, then requests the updated list and reselects the
 * previous source.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.Response;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The page to select the datasource.
 */
public class DatasourcePage extends BasePage {

    /**
     * The model reads the datasources field on every call, so it reflects whatever refreshView
     * last stored. Column 0 is the name and column 1 is the driver.
     */
    private JTable datasourceTable = new JTable( new AbstractTableModel()
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            if( datasources != null && datasources.getItems() != null )
            {
                // rowIndex is a model index here; the row sorter maps view rows onto it.
                DataSource sourcee = datasources.getItems().get( rowIndex );
                return columnIndex == 0 ? sourcee.getName() : sourcee.getDriver();
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount()
        {
            // Stays at 0 rows until refreshView supplies a list.
            return datasources == null ? 0 : datasources.getSize();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount()
        {
            return 2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getColumnName( int column )
        {
            return Messages.getMessage( column == 0 ? "Name" : "Driver" );
        }
    } );

    private JButton managerButton = new JButton( Messages.getMessage( "DatasourceManager" ) );

    /**
     * Set by refreshView and sorted there in place; read by the table model and by setModel.
     */
    private ValueObjectList<DataSource> datasources;

    /**
     * Creates a new Datasource page.
     */
    public DatasourcePage( WizardPanel client )
    {
        super( PageType.Datasource, client );
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
        datasourceTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        datasourceTable.setShowGrid( false );
        datasourceTable.getTableHeader().setReorderingAllowed( false );

        datasourceTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                if( !e.getValueIsAdjusting() )
                {
                    // getModel2 builds a new DataSource from the selected row each time, so
                    // listeners receive a fresh object.
                    firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), getModel2() );
                    notifyPageChanged();
                }
            }
        } );
        datasourceTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() > 1 )
                {
                    if( getModel2() != null )
                    {
                        getClient().actionPerformed( new ActionEvent( e.getSource(), e.getID(),
                                "ACTION_NEXT" ) );
                        notifyPageChanged();
                    }
                }
            }
        } );
        // Clicking a header sorts the rows, so view and model row order can differ; setModel
        // converts between them.
        datasourceTable.setAutoCreateRowSorter( true );
        JScrollPane pane = new JScrollPane( datasourceTable );
        pane.getViewport().setBackground( Color.WHITE );

        setLayout( new BorderLayout( 10, 10 ) );
        JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        panel.add( managerButton );
        add( panel, BorderLayout.EAST );
        managerButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                openManager();
            }
        } );

        add( pane, BorderLayout.CENTER );
        // refreshView recomputes the same visibility rule on every refresh.
        managerButton.setVisible( !client.isServerConnected() && client.getClientContext().getDatasourceEditor() != null );
    }

    /**
     * Opens the manager for the editing of the Datasources.
     */
    protected void openManager()
    {
        DatasourceEditor datasourceEditor = getClient().getClientContext().getDatasourceEditor();
        if( datasourceEditor != null )
        {
            // The current selection is handed to the editor. The update request is sent only after
            // edit returns.
            datasourceEditor.edit( SwingUtilities.getWindowAncestor( this ), (DataSource)getModel2() );
            ActionListener listener = new ActionListener()
            {

                /**
                 * {@inheritDoc}
                 */
                @SuppressWarnings( "unchecked" )
                @Override
                public void actionPerformed( ActionEvent ae )
                {
                    // The event source is the server Response, and the new list is read from its
                    // property KEY_REQUEST_UPDATED_DATASOURCES.
                    Response response = (Response)ae.getSource();
                    ValueObjectList<DataSource> sources = (ValueObjectList<DataSource>)response.getProperties()
                            .get( "KEY_REQUEST_UPDATED_DATASOURCES" );
                    // The selection is taken before refreshView, because a full table data change
                    // clears the table selection; setModel then restores it.
                    ModelElement element = getModel2();
                    refreshView( sources );
                    setModel( element );
                }
            };
            AdHocRequest request = getClient().getClientContext().getRequestFactory().createUpdatedDatasourcesRequest();
            getClient().sendRequest( request, listener, null );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelElement getModel2()
    {
        // getSelectedRow returns a view index, and JTable.getValueAt maps it to the model, so the
        // name and driver come from the same source.
        int row = datasourceTable.getSelectedRow();
        if( row == -1 )
        {
            return null;
        }
        String name = (String)datasourceTable.getValueAt( row, 0 );
        String driver = (String)datasourceTable.getValueAt( row, 1 );
        return new DataSource( name, driver );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView( ModelElement element )
    {
        managerButton.setVisible( !getClient().isServerConnected() && getClient().getClientContext().getDatasourceEditor() != null );
        datasources = (ValueObjectList<DataSource>)element;
        if( datasources != null && datasources.getItems() != null )
        {
            // Sorts the stored list in place by name, ignoring case; for example "alpha" comes
            // before "Beta".
            Collections.sort( datasources.getItems(), new Comparator()
            {
                public int compareByName( DataSource l1, DataSource l2 )
                {
                    return l1.getName().toLowerCase().compareTo( l2.getName().toLowerCase() );
                }

                @Override
                public int compare( Object l1, Object l2 )
                {
                    return compareByName( (DataSource)l1, (DataSource)l2 );
                }
            } );
        }
        ((AbstractTableModel)datasourceTable.getModel()).fireTableDataChanged();
    }

    @Override
    public void setModel( ModelElement element )
    {
        // Notifications stay off while the selection is changed in code, so the selection listener
        // does not report it as a user change.
        setNotificationsEnabled( false );
        try
        {
            // Null clears the selection; a non-null element is ignored while no list is loaded or
            // the list is empty.
            if( element == null )
            {
                datasourceTable.clearSelection();
            }
            else if( datasources != null && datasources.getSize() > 0 )
            {
                // The element is looked up in the model list with equals, and a found index is
                // converted to its current view row before selecting.
                int index = datasources.getItems().indexOf( element );
                if( index >= 0 )
                {
                    index = datasourceTable.convertRowIndexToView( index );
                }
                datasourceTable.getSelectionModel().setSelectionInterval( index, index );
            }
        }
        finally
        {
            setNotificationsEnabled( true );
        }
    }
}
