/*
 * Checks a password the client sent for the data source the session currently uses. The data
 * source comes from the user choice on the Datasource page or, failing that, the missing
 * requirement of the DataView page. Its configuration is found in the global configuration
 * manager, or for a data view also inside the data view's report file. The password is tested on a
 * temporary saved copy of that configuration, which is validated and then removed again. A failed
 * check returns KEY_PASSWORD_REQUIRED with a display name. A passed check stores the password in
 * the session under the data source name.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.visualdb.RemoteVisualDb;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.i18n.ReportErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import javax.annotation.SuppressFBWarnings;

/**
 * A {@link RequestHandler} that checks the password given for the selected datasource. A password response is
 * returned if the password was wrong.
 */
public class PasswordPromptHandler implements RequestHandler {

    private final com.inet.adhoc.server.RenderData2 session;

    /**
     * Read on each request. When it is false, a Datasource page naming an unknown configuration is
     * rejected with AccessDeniedUnknownDatasource.
     */
    private static final ConfigValue<Boolean> allowUnknownDatasource =
        new ConfigValue<>( ConfigKey.PERMISSION_ALLOW_UNKNOWN_DATASOURCE );

    /**
     * Creates a new {@link PasswordPromptHandler} with the {@link com.inet.adhoc.server.RenderData2}
     *
     * @param session the session
     */
    public PasswordPromptHandler( com.inet.adhoc.server.RenderData2 session )
    {
        this.session = session;
    }

    /**
     * Validates the password of the {@link AdHocRequest} against the selected datasource. If the password is wrong,
     * the returned {@link DefaultResponse} contains the property KEY_PASSWORD_REQUIRED with the datasource name;
     * otherwise the password is stored in the {@link com.inet.adhoc.server.RenderData2}.
     */
    @Override
    public Response handle( AdHocRequest request ) throws ResponseException
    {
        // If neither page supplies a choice, configuration stays null. The check then counts as
        // passed, and session.store is called with a null data source name.
        DataSourceConfiguration configuration = null;
        String password = null;
        String displayName = null;
        String datasourceName = null;
        boolean okay = false;

        // Without a KEY_PASSWORD property, password stays null. A null password is then what gets
        // validated or stored.
        if( request.getProperties() != null && request.getProperties().containsKey( "KEY_PASSWORD" ) ) {
            password = RemoteVisualDb.decryptPassword( request.getProperties().get( "KEY_PASSWORD" ).toString() );
        }

        // The Datasource page takes precedence. The DataView page is only consulted when the
        // Datasource page is missing or has no user choice.
        Page page = session.getPage( PageType.Datasource );
        if( page != null && page.getUserChoices() != null ) {
            DataSource datasource = (DataSource)page.getUserChoices();
            datasourceName = datasource.getName();
            displayName = datasource.getName();
            // For a Datasource page, a missing configuration is only allowed through the
            // permission check below. In that case no password is checked.
            configuration = DataSourceConfigurationManager.getDataSource( datasourceName );
            if( configuration == null && !allowUnknownDatasource.get() ) {
                return new ErrorResponse(
                                          request,
                                          ReportExceptionFactory.createReportException( ReportErrorCode.AccessDeniedUnknownDatasource,
                                                                                        displayName ) );
            }
        } else {
            page = session.getPage( PageType.DataView );
            if( page != null && page.getUserChoices() instanceof com.inet.adhoc.server.model.DataView ) {
                com.inet.adhoc.server.model.DataView dv = (com.inet.adhoc.server.model.DataView)page.getUserChoices();
                // This one name serves both as the key for the configuration lookup and as the
                // name under which the password is stored.
                datasourceName = dv.findMissingRequirement( session );
                // When the data view needs more than one data source, the client is shown the
                // specific data source name. With a single requirement it sees the data view's
                // localized name instead.
                if( dv.getRequirementCount() > 1 ) {
                    displayName = datasourceName;
                } else {
                    displayName = dv.getDisplayName( session.getLocale() );
                }
                try {
                    // Only a ReportException from the lookup becomes an error response.
                    // findConfiguration itself returns null for other failures.
                    configuration = findConfiguration( dv, datasourceName );
                } catch( ReportException e ) {
                    return new ErrorResponse( request, e );
                }
            }
        }

        // Only configurations that need a password and are not layout data sources are tested.
        // Every other case, including a null configuration, is accepted.
        if( configuration != null && !configuration.isLayoutDataSource() && configuration.isNeedPassword() ) {
            okay = checkPassword( configuration, password );
        } else {
            okay = true;
        }
        // A fresh mutable map is passed so the KEY_PASSWORD_REQUIRED flag can be added to the
        // response properties.
        DefaultResponse resp =
            new DefaultResponse( null, null, null, new HashMap<String, com.inet.adhoc.base.xml.XMLValue>() );
        if( !okay ) {
            resp.getProperties().put( "KEY_PASSWORD_REQUIRED",
                                      new com.inet.adhoc.base.xml.XMLString( displayName ) );
        } else {
            // store the validated password for the datasource
            session.store( password, datasourceName );
        }
        return resp;
    }

    /**
     * Looks up the name globally first. Otherwise it loads the report at the data view's URL as an
     * engine and returns the configuration of the first data source whose configuration name
     * matches. Any exception while loading or scanning, including a URL that is not a file URL,
     * yields null.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    private DataSourceConfiguration findConfiguration( com.inet.adhoc.base.model.DataView dvModel, String configName ) throws ReportException
    {
        DataSourceConfiguration configuration = DataSourceConfigurationManager.getDataSource( configName );
        if( configuration != null ) {
            return configuration;
        }

        // no global configuration with this name, so look for a configuration embedded in the report
        URL reportUrl = dvModel.getUrl();
        try {
            DatabaseTables databaseTables = RDC.loadEngine(
                                                          reportUrl,
                                                          new FileInputStream( new File( reportUrl.toURI() ) ),
                                                          null,
                                                          null ).getDatabaseTables();
            // Data sources are scanned in index order, and the first match wins.
            for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
                Datasource datasource = databaseTables.getDatasource( i );
                if( configName.equals( datasource.getDataSourceConfigurationName() ) ) {
                    return datasource.getDataSourceConfiguration();
                }
            }
        } catch( Exception e ) {
            //ignore
        }
        return null;
    }

    /**
     * The test runs on a temporary copy, so the password of the passed configuration is never
     * changed. Any Throwable from setting the password or from validate gives false. The copy is
     * removed again in every case once the copy exists.
     */
    private boolean checkPassword( DataSourceConfiguration configuration, String password )
    {
        // This call is outside the try block, so an exception while creating or saving the copy
        // propagates to the caller. No cleanup runs in that case.
        DataSourceConfiguration tempConfiguration = createTempConfiguration( configuration );
        try {
            tempConfiguration.setPassword( password );
            tempConfiguration.validate();
            return true;
        } catch( Throwable e ) {
            return false;
        } finally {
            if( tempConfiguration != null ) {
                DataSourceConfigurationManager.removeDatasourceConfiguration( tempConfiguration );
            }
        }
    }

    /**
     * Helper method to create a new DatasourceConfiguration for the {@link #checkPassword(DataSourceConfiguration, String)}
     * 
     * @param configuration the source to copy
     * @return the created {@link DataSourceConfiguration}
     */
    @SuppressFBWarnings( value = "PREDICTABLE_RANDOM", justification = "only used to create a unique name" )
    public static DataSourceConfiguration createTempConfiguration(  DataSourceConfiguration configuration )
    {
        // The id joins the current time and a random int, both in hex. For example, 255 ms and a
        // random value of -1 give "ff" + "ffffffff" = "ffffffffff".
        String tempId = Long.toHexString( System.currentTimeMillis() ) + Integer.toHexString( new Random().nextInt() );
        DataSourceConfiguration tempConfiguration =
            DataSourceConfigurationManager.createDataSourceConfiguration( tempId, 4 );
        copyConfiguration( tempConfiguration, configuration );
        // The copy is saved before it is returned. checkPassword therefore has to remove it
        // through the manager afterwards.
        tempConfiguration.save();
        return tempConfiguration;
    }

    private static void copyConfiguration( DataSourceConfiguration destination, DataSourceConfiguration source )
    {
        // Properties are copied first, then the single fields. String fields are copied only when
        // non-null, so a null source value leaves the destination's value as it is. The password
        // is not copied here; checkPassword sets it afterwards.
        destination.addProperties( source.getProperties() );

        String aliasToken = source.getAliasToken();
        if( aliasToken != null ) {
            destination.setAliasToken( aliasToken );
        }

        String catalog = source.getCatalog();
        if( catalog != null ) {
            destination.setCatalog( catalog );
        }

        String databaseClassname = source.getDatabaseClassname();
        if( databaseClassname != null ) {
            destination.setDatabaseClassname( databaseClassname );
        }

        String driverClassname = source.getDriverClassname();
        if( driverClassname != null ) {
            destination.setDriverClassname( driverClassname );
        }

        String identifierQuoteString = source.getIdentifierQuoteString();
        if( identifierQuoteString != null ) {
            destination.setIdentifierQuoteString( identifierQuoteString );
        }

        String url = source.getUrl();
        if( url != null ) {
            destination.setUrl( url );
        }

        // Boolean flags are copied unconditionally because they have no null state.
        destination.setUseEscapeEverything( source.isUseEscapeEverything() );
        destination.setUseOrderBy( source.isUseOrderBy() );
        destination.setUseParenthesiseForJoin( source.isUseParenthesiseForJoin() );
        destination.setUseQuoteLowerCase( source.isUseQuoteLowerCase() );

        String user = source.getUser();
        if( user != null ) {
            destination.setUser( user );
        }
        destination.setUseSQL92syntax( source.isUseSQL92syntax() );
        destination.setUseWhereClause( source.isUseWhereClause() );

        String validationQuery = source.getValidationQuery();
        if( validationQuery != null ) {
            destination.setValidationQuery( validationQuery );
        }
    }
}
