package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.data.model.ChartDataSource;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.report.chart.plot.ChartStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The data tab of the chart dialog: the fields of the report, which are dragged from there into the tables, how the
 * records are grouped, the group fields, the label field of charts for each record and the data fields of the chart.
 */
public class ChartDataEditor extends ChartPanelBase implements PropertyChangeListener, ItemListener
{

    /**
     * Mirrors the types of the data panel's list between rebuilds; the group count and the label
     * field of getDataModel depend on them.
     */
    private int dataType;

    private int recordType;

    /**
     * Set while a model is loaded, so the record type box does not rebuild the data fields.
     */
    private boolean loading;

    private JComboBox recordTypeBox = new JComboBox();

    private JLabel groupLabel = new JLabel( Messages.getMessage( "ChartDialog.Groups" ) );

    private GroupDataPanel groupPanel;

    private JLabel labelFieldLabel = new JLabel( Messages.getMessage( "ChartDialog.LabelField" ) );

    private SummaryFieldTable labelTable = new SummaryFieldTable();

    private ChartDataPanel dataPanel;

    private JPanel rows = new JPanel();

    private FieldBrowser fields = new FieldBrowser( 23 );

    /**
     * Creates the data tab for the given data model.
     * 
     * @param model the data model of the chart
     */
    public ChartDataEditor( DataModel model )
    {
        setLayout( new BorderLayout( 10, 0 ) );
        rows.setLayout( new BoxLayout( rows, BoxLayout.Y_AXIS ) );
        // The field list checks fields against the registry of the current document; cleanUp
        // releases it again.
        fields.setFieldValidator( DesignerFrame.getCurrentDocument().getFieldRegistry() );
        add( new JScrollPane( fields ), BorderLayout.WEST );
        add( rows, BorderLayout.CENTER );
        groupPanel = new GroupDataPanel( this );
        dataPanel = new ChartDataPanel( this );

        addRow( new JLabel( Messages.getMessage( "ChartDialog.DataRecords" ) ) );
        addRow( recordTypeBox );
        addRow( groupLabel );
        addRow( groupPanel );
        addRow( labelFieldLabel );
        addRow( labelTable );
        addRow( new JLabel( Messages.getMessage( "ChartDialog.DataFields" ) ) );
        addRow( dataPanel );
        rows.add( Box.createVerticalGlue() );

        groupPanel.addPropertyChangeListener( "CHART_PROPERTY", this );
        labelTable.addPropertyChangeListener( "CHART_PROPERTY", this );
        dataPanel.addPropertyChangeListener( "CHART_PROPERTY", this );
        recordTypeBox.addItemListener( this );
        ChartPropertiesDialog dialog = ChartPropertiesDialog.getInstance();
        ( (ChartStyleChooser)dialog.getTabComponent( 0 ) ).addPropertyChangeListener( "CHART_PROPERTY", this );

        // Loaded after the listeners are registered; the loading flag keeps the record type box
        // from rebuilding the fields meanwhile.
        loadModel( model, dialog.getChartStyle() );
    }

    private void addRow( JComponent component )
    {
        // BoxLayout lines rows up by their alignment; with mixed alignments the rows would be
        // shifted against each other.
        component.setAlignmentX( Component.LEFT_ALIGNMENT );
        rows.add( component );
        rows.add( Box.createVerticalStrut( 5 ) );
    }

    /**
     * The field list lets go of the fields of the report when the dialog closes.
     */
    @Override
    public void cleanUp()
    {
        fields.setFieldValidator( null );
    }

    /**
     * Returns the data model with the current settings of this tab.
     * 
     * @return a new data model
     */
    public DataModel getDataModel()
    {
        DataModel model = new DataModel( dataType, recordType );
        model.setDataSpec( dataPanel.getModel() );
        // copyOf pads with null or cuts off, so the array always has the group count of the record
        // type.
        model.setGroups( Arrays.copyOf( groupPanel.getGroups(), GroupModel.getGroupCountForType( recordType ) ) );
        // Only record type 3, a chart for each record, keeps a label field; the other types drop
        // it.
        model.setField( recordType == 3 ? labelTable.getField() : null );
        return model;
    }

    /**
     * Returns the panel with the group fields.
     * 
     * @return the group panel
     */
    public GroupDataPanel getGroups()
    {
        return groupPanel;
    }

    /**
     * Returns the panel with the data fields.
     * 
     * @return the data panel
     */
    public ChartDataPanel getDataPanel()
    {
        return dataPanel;
    }

    /**
     * Selects the group or data field that a failed verification names; clears the selection otherwise.
     * 
     * @param selection the result of the verification
     */
    public void setSelection( ChartSelection selection )
    {
        JTable groupTable = groupPanel.getTable();
        JTable dataTable = dataPanel.getTable();
        groupTable.clearSelection();
        dataTable.clearSelection();
        // A null selection or a selection without a source only clears both tables.
        ChartDataSource source = selection == null ? null : selection.getSource();
        if( source != null )
        {
            // Category sources name a group; all others name a data field.
            JTable table = source.isCategory() ? groupTable : dataTable;
            int row = source.getIndex();
            // An index outside the table selects nothing.
            if( row >= 0 && row < table.getRowCount() )
            {
                table.setRowSelectionInterval( row, row );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadFromItem( ChartModel model, int index )
    {
        // The style comes from the model of the chosen sub chart, not from the style tab, so each
        // sub chart gets its own record types.
        loadModel( model.getDataModel(), model.getStyleModel().getStyle() );
        firePropertyChange( "CHART_PROPERTY", this, null );
    }

    /**
     * Rebuilds the choice of record types after a change of the chart style and passes the changes of the sub
     * panels on.
     * 
     * @param evt the change
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( evt.getSource() instanceof ChartStyleChooser )
        {
            ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
            // The box is refilled while the old data type is still set; without the flag its
            // selection event would rebuild the fields with the old data type.
            loading = true;
            int newRecordType = setRecordTypes( style, recordType );
            loading = false;
            // A single rebuild, now with the data kind of the new style.
            setTypes( DataModel.getChartKind( style ), newRecordType );
        }
        firePropertyChange( "CHART_PROPERTY", this, null );
    }

    /**
     * A new record type rebuilds the data fields.
     * 
     * @param e the event of the record type box
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        // A change of selection fires DESELECTED for the old item as well; only the new item
        // rebuilds the fields.
        if( !loading && e.getStateChange() == ItemEvent.SELECTED )
        {
            setTypes( dataType, ( (ChartOption)e.getItem() ).getKey() );
            firePropertyChange( "CHART_PROPERTY", this, null );
        }
    }

    /**
     * Shows the settings of the given data model for the given style.
     */
    private void loadModel( DataModel model, ChartStyle style )
    {
        loading = true;
        // Without a model record type 0 is requested; setRecordTypes falls back to the style's
        // first type.
        int newRecordType = setRecordTypes( style, model == null ? 0 : model.getRecordType() );
        loading = false;
        // Groups are reset first so that a model with fewer groups keeps none of the previous sub
        // chart.
        groupPanel.resetFirstGroup();
        groupPanel.resetSecondGroup();
        if( model != null )
        {
            groupPanel.setGroups( model.getGroups() );
            dataPanel.setModel( model.getDataSpec() );
            labelTable.setField( model.getField() );
        }
        // Taken from the loaded list, so setTypes compares against the types that list was built
        // for.
        dataType = dataPanel.getModel().getDataType();
        recordType = dataPanel.getModel().getRecordType();
        // May rebuild the loaded list if its types do not fit the style.
        setTypes( DataModel.getChartKind( style ), newRecordType );
    }

    /**
     * Fills the record type box with the record types of the style and selects the given one, or the first if the
     * style does not offer it.
     * 
     * @return the selected record type
     */
    private int setRecordTypes( ChartStyle style, int selected )
    {
        ChartOption[] options = DataModel.getRecordTypeOptions( style );
        recordTypeBox.setModel( new DefaultComboBoxModel( options ) );
        // The probe carries only the key; whether it is found depends on how ChartOption compares.
        ChartOption option = new ChartOption( selected, "" );
        if( !Arrays.asList( options ).contains( option ) )
        {
            // Requires the style to offer at least one record type; an empty array throws here.
            option = options[0];
        }
        recordTypeBox.setSelectedItem( option );
        return option.getKey();
    }

    /**
     * Sets the data and record type. The data fields are built anew for other types; the fields that the new types
     * have room for are kept.
     */
    private void setTypes( int newDataType, int newRecordType )
    {
        DataFieldList old = dataPanel.getModel();
        // With unchanged types the list, including its extra data fields, stays as it is.
        if( old.getDataType() != newDataType || old.getRecordType() != newRecordType )
        {
            DataFieldList list = new DataFieldList( newDataType, newRecordType );
            // regular charts, which are not grouped twice, take any number of data fields
            boolean many = newDataType == 0 && newRecordType != 1;
            // Copied by index into the new list's own entries, because a DataField belongs to its
            // list: position, label and unique name read that list. E.g. three regular fields
            // turned into stock high-low (data type 1, two slots) keep the first two and drop the
            // third.
            for( int i = 0; i < old.getFieldCount(); i++ )
            {
                DataFieldList.DataField entry = list.getField( i );
                if( entry == null )
                {
                    if( !many )
                    {
                        break;
                    }
                    entry = list.new DataField();
                    list.addEntry( entry );
                }
                DataFieldList.DataField from = old.getField( i );
                entry.setField( from.getField() );
                entry.setSecondField( from.getSecondField() );
                entry.setOperation( from.getOperation() );
                entry.setN( from.getN() );
                entry.setPercentage( from.isPercentage() );
                entry.setName( from.getName() );
            }
            dataPanel.setModel( list );
        }
        dataType = newDataType;
        recordType = newRecordType;

        // Groups show for record types 0 and 1; only type 1 has a second group row.
        boolean grouped = recordType == 0 || recordType == 1;
        groupLabel.setVisible( grouped );
        groupPanel.setVisible( grouped );
        groupPanel.setTwoRows( recordType == 1 );
        labelFieldLabel.setVisible( recordType == 3 );
        labelTable.setVisible( recordType == 3 );
        revalidate();
        repaint();
    }

    /**
     * Gives a table of the data tab its look: a grid, a fixed row height and single selection.
     * 
     * @param table the table
     */
    public static void styleTable( JTable table )
    {
        table.setRowHeight( 20 );
        table.setShowGrid( true );
        table.setGridColor( Color.LIGHT_GRAY );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
    }
}
