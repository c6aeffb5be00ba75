/*
 * Manages the Datasource page: the list of datasources offered, the check that one is chosen, and
 * resetting the page's model when the choice changes. validateDatasource loads the list if it is
 * missing or empty. It fails with a wizard or non-wizard message when no datasource exists, and
 * picks the only entry automatically when there is just one.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.handler.DatasourceHandler;

import java.util.Locale;

/**
 * {@link TransferHandler2} implementation for {@link PageType#Datasource}.
 */
public class DatasourceTransferHandler extends NoopTransferHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException {
        if( newValue != null ) {
            // A choice equal to the current one keeps the model. A different choice clears the
            // Datasource model.
            if(!newValue.equals(page.getUserChoices())) {
                context.clearModel( PageType.Datasource );
            }
        }
        // A null value is rejected without touching the model.
        return newValue != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkRequirements( Page page, Locale locale, TransferContext context )
            throws TransferException {
        DataSource dataSource = (DataSource)page.getUserChoices();
        if( dataSource == null ) {
            throw new TransferException( locale, ErrorKey.requiresDatasource );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException {
        if( context.isReadOnly() ) {
            // Read-only pages skip the loading, the empty check and the auto-selection.
            return;
        }
        ValueObjectList vol = (ValueObjectList)page.getPageData();
        if( vol == null || vol.getSize() == 0 ) {
            // load the available datasources
            initDatasource( page, context, isWizard );

            // If the list is still empty after a fresh load, no datasource exists at all, and this
            // is reported as ErrorKey.noDatasource.
            if( page.getPageData() == null //
                    || ((ValueObjectList)page.getPageData()).getSize() == 0 ) {
                // we show an descriptive error
                String msg;
                if( isWizard ) {
                    msg = Messages.getLocalizedMessage( context.getLocale(), "error.noDatasourceWizard" );
                } else {
                    msg = Messages.getLocalizedMessage( context.getLocale(), "error.noDatasource" );
                }
                throw new TransferException( new IllegalStateException( msg ), context.getLocale(), ErrorKey.noDatasource );
            }
            vol = (ValueObjectList)page.getPageData();
        }
        // Example: a list with exactly one entry selects that entry, so no choice is needed. With
        // two or more entries the user choice is left as it is.
        if( vol.getSize() == 1 ) {
            // if only one datasource available -> set current as first in the list
            page.setUserChoices( (ModelElement)vol.getItems().get( 0 ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException {
        // Replaces any existing list on every call, unlike validateDatasource, which loads only
        // when the list is missing or empty.
        page.setPageData( DatasourceHandler.getDataSources( isWizard ) );
    }

}
