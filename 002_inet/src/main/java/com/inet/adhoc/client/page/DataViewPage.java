/*
 * A wizard page that lists the data views handed to it, shows the fields and description of the
 * selected view, and can upload a local CSV file as new data when the client allows uploads.
 * refreshView fills the list and setModel selects an entry, both with page notifications switched
 * off. A user selection refills the column list and the description, fires PROP_USER_DATA_CHANGE
 * and notifies the page change. A double-click moves the wizard on with ACTION_NEXT. The CSV
 * button reads the chosen file into memory, parses it, lets CsvImportDialog produce a model, and
 * sends that model to the server as a DataUpload request.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.CsvDataModel;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageEnums;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.csv.CsvReader;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.viewer.JErrorDialog;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * The page for select of the master document model (DataView) and upload of CSV data.
 */
public class DataViewPage extends BasePage {

    /**
     * Holds DataView objects in single-selection mode; the renderer shows each view's
     * locale-specific display name instead of its toString.
     */
    private JList dataViewList = new JList();

    /**
     * Wraps the data view list with a title and hint text; the same ColumnPanel wrapper is used
     * for the columns and the description.
     */
    private ColumnPanel dataViewPanel;

    /**
     * Added to the layout only when the client reports upload as active; otherwise it exists but
     * is never shown.
     */
    private JButton csvButton;

    /**
     * Read-only list of the selected view's ReportFields, refilled by the selection listener on
     * dataViewList.
     */
    private JList columnList = new JList();

    private ColumnPanel columnPanel;

    /**
     * Shows the selected view's description for the default locale and is made non-editable in
     * initListeners.
     */
    private JTextPane descriptionPane = new JTextPane();

    /**
     * Create a new page for selecting or upload of DataViews.
     */
    public DataViewPage( WizardPanel client )
    {
        super( PageType.DataView, client );
		dataViewPanel = new ColumnPanel( Messages.getMessage( "DataView.DataViewName" ), dataViewList, false );
		csvButton = new JButton( Messages.getMessage("csv.button") );
		columnPanel = new ColumnPanel( Messages.getMessage( "DataView.Columns" ), columnList, false );
        dataViewList.setName( "DataViewPage.dwList" );
        columnList.setName( "DataViewPage.colList" );
		dataViewPanel.setHintText( Messages.getMessage( "DataView.ListHint" ) );
		columnPanel.setHintText( Messages.getMessage( "DataView.ViewHint" ) );

		// The left column is 200 px wide (5 * 40) and the right column fills the rest; the bottom
		// row is 80 px high (5 * 16) for the description, with 10 px horizontal and 5 px vertical
		// gaps.
		double space = 5;
		double border = 10;
		double[] sizex = new double[] { space * 40, TableLayout.FILL }; // Columns
		double[] sizey = new double[] { TableLayout.FILL,
				TableLayout.PREFERRED, space * 16 }; // Rows
		TableLayout tableLayout = new TableLayout( sizex, sizey );
		tableLayout.setHGap( (int) border );
		tableLayout.setVGap( (int) space );
		setLayout( tableLayout );
		descriptionPane.putClientProperty("PROP_NO_DND_VIEW", Boolean.TRUE);
        ColumnPanel descriptionPanel = new ColumnPanel( Messages.getMessage( "Description" ), descriptionPane, false );
        // With upload, the column panel spans rows 0 and 1 so the CSV button sits alone under the
        // data view list; the description always spans both columns in row 2.
        if( client.isUploadActive() )
        {
            add( dataViewPanel, "0,0,f,f" );
            add( columnPanel, "1,0,1,1,f,f" );
            add( csvButton, "0,1,f,c" );
            add( descriptionPanel, "0,2,1,2,f,f" );
        }
        else
        {
            add( dataViewPanel, "0,0,f,f" );
            add( columnPanel, "1,0,f,f" );
            add( descriptionPanel, "0,2,1,2,f,f" );
        }

        // The listeners are attached after the components exist, because the selection listener
        // writes to columnList and descriptionPane.
        initListeners();
    }

    /**
     * Initialize the listeners and listener related informations.
     */
    private void initListeners()
    {
        descriptionPane.setBackground( Color.WHITE );
        descriptionPane.setEditable( false );
        dataViewList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        dataViewList.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                // Only the final event of a selection gesture is handled, so the page change is
                // reported once per selection, not once per drag step.
                if( !e.getValueIsAdjusting() )
                {
                    DataView dw = getSelectedDataView();
                    // An empty selection gives an empty array, which clears the columns instead of
                    // keeping those of the previous view.
                    columnList.setListData(dw == null ? new ReportField[0] : dw.getFields().toArray(new ReportField[0]));
                    descriptionPane.setText(dw == null ? "" : dw.getDescription(Locale.getDefault() ) );
                    // Moves the caret back to the start so a long description is shown from its
                    // first line after setText.
                    descriptionPane.setCaretPosition( 0 );
                    // The page type is passed as the old value and the selected view, possibly
                    // null, as the new value.
                    firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), dw );
                    notifyPageChanged();
                }
            }
        } );
        dataViewList.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double-click advances only when a view is selected, so an empty list never
                // triggers ACTION_NEXT.
                if( e.getClickCount() > 1 )
                {
                    if( getSelectedDataView() != null )
                    {
                        getClient().actionPerformed( new ActionEvent( e.getSource(), e.getID(),
                                "ACTION_NEXT" ) );
                        notifyPageChanged();
                    }
                }
            }
        } );

        dataViewList.setCellRenderer( new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus )
            {
                DefaultListCellRenderer c = (DefaultListCellRenderer)super.getListCellRendererComponent( list, value,
                        index, isSelected, cellHasFocus );
                // Values that are not DataViews keep the default renderer's text.
                if( value instanceof DataView )
                {
                    c.setText( ((DataView)value).getDisplayName( Locale.getDefault() ) );
                }
                return c;
            }
        } );

        // isSelectedIndex always answers false, so no row of the column list is ever painted as
        // selected.
        columnList.setSelectionModel( new DefaultListSelectionModel()
        {
            @Override
            public boolean isSelectedIndex( int index )
            {
                return false;
            }
        } );
        columnList.setCellRenderer( new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus )
            {
                // false is passed for isSelected and cellHasFocus, so cells never get the
                // selection or focus look.
                DefaultListCellRenderer c = (DefaultListCellRenderer)super.getListCellRendererComponent( list, value,
                        index, false, false );
                if( value instanceof ReportField )
                {
                    c.setHorizontalAlignment( SwingConstants.LEFT );
                    c.setHorizontalTextPosition( SwingConstants.RIGHT );
                    ReportField field = (ReportField)value;
                    c.setText( field.getLabel(true) );
                    c.setIcon( ClientIcons.getNodeIcon( field ) );
                }
                return c;
            }
        } );
        csvButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The filter keeps directories visible so the user can navigate, and accepts only
                // files whose names end in ".csv" in any letter case.
                final JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle(Messages.getMessage("csv.title"));
                chooser.setFileFilter( new FileFilter()
                {
                    @Override
                    public String getDescription()
                    {
                        return "Comma-separated values (*.csv)";
                    }

                    @Override
                    public boolean accept( File f )
                    {
                        return f.isDirectory() || (f.isFile() && f.getName().toLowerCase().endsWith(".csv"));
                    }
                } );
                if( JFileChooser.APPROVE_OPTION == chooser.showOpenDialog( DataViewPage.this ) )
                {
                    final File file = chooser.getSelectedFile();
                    if( file != null )
                    {
                        try
                        {
                            // The whole file is copied into memory in chunks of up to 65535 bytes
                            // until read returns -1.
                            FileInputStream fileIn = new FileInputStream( file );
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[65535];
                            int size;
                            while( (size = fileIn.read( buffer )) >= 0 )
                            {
                                out.write(buffer, 0, size);
                            }
                            fileIn.close();
                            // The file name and the raw bytes are handed to CsvReader with the
                            // UTF-8 charset.
                            CsvDataModel data = CsvReader.parse( file.getName(), out.toByteArray(), "UTF-8", (char)0 );
                            CsvImportDialog dialog;
                            // The dialog's owner is the enclosing Frame or Dialog; with neither,
                            // it gets a null owner.
                            final Window window = SwingUtilities.getWindowAncestor( DataViewPage.this );
                            if( window instanceof Frame )
                            {
                                dialog = new CsvImportDialog( (Frame)window, data );
                            }
                            else if( window instanceof Dialog )
                            {
                                dialog = new CsvImportDialog( (Dialog)window, data );
                            }
                            else
                            {
                                dialog = new CsvImportDialog( (Dialog)null, data );
                            }
                            dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
                            dialog.setSize( 500, 400 );
                            dialog.setLocationRelativeTo( DataViewPage.this );
                            dialog.setVisible( true );
                            // The dialog leaves its result in the root pane property "result";
                            // when that is null, no upload request is sent.
                            CsvDataModel csvModel = (CsvDataModel)dialog.getRootPane().getClientProperty("result");
                            if(csvModel != null) {
                                // The request property KEY_UPLOAD_LIMIT is set to the name of
                                // RefreshStatus.COMPLETE.
                                HashMap props = new HashMap();
                                props.put("KEY_UPLOAD_LIMIT", new XMLString(PageEnums.RefreshStatus.COMPLETE.name()));
                                // The model is wrapped in a CSVData page and sent with the
                                // client's result listener, using the command name as the last
                                // argument.
                                AdHocRequest request = new DefaultRequest(ServerCommand.DataUpload, new Page(PageType.CSVData, csvModel, null), props);
                                ActionListener listener = getClient().getResultListener();
                                getClient().sendRequest(request, listener, request.getCommand().name());

                            }

                        }
                        catch( IOException e1 )
                        {
                            // Only IOException is caught here; it is shown to the user in an error
                            // dialog over this page.
                            JErrorDialog.showError( DataViewPage.this, e1 );
                        }
                    }
                }
            }
        } );
    }

    /**
     * Gibt die selektierte DataView zurueck
     * 
     * @return Selektierte DataView, null wenn keine vorhanden
     */
    public DataView getSelectedDataView()
    {
        // Returns null when nothing is selected.
        return (DataView)dataViewList.getSelectedValue();
    }

    /**
     * Setzt die Liste mit den DataViews in die JList.
     * 
     * @param element ValueObjectList mit DataViews, null, wenn Liste leer
     */
    @Override
    public void refreshView( ModelElement element )
    {
        // Notifications are switched off while the list data is replaced, and the finally block
        // switches them back on even if the cast throws.
        setNotificationsEnabled( false );
        try
        {
            ValueObjectList<DataView> dws = (ValueObjectList<DataView>)element;
            // A null or empty list becomes an empty array, so the list shows nothing.
            dataViewList.setListData( dws == null || dws.getSize() == 0 ? new DataView[0] : dws.getItems().toArray() );
        }
        finally
        {
            setNotificationsEnabled( true );
        }
    }

    /**
     * Setzt das uebergebene Element falls es vorhanden ist.
     * 
     * @param element ModelElement mit einer DataView
     */
    @Override
    public void setModel( ModelElement element )
    {
        setNotificationsEnabled( false );
        try
        {
            // Null clears the selection; otherwise JList matches the element against its entries
            // with equals and scrolls the match into view.
            if( element == null )
            {
                dataViewList.clearSelection();
            }
            else
            {
                dataViewList.setSelectedValue( element, true );
            }
        }
        finally
        {
            setNotificationsEnabled( true );
        }
    }

    /**
     * Gibt die Datawiew der Liste zurueck
     * 
     * @return DataView der Liste, null wenn keine verfuegbar
     */
    @Override
    public ModelElement getModel2()
    {
        // Returns the selected view as this page's model, or null when nothing is selected.
        return getSelectedDataView();
    }

}
