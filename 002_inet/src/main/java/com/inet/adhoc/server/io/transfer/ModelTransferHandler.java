/*
 * Handles the page where a data view is chosen. applyModel takes the chosen view and may check
 * whether its datasource needs a password, by loading the report engine and opening a connection.
 * It then hands the view's fields, as one shared list, to the Column, Filter, Groups, Chart and
 * Crosstab pages, and as SumsPageData to the Summary page. initDatasource builds the list of
 * offered views once per page, filling in missing fields and leaving out disabled server views.
 * validateDatasource rejects an empty list unless empty pages are allowed, and onPageOpen swaps
 * the stored choice for the matching instance from the available list.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ReportLoader;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.handler.DataViewHandler;
import com.inet.report.BaseUtils;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.SuppressFBWarnings;

/**
 * {@link TransferHandler2} implementation for the selection of the data view.
 */
public class ModelTransferHandler extends NoopTransferHandler {

    /**
     * Used to find a missing requirement of a server data view and to look up the view's key
     * through convert.
     */
    private final RenderData2 serverContext;

    /**
     * In wizard mode, a server view without a URL is compared with the field lists already set
     * instead of being password-checked.
     */
    private final boolean wizardMode;

    /**
     * Creates a new instance.
     *
     * @param serverContext the server context
     * @param wizardMode is wizard mode running?
     */
    public ModelTransferHandler( RenderData2 serverContext, boolean wizardMode ) {
        this.serverContext = serverContext;
        this.wizardMode = wizardMode;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "caller must check")
    @Override
    public boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException {
        if( newValue == null ) {
            // A null view is rejected and no page models change.
            return false;
        }

        if( (newValue instanceof com.inet.adhoc.server.model.DataView) ) {
            if( wizardMode && ((com.inet.adhoc.server.model.DataView)newValue).getUrl() == null ) {
                // Takes the first field list found, checking Column, Filter, Groups, Chart and
                // Crosstab in that order. All of them are null before any view has been applied.
                ValueObjectList columnValues = (ValueObjectList)context.getModel( PageType.Column );
                if( columnValues == null ) {
                    columnValues = (ValueObjectList)context.getModel( PageType.Filter );

                }
                if( columnValues == null ) {
                    columnValues = (ValueObjectList)context.getModel( PageType.Groups );
                }
                if( columnValues == null ) {
                    columnValues = (ValueObjectList)context.getModel( PageType.Chart );
                }
                if( columnValues == null ) {
                    columnValues = (ValueObjectList)context.getModel( PageType.Crosstab );
                }

                final ValueObjectList voList = new ValueObjectList( ((com.inet.adhoc.server.model.DataView)newValue).getFields() );
                // Only a view whose fields differ from the current ones drops the user choices.
                // Reselecting the same view keeps them.
                if( !voList.equals( columnValues ) ) {
                    page.setUserChoices( null ); //if the user selects a new model, clear the data
                }
            } else if( Boolean.valueOf( context.getProperties().getProperty( "allowPasswordCheck", "true" ) ).booleanValue() ) { // now we test if the model can be used without password and if we need a password
                com.inet.adhoc.server.model.DataView model = (com.inet.adhoc.server.model.DataView)newValue;
                String caption = model.findMissingRequirement( serverContext );
                // The engine is loaded only when a requirement is missing, the pages can be
                // changed, and convert finds nothing for the view's key.
                if( caption != null && !context.isReadOnly() && serverContext.convert( ((com.inet.adhoc.server.model.DataView)newValue).getKey() ) == null ) {
                    URL url = model.getUrl();
                    Engine engine;
                    try {
                        engine = ReportLoader.loadEngine( url, "java", null );
                        // The choice is stored before the connection test, so it stays set even
                        // when the test below fails with a SQLException.
                        page.setUserChoices( newValue );
                        Datasource source = engine.getDatabaseTables().getDatasource( caption );
                        if( source != null ) {
                            try {
                                // The connection is opened only to test that it can be made, and
                                // is closed at once. A SQLException is swallowed.
                                Connection connect = source.getConnection();
                                if( connect != null ) {
                                    connect.close();
                                }
                            } catch( SQLException e ) {
                                // a failed connection is ignored here
                            }
                        }

                    } catch( Exception e ) {
                        // Failures while loading the engine, on any page except the Report page,
                        // become errorPasswordRequired with the missing requirement's caption. On
                        // the Report page they are dropped and the model is still applied.
                        if( page.getType() != PageType.Report ) {
                            // the error is only reported if the page is not the report page
                            throw new TransferException( e, context.getLocale(), ErrorKey.errorPasswordRequired, caption );
                        }
                    }
                }
            }
        }

        // Every value that reaches this line is cast to DataView, whether or not it is the server
        // kind.
        DataView dataView = (DataView)newValue;
        ValueObjectList fieldValues = null;

        if( !context.isReadOnly() ) {
            fieldValues = new ValueObjectList( dataView.getFields() );
        } else {
            // Read-only pages get an empty field list, so the dependent pages see no fields.
            fieldValues = new ValueObjectList();
        }
        // set model to the contexts pages 
        context.setModel( PageType.Column, fieldValues );
        context.setModel( PageType.Filter, fieldValues );
        context.setModel( PageType.Groups, fieldValues );
        context.setModel( PageType.Chart, fieldValues );
        context.setModel( PageType.Crosstab, fieldValues );
        SumsPageData sum = new SumsPageData();
        sum.setFields( fieldValues.getItems() );
        context.setModel( PageType.Summary, sum );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkRequirements( Page page, Locale locale, TransferContext context )
            throws TransferException {

        // A null choice also fails the instanceof test, so it is rejected whenever a DB view is
        // required.
        if( !(((DataView)page.getUserChoices()) instanceof com.inet.adhoc.server.model.DataView) //
                && context.isDbViewRequired() ) {
            throw new TransferException( locale, ErrorKey.requiresDBView );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException {
        // A null list passes. Only a loaded but empty list fails, and only when empty pages are
        // not allowed.
        if( page.getPageData() != null //
                && ((ValueObjectList)page.getPageData()).getSize() == 0//
                && !context.isEmptyAllowed() ) {

            // we show an descriptive error
            String msg;
            if( isWizard ) {
                msg = Messages.getLocalizedMessage( context.getLocale(), "error.noDatasourceWizard" );
            } else {
                msg = Messages.getLocalizedMessage( context.getLocale(), "error.noDatasource" );
            }
            throw new TransferException( new IllegalStateException( msg ), context.getLocale(), ErrorKey.noDatasource );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException {
        if( context.isReadOnly() ) {
            return;
        }
        // The list is built only once per page. Later calls keep it until the page data is set
        // back to null.
        if( page.getPageData() == null ) {

            List<DataView> viewModels = context.getAvailableDatasources();

            List<DataView> result = new ArrayList<>();
            DataViewHandler dataViewHandler = new DataViewHandler();
            for( DataView dataView: viewModels ) {
                // Views from the shared available list are locked while their fields are checked
                // and filled in.
                synchronized( dataView ) {
                    if( dataView.getFields() == null || dataView.getFields().size() == 0 ) {
                        // initialize DataView fields in case they have not been initialized 
                        try {
                            dataView.setFields( dataViewHandler.getDataViewFields( dataView, context.getLocale() ) );
                            // Other DataView types are always offered. Server views are offered
                            // only when enabled.
                            if( !(dataView instanceof com.inet.adhoc.server.model.DataView) //
                                    || ((com.inet.adhoc.server.model.DataView)dataView).isEnabled() ) { // server data views are only offered if enabled
                                result.add( dataView );
                            }
                        } catch( ReportException e ) {
                            // A view whose fields cannot be loaded is logged and left out of the
                            // offered list.
                            BaseUtils.error( e );
                        }
                    } else if( !(dataView instanceof com.inet.adhoc.server.model.DataView) //
                            || ((com.inet.adhoc.server.model.DataView)dataView).isEnabled() ) { // server data views are only offered if enabled
                        result.add( dataView );
                    }
                }
            }

            page.setPageData( new ValueObjectList<DataView>( result ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageOpen( Page page, TransferContext context ) {
        if( page == null || context == null ) {
            return;
        }

        // replace the user choice with the equal data view from the available list
        if( !(page.getUserChoices() instanceof com.inet.adhoc.server.model.DataView) ) {
            // Only the first equal view is used. If none is equal, the choice stays as it was.
            for( DataView dataView: context.getAvailableDatasources() ) {
                if( dataView.equals( page.getUserChoices() ) ) {
                    page.setUserChoices( dataView );
                    return;
                }
            }
        }
    }

}
