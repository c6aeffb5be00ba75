/*
 * Replaces the data source configuration of a report datasource, can apply it to the subreports'
 * datasources as well, and lists library names from the designer configuration. editDataSource
 * shows a selection dialog over the engine's data sources. If the choice resolves to a
 * configuration, it is set on the datasource and connected through ConnectionProgressAction,
 * subreports may be updated or the change undone, and the datasource is connected again and
 * registered. The result is JOptionPane.OK_OPTION only when a configuration stays applied,
 * otherwise CANCEL_OPTION. getDllNames builds its sorted list once and keeps it in a static field.
 */
package com.inet.designer.dialog;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.server.visualdb.DataSourcePasswordStore;
import com.inet.adhoc.server.visualdb.EngineDatasourceManager;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.config.ConfigurationManager;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.dialog.visualdb2.DataSourceSelectDialog;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.progress.ConnectionProgressAction;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Dialogs for changing data sources
 */
public class DataSourceDialogs {

    /**
     * Open a dialog to edit the datasource.
     *
     * @param engine         Engine
     * @param ds             Datasource
     * @param changeVersions true, if the current editor should show a notice about the changed connection
     * @return JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
     */
    public static int editDataSource( Engine engine, Datasource ds, boolean changeVersions ) throws ReportException {
        // Kept as the previous configuration, both to restore on Cancel and to compare against the
        // new one.
        DataSourceConfiguration dsc = ds.getDataSourceConfiguration();

        VisualDbService visualDbService = new EngineDatasourceManager( engine, new DataSourcePasswordStore() );
        // The current configuration name, if any, is passed to the selection dialog.
        String localDSName = null;
        if( dsc != null ) {
            localDSName = dsc.getConfigurationName();
        }
        DataSource selectedDataSource = DataSourceSelectDialog.showDialog( DesignerFrame.instance, visualDbService.listDatasources(), localDSName, visualDbService, null );
        // Null means nothing was chosen, and the method then returns CANCEL_OPTION.
        if (selectedDataSource != null) {
            DataSourceConfiguration newDataSourceConfiguration = DataSourceConfigurationManager.getDataSourceConfiguration( selectedDataSource.getName(),
                3 );
            if( newDataSourceConfiguration != null ) {
                // Read before the new configuration is set, so it tells whether the datasource had
                // a configuration name before the change.
                boolean isEmptyConfigName = ds.getDataSourceConfigurationName().length()==0;
                ds.setDataSourceConfiguration( newDataSourceConfiguration );
                ConnectionProgressAction.connect( DesignerFrame.instance, ds );

                int changedSRCount = engine.getSubReportCount();
                // The subreport prompt appears only when there was a named previous configuration,
                // the new one is a different object and the engine has subreports. With 3
                // subreports the message carries the count 3.
                if( !isEmptyConfigName && dsc != newDataSourceConfiguration && changedSRCount > 0 ) {
                    switch( DesignerApp.showMessageDialog( DesignerFrame.instance, Messages.getMsg( "DatabaseConfiguration.Apply_changes_to_Subreports", new Integer( changedSRCount ) ), null ) ) {
                        // YES gives every datasource of each subreport the new configuration; any
                        // answer other than YES or CANCEL changes only this datasource.
                        case JOptionPane.YES_OPTION:
                            applyConfigToSubReports( engine, newDataSourceConfiguration );
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            // Cancel drops the whole change, so the datasource gets its previous
                            // configuration back.
                            if( dsc != null ) {
                                ds.setDataSourceConfiguration( dsc );
                            }
                            return JOptionPane.CANCEL_OPTION;
                        default:
                            break;
                    }
                }
                // Failures of the second connect or of registration are swallowed, so the method
                // still returns OK_OPTION.
                try {
                    ConnectionProgressAction.connect( DesignerFrame.instance, ds );
                    DataSourceRegistry.register( ds );
                } catch( Throwable t ) {
                }
        
                // Records an undo step in the active editor, if there is one.
                if( changeVersions ) {
                    ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
                    if(editor!=null) {
                        editor.addUndoStep(Messages.getMessage( "DatabaseStructure.editConnection" ),true );
                    }
                }
                return JOptionPane.OK_OPTION;
            }

        }
        return JOptionPane.CANCEL_OPTION;
    }

    /**
     * Visits only the engine's direct subreports, and each of their datasources receives the same
     * configuration object.
     */
    private static void applyConfigToSubReports( Engine engine, DataSourceConfiguration info ) throws ReportException {
        for( int i = 0; i < engine.getSubReportCount(); i++ ) {
            Engine subEngine = engine.getSubReport( i );
            int dsCount = subEngine.getDatabaseTables().getDatasourceCount();
            for( int j = 0; j < dsCount; j++ ) {
                Datasource ds = subEngine.getDatabaseTables().getDatasource( j );
                ds.setDataSourceConfiguration( info );
            }
        }
    }

    /**
     * Filled on the first getDllNames call and kept for the rest of the run, so later
     * configuration changes are not seen.
     */
    private static Collection dllNames = null;

    public static String[] getDllNames() {
        if( dllNames == null ) {
            Collection dllNamesPro = null;

            Properties properties = ConfigurationManager.getInstance().getCurrent().getProperties();
            // The TreeSet sorts the keys and removes duplicates; for example, properties "b.dll",
            // "a.dll" and "x.ini" give ["a.dll", "b.dll"].
            dllNames = new TreeSet();
            for( Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
                Entry entry = (Entry)it.next();
                String key = (String)entry.getKey();
                if( key.endsWith( ".dll" ) ) {
                    dllNames.add( key );
                }
            }
        }
        // Each call returns a new array built from the cached set.
        return (String[])dllNames.toArray(new String[dllNames.size()]);
    }
}
