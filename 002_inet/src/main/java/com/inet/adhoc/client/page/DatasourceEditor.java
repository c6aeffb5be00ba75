package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.DataSource;

import java.awt.Window;

/**
 * Interface for the Editor that can edit the datasources for the client application.
 */
public interface DatasourceEditor {

    /**
     * Opens the datasource editor.
     * 
     * @param parent The parent for the dialog
     * @param dataSource The selected datasource, can be null.
     */
    void edit( Window parent, DataSource dataSource );

}
