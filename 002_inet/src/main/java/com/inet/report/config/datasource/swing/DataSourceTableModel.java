package com.inet.report.config.datasource.swing;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.table.DefaultTableModel;

/**
 * This model lists the {@link DataSourceConfiguration}s of one scope, sorted, with their name and driver.
 */
public class DataSourceTableModel extends DefaultTableModel implements DataSourceConfigurationChangeListener
{
    private DialogTexts bundle = DialogTexts.getInstance( Locale.getDefault() );

    /**
     * Rows hold only the configurations of one scope, sorted by their natural order and optionally
     * without templates. They are rebuilt from the manager on every change event.
     */
    private ArrayList<DataSourceConfiguration> rows = new ArrayList<DataSourceConfiguration>();

    private final int sourceType;

    private final boolean hideTemplates;

    /**
     * Create a new model.
     *
     * @param sourceType the scope of the configurations
     * @param hideTemplates if set, the parameterized urls with {0}/{1}/{2} are ignored
     */
    public DataSourceTableModel( int sourceType, boolean hideTemplates )
    {
        this.sourceType = sourceType;
        this.hideTemplates = hideTemplates;
        reload();
        // The listener is registered after the first reload, so events only arrive once the rows
        // already exist. The manager keeps a reference to this model from here on.
        DataSourceConfigurationManager.addDataSourceConfigurationListener( this );
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
        return 2;
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName( int column )
    {
        switch( column )
        {
            case 0:
                return bundle.getText( "property_name" );
            case 1:
                return bundle.getText( "driver" );
            default:
                return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        // may be called from the super constructor before the rows are initialized
        if( rows == null )
            return 0;
        else
            return rows.size();
    }

    /**
     * Get the {@link DataSourceConfiguration} of the given row.
     *
     * @param row the row of the table to return the {@link DataSourceConfiguration}
     * @return the configuration or null if the row is out of range
     */
    public DataSourceConfiguration getConfigurationAt( int row )
    {
        // Out-of-range rows, including -1 from an empty selection, yield null instead of an
        // exception.
        if( row < 0 || row >= rows.size() )
            return null;
        return rows.get( row );
    }

    /**
     * Return all {@link DataSourceConfiguration}s rows of this model.
     *
     * @return a array with all {@link DataSourceConfiguration}s of this model. The {@link DataSourceConfiguration}s are sort like the row
     *         order of the table. The first row is stored on index 0 of the array
     */
    DataSourceConfiguration[] getConfigurations()
    {
        return rows.toArray( new DataSourceConfiguration[rows.size()] );
    }

    /**
     * <p>
     * Find the row that contains this configuration.
     * </p>
     *
     * @param configuration a configuration.
     * @return the row or -1
     */
    public int indexOf( DataSourceConfiguration configuration )
    {
        for( int i = 0; i < rows.size(); i++ )
        {
            // Matching is by identity, not equals(), so a copy of a configuration is not found.
            if( rows.get( i ) == configuration )
                return i;
        }
        return -1;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt( int row, int column )
    {
        // Unlike getConfigurationAt, an out-of-range row throws here.
        DataSourceConfiguration config = rows.get( row );
        switch( column )
        {
            case 0:
                return config.getConfigurationName();
            case 1:
                DriverStyleSheet style = DriverStyleSheetFactory.getInstance( Locale.getDefault() ).getDriverStylesheetByDataSourceConfiguration( config );
                // When no driver style sheet matches, the cell falls back to the driver class,
                // then the database class, and finally to an empty string.
                if( style == null )
                {
                    String back = config.getDriverClassname();
                    if( back != null && back.length() > 0 )
                        return back;
                    back = config.getDatabaseClassname();
                    if( back != null && back.length() > 0 )
                        return back;
                    return "";
                }
                return style.getDisplayName();
            default:
                return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable( int row, int column )
    {
        return false;
    }

    /**
     * @see DataSourceConfigurationChangeListener#propertyChanged(DataSourceConfiguration, String, String, String)
     */
    public void propertyChanged( DataSourceConfiguration dsc, String property, String oldval, String newval )
    {
        int i = indexOf( dsc );
        if( i >= 0 )
        {
            // The rows are reloaded so that a renamed entry is re-sorted. All rows are reported as
            // changed, since sorting may have moved the row or hiding a template removed it.
            reload();
            fireTableDataChanged();
        }
    }

    /**
     * @see DataSourceConfigurationChangeListener#addedDataSourceConfiguration(DataSourceConfiguration)
     */
    @Override
    public void addedDataSourceConfiguration( DataSourceConfiguration dsc )
    {
        // The reload happens first so the new entry's index exists. If the entry belongs to
        // another scope or is a hidden template, no event fires.
        reload();
        int i = indexOf( dsc );
        if( i >= 0 )
            fireTableRowsInserted( i, i );
    }

    /**
     * @see DataSourceConfigurationChangeListener#removedDataSourceConfiguration(DataSourceConfiguration)
     */
    public void removedDataSourceConfiguration( DataSourceConfiguration dsc )
    {
        // The index is taken before the reload because the entry is gone afterwards.
        int i = indexOf( dsc );
        reload();
        if( i >= 0 )
            fireTableRowsDeleted( i, i );
    }

    /**
     * Reload the configurations.
     */
    private void reload()
    {
        DataSourceConfiguration[] dscs = DataSourceConfigurationManager.getDataSourceConfigurations( sourceType );
        Arrays.sort( dscs );
        rows.clear();
        for( int i = 0; i < dscs.length; i++ )
        {
            String url = dscs[i].getUrl();
            if( !hideTemplates )
                rows.add( dscs[i] );
            else if( !url.contains( "{0}" ) && !url.contains( "{1}" ) && !url.contains( "{2}" ) )
                rows.add( dscs[i] );
        }
    }
}
