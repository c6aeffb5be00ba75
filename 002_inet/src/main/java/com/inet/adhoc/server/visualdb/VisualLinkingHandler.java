/*
 * Serves remote visual-linking requests against a report engine held in the server session. handle
 * reads the command name from VL_CMD and may load a new engine from KEY_ENGINE_DATA, caching it
 * under VL_SESSION_ENGINE so later requests reuse it. It then picks a subreport by VL_SID, builds
 * a VisualDbService for that engine, and runs one private helper per command; the helpers unpack
 * P_* properties and delegate to the service. The dbService field is replaced on every call before
 * the command switch, and the helpers read it, so they only work after that assignment. Results go
 * back as the user choices of a RemoteVL page, and failures are turned into ResponseExceptions
 * that wrap an ErrorResponse.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.TextValue;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.adhoc.server.io.RequestHandler;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.json.Json;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.formula.javafunctions.JSONBasedSignature;
import com.inet.report.formula.javafunctions.Signature;
import com.inet.report.i18n.ReportErrorCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This handler is involved in the visual linking for server side datasources. <br>
 *
 */
public class VisualLinkingHandler implements RequestHandler
{
    /**
     * Supplies the locale, the session property map where the loaded engine is cached between
     * requests, and convert, which maps a datasource configuration name to a password.
     */
    private final RenderData2 server;

    /**
     * Reassigned at the start of each handled command; the instance keeps the service of the most
     * recent request.
     */
    private VisualDbService dbService;

    private final VisualDbFactory serviceFactory;

    /**
     * When false, handle accepts only checkDatasources, checkPassword and setPassword, and answers
     * every other command with an error response.
     */
    private final boolean restricted;

    /**
     * @param server the server data to store the session and its engines
     * @param serviceFactory the service to create the real implementation
     * @param restricted if false only the datasource check and the password commands are allowed
     */
    public VisualLinkingHandler( RenderData2 server, VisualDbFactory serviceFactory, boolean restricted )
    {
        this.server = server;
        this.serviceFactory = serviceFactory;
        this.restricted = restricted;
    }

    /**
     * Order matters: validate the command, apply the restriction, load or reuse the engine,
     * resolve the subreport, create the service, run the command, then wrap the element and the
     * properties map into the response.
     */
    @Override
    public Response handle( AdHocRequest adhocRequest ) throws ResponseException
    {
        //set the locale for the current thread
        ClientLocale.setThreadLocale( server.getLocale() );

        HashMap<String, XMLValue> properties = adhocRequest.getProperties();
        //if the command to process is not set throw a ResponseException
        if( properties == null || !( properties.get( "VL_CMD" ) instanceof XMLString ) )
        {
            // A missing command and an unknown command produce the same message, so the client
            // cannot tell them apart.
            throw ResponseException.wrap( new ErrorResponse( adhocRequest, "Invalid remote visual linking request!" ) );
        }

        String commandName = ( (XMLString)properties.get( "VL_CMD" ) ).getValue();
        RemoteVisualDb.VisualDbCommand command;
        try
        {
            // valueOf needs the exact constant name, so "getSQL" matches but "getsql" throws
            // IllegalArgumentException and ends in the error below.
            command = RemoteVisualDb.VisualDbCommand.valueOf( commandName );
        }
        catch( IllegalArgumentException ex )
        {
            //if the command could not be found throw a ResponseException
            throw ResponseException.wrap( new ErrorResponse( adhocRequest, "Invalid remote visual linking request!" ) );
        }

        // note: must be prepared for any missing parameter
        ModelElement element = null;
        // This check runs before any engine data is read, so a forbidden command never loads or
        // caches an engine.
        if( !restricted )
        {
            switch( command )
            {
                case checkDatasources:
                case checkPassword:
                case setPassword:
                    break;
                // Unlike the invalid-command case, this returns an ErrorResponse instead of
                // throwing, and carries the error code name after a "CODE:" prefix.
                default:
                    // all other commands are forbidden
                    return new ErrorResponse( adhocRequest, "CODE:" + ReportErrorCode.errorDatasourcesForbidden.name(), true );
            }
        }
        // Without new engine bytes, the engine cached by an earlier request is used, and it is
        // null if none was loaded or clearEngine ran.
        XMLValue engineData = properties.get( "KEY_ENGINE_DATA" );
        Engine engine = (Engine)server.getProperties().get( "VL_SESSION_ENGINE" );

        if( engineData instanceof XMLByteArray )
        {
            // The payload is removed because the same properties map is echoed back in the final
            // response, so the bytes are not sent back to the client.
            properties.remove( "KEY_ENGINE_DATA" );
            try
            {
                ByteArrayInputStream stream = new ByteArrayInputStream( ( (XMLByteArray)engineData ).getBytes() );
                XMLString engineName = (XMLString)properties.get( "KEY_ENGINE_NAME" );
                // The engine name, when present, becomes a URL; a malformed name throws, and the
                // catch below reports it like any other load failure.
                engine = RDC.loadEngine( engineName == null ? null : new URL( engineName.toString() ), stream, "java", null );
                // Passwords are applied before caching, so every later request that reuses the
                // session engine already has them set.
                applyDatasourcePasswords( engine );
                // The cache is updated only after a successful load and password pass; on failure
                // the previously cached engine stays in place.
                server.getProperties().put( "VL_SESSION_ENGINE", engine );
                engineData = null;
            }
            catch( Exception io )
            {
                throw ResponseException.wrap( new ErrorResponse( adhocRequest, io ) );
            }
        }

        // eventually switch to a subreport
        int subReportID = -1;
        // A missing or non-integer VL_SID leaves the id at -1, which keeps the main engine as the
        // target.
        if( properties.get( "VL_SID" ) instanceof XMLInteger )
        {
            subReportID = ( (XMLInteger)properties.get( "VL_SID" ) ).getValue();
        }

        BaseUtils.debug( "Command: " + command );
        Page page = adhocRequest.getPage();
        try
        {
            Engine targetEngine = engine;
            // Only positive ids are looked up, and only among the direct subreports of the engine;
            // if none has a matching report id, the main engine remains the target.
            if( subReportID > 0 && engine != null )
            {
                for( int i = 0; i < engine.getSubReportCount(); i++ )
                {
                    Engine subEngine = engine.getSubReport( i );
                    if( subReportID == subEngine.getReportID() )
                    {
                        targetEngine = subEngine;
                        break;
                    }
                }
            }
            try
            {
                // Runs for every command, so each request works with a service bound to the engine
                // resolved above.
                dbService = serviceFactory.create( targetEngine );
            }
            catch( VisualDbException e )
            {
                // A service creation failure is returned as a response, not thrown, so it skips
                // the exception mapping below.
                return new ErrorResponse( adhocRequest, e );
            }
            switch( command )
            {
                case checkDatasources:
                    element = checkDatasources( page.getPageData(), page.getUserChoices() );
                    break;

                case checkPassword:
                    checkPassword( properties );
                    break;

                case setPassword:
                    setPassword( properties );
                    break;

                case addDatasource:
                    element = addDatasource( properties );
                    break;

                case addDBItem:
                    element = addDBItem( page );
                    break;

                case applyJoins:
                    applyJoins( page );
                    break;

                case changeTablesource:
                    // The casts on page data are unchecked; a page of another type raises
                    // ClassCastException, which the RuntimeException handler turns into a generic
                    // error response.
                    element = changeTablesource( properties, (TableSource2)page.getPageData(), (ValueObjectList<QueryParameter>)page.getUserChoices() );
                    break;

                case convertToCommand:
                    element = convertToCommand( (TableSource2)page.getPageData() );
                    break;

                case getAllDatasourceVOs:
                    element = new ValueObjectList<>( dbService.listDatasources() );
                    break;

                case getSQL:
                    element = getSQL( properties );
                    break;

                case getTablesAndJoins:
                    element = dbService.getTable();
                    break;

                case refreshDatasource:
                    element = refreshDatasource( properties );
                    break;

                case enableDatasource:
                    element = enableDatasource( properties );
                    break;

                case removeDatasource:
                    removeDatasource( properties );
                    break;

                case removeDBItem:
                    dbService.removeColumn( (TableSource2)page.getUserChoices() );
                    break;

                case replaceDatasource:
                    element = replaceDatasource( properties, page );
                    break;

                case changeCommand:
                    element = changeCommand( (TableSource2)page.getPageData(), (TableSource2)page.getUserChoices() );
                    break;

                case showSQL:
                    element = showSQL();
                    break;

                case addSQLfield:
                    addSQLfield( properties );
                    break;

                case setSQLfield:
                    setSQLfield( properties );
                    break;

                case duplicateSQLfield:
                    duplicateSQLfield( properties );
                    break;

                case getEngine:
                    // getEngine replaces the echoed properties with a fresh map, so the response
                    // carries only KEY_ENGINE_DATA and none of the request properties.
                    properties = new HashMap<String, XMLValue>();
                    byte[] engineBytes;
                    try
                    {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // A subreport engine is replaced by its parent, one level up, so the saved
                        // bytes hold the whole report and not just the subreport.
                        if( engine != null && engine.isSubEngine() )
                        {
                            engine = engine.getParent();
                        }
                        RDC.saveEngine( bout, engine );
                        engineBytes = bout.toByteArray();
                    }
                    catch( IOException writeEngine )
                    {
                        throw ResponseException.wrap( new ErrorResponse( adhocRequest, writeEngine ) );
                    }
                    properties.put( "KEY_ENGINE_DATA", new XMLByteArray( engineBytes ) );
                    break;

                case clearEngine:
                    // After this, requests without engine bytes run with a null engine until a new
                    // engine is sent.
                    server.getProperties().remove( "VL_SESSION_ENGINE" );
                    break;

                case getFields:
                    element = dbService.resolveColumn( (TableSource2)page.getPageData() );
                    break;

                case replaceColumns:
                    replaceColumns( (ValueObjectList<ValueObjectList<ReportField>>)page.getPageData() );
                    break;

                case refreshTableSource:
                    element = dbService.refreshTableSource( (TableSource2)page.getPageData() );
                    break;

                case clean:
                    dbService.resetState();
                    break;

                case getExpanderClasses:
                    element = new TextValue( dbService.getExpanderClasses() );
                    break;

                case getMethodProvider:
                    element = getMethodSignatures();
                    break;

                case getSqlValidateMessage:
                    element = getSqlValidateMessage( properties );
                    break;

                default:
                    break;
            }
        }
        catch( ReportException reportEx )
        {
            // ReportExceptions keep their own error code in the wrapped response, unlike runtime
            // exceptions.
            if( BaseUtils.isParanoid() )
            {
                BaseUtils.paranoid( reportEx );
            }
            ErrorResponse error = new ErrorResponse( adhocRequest, reportEx );
            error.setErrorCode( reportEx.getErrorCode() );
            throw ResponseException.wrap( error );
        }
        catch( ModelValidationException rtEx )
        {
            // send the validation errors back
            Page errorPage = new Page( PageType.RemoteVL );
            // Validation errors travel as the user choices of a new RemoteVL page. The request is
            // rebuilt with a fresh property map holding only the KEY_PR marker, so the original
            // page and properties are not attached to the error.
            errorPage.setUserChoices( new ValueObjectList<>( rtEx.getErrors() ) );
            AdHocRequest errorRequest = new DefaultRequest( adhocRequest.getCommand(), errorPage, new HashMap<String, XMLValue>() );
            errorRequest.getProperties().put( "KEY_PR", new XMLString( "KEY_PR" ) );
            final ErrorResponse error = new ErrorResponse( errorRequest, rtEx );
            throw ResponseException.wrap( error );
        }
        catch( RuntimeException rtEx )
        {
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( rtEx );
            }
            /* Check if the message of this exception is a known error key */
            ErrorKey exceptionKey = ErrorKey.fromKey( rtEx.getMessage() );
            // A message that matches a known ErrorKey gives a localized error in the server locale
            // with response type 1; any other runtime failure gets a plain error response.
            if( exceptionKey != null )
            {
                ErrorResponse currentError = new ErrorResponse( adhocRequest, rtEx, exceptionKey, server.getLocale() );
                currentError.setResponseType( 1 );
                throw ResponseException.wrap( currentError );
            }
            throw ResponseException.wrap( new ErrorResponse( adhocRequest, rtEx ) );
        }

        // element stays null for commands without a result, such as setPassword, clean or
        // getEngine, so the page then has no user choices.
        Page resultPage = new Page( PageType.RemoteVL );
        resultPage.setUserChoices( element );

        // For most commands this echoes the request properties, minus KEY_ENGINE_DATA when an
        // engine was loaded.
        return new DefaultResponse( null, resultPage, null, properties );
    }

    /**
     * Returns a list whose first item holds the expander classes of the service. All the other list values are
     * filled with the JSON form of all available method signatures of the function provider.
     *
     * @return the expander classes followed by all method signatures
     */
    public ValueObjectList<TextValue> getMethodSignatures() throws ReportException
    {
        List<TextValue> result = new ArrayList<TextValue>();
        result.add( new TextValue( dbService.getExpanderClasses() ) );

        // Signatures are flattened in the map's value order; for example, two method names with 3
        // and 1 overloads give a list of 5 entries: the expander classes followed by 4 JSON
        // strings.
        Map<String, List<Signature>> methodSignatures = this.dbService.getFunctionProvider().getMethodNames();
        Json json = new Json();

        for( List<Signature> signatures : methodSignatures.values() )
        {
            for( Signature signature : signatures )
            {
                result.add( new TextValue( json.toJson( new JSONBasedSignature( signature ) ) ) );
            }
        }

        return new ValueObjectList<TextValue>( result );
    }

    /**
     * Page data holds datasource names and user choices hold flag strings, paired by index; for
     * example, names [A, B] with choices ["true", "x"] give A=true and B=false, because
     * Boolean.valueOf is false for anything but a case-insensitive "true". A shorter choice list
     * throws IndexOutOfBoundsException. The result lists the names the service reports as
     * duplicates, and it is empty when the service returns null or nothing.
     */
    private ModelElement checkDatasources( ModelElement pages, ModelElement userChoices ) throws ReportException
    {
        List<TextValue> pPages = ( (ValueObjectList<TextValue>)pages ).getItems();
        List<TextValue> pUserChoices = ( (ValueObjectList<TextValue>)userChoices ).getItems();

        List<VisualDbService.NamedFlag> flags = new ArrayList<VisualDbService.NamedFlag>();
        for( int i = 0; i < ( (ValueObjectList<TextValue>)pages ).getSize(); i++ )
        {
            String name = pPages.get( i ).getText();
            boolean flag = Boolean.valueOf( pUserChoices.get( i ).getText() );
            flags.add( new VisualDbService.NamedFlag( name, flag ) );
        }

        List<String> duplicates = dbService.checkNames( flags );
        ValueObjectList<TextValue> result = new ValueObjectList<TextValue>( new ArrayList<TextValue>() );
        if( duplicates != null && duplicates.size() > 0 )
        {
            for( String duplicate : duplicates )
            {
                result.getItems().add( new TextValue( duplicate ) );
            }
        }
        return result;
    }

    /**
     * Converts each inner list into an array of the same size and order; for example, [[f1, f2],
     * [f3]] becomes [{f1, f2}, {f3}], and the service receives one array per inner list.
     */
    private void replaceColumns( ValueObjectList<ValueObjectList<ReportField>> list ) throws ReportException
    {
        // only when a list was set
        if( list.getItems() == null || list.getSize() == 0 )
        {
            return;
        }
        // peels list data
        List<ReportField[]> localList = new ArrayList<ReportField[]>();

        for( ValueObjectList<ReportField> fields : list.getItems() )
        {
            ReportField[] pFields = new ReportField[fields.getSize()];
            int i = 0;
            for( ReportField item : fields.getItems() )
            {
                pFields[i++] = item;
            }
            localList.add( pFields );
        }

        // process the given list
        dbService.replaceColumns( localList );
    }

    /**
     * P_ID names the alias of an existing SQL expression field and P_NAME names the copy. When the
     * service has no engine nothing happens; an unknown alias raises FieldNotFound with that
     * alias.
     */
    private void duplicateSQLfield( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sNewColumnName = name != null ? name.getValue() : null;
        XMLString id = (XMLString)properties.get( "P_ID" );
        String sSourceColumnAlias = id != null ? id.getValue() : null;

        Engine engine = dbService.getEngine2();
        if( engine != null )
        {
            SQLField sourceField = engine.getFields().getSQLExpressionField( sSourceColumnAlias );
            if( sourceField == null )
            {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.FieldNotFound, new Object[]{ sSourceColumnAlias } );
            }
            dbService.duplicateSqlField( sourceField, sNewColumnName );
        }
    }

    /**
     * For each datasource, server.convert maps its configuration name to a password; a null result
     * leaves the current password untouched, and null datasources are skipped.
     */
    private void applyDatasourcePasswords( Engine engine ) throws ReportException
    {
        if( engine == null )
        {
            return;
        }
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ )
        {
            Datasource datasource = tables.getDatasource( i );
            if( datasource == null )
            {
                continue;
            }
            String password = server.convert( datasource.getDataSourceConfigurationName() );
            if( password != null )
            {
                datasource.setPassword( password );
            }
        }
        // Subreports are visited only when starting from a main engine, so a call on a subreport
        // engine updates only its own datasources.
        if( !engine.isSubEngine() )
        {
            for( int i = 0; i < engine.getSubReportCount(); i++ )
            {
                applyDatasourcePasswords( engine.getSubReport( i ) );
            }
        }
    }

    /**
     * P_NAME selects an existing SQL expression field and P_STM gives its new SQL. When the
     * service has no engine the call does nothing; an unknown name raises FieldNotFound with that
     * name.
     */
    private void setSQLfield( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sColumnName = name != null ? name.getValue() : null;
        XMLString stm = (XMLString)properties.get( "P_STM" );
        String sSQL = stm != null ? stm.getValue() : null;

        Engine engine = dbService.getEngine2();
        if( engine != null )
        {
            SQLField field = engine.getFields().getSQLExpressionField( sColumnName );
            if( field == null )
            {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.FieldNotFound, new Object[]{ sColumnName } );
            }
            dbService.setSqlField( field, sSQL );
        }
    }

    /**
     * Unlike setSQLfield and duplicateSQLfield, there is no engine check here, and missing
     * parameters are passed to the service as null.
     */
    private void addSQLfield( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sColumnName = name != null ? name.getValue() : null;
        XMLString stm = (XMLString)properties.get( "P_STM" );
        String sSQL = stm != null ? stm.getValue() : null;

        dbService.addSqlField( sColumnName, sSQL );
    }

    /**
     * P_NAME, P_ALIAS and P_ID are passed as strings or null; prompts stay null when the page has
     * no user choices.
     */
    private ModelElement changeTablesource( HashMap<String, XMLValue> properties, TableSource2 tableSource2,
                                            ValueObjectList<QueryParameter> userChoices ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        XMLString alias = (XMLString)properties.get( "P_ALIAS" );
        String sAlias = alias != null ? alias.getValue() : null;
        XMLString id = (XMLString)properties.get( "P_ID" );
        String sID = id != null ? id.getValue() : null;

        List<QueryParameter> prompts = null;
        if( userChoices != null )
        {
            prompts = userChoices.getItems();
        }

        // execute method
        return dbService.changeTableSource( tableSource2, sName, sAlias, sID, prompts );
    }

    /**
     * P_PWD is decrypted with RemoteVisualDb.decryptPassword before use. Afterwards every password
     * that server.convert yields is applied again to all datasources of the service's engine and
     * its subreports.
     */
    private void setPassword( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString pwd = (XMLString)properties.get( "P_PWD" );
        String sPassword = pwd != null ? RemoteVisualDb.decryptPassword( pwd.getValue() ) : null;
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        // update engine
        dbService.setPassword( sName, sPassword );
        // apply the stored passwords to the engine
        applyDatasourcePasswords( dbService.getEngine2() );
    }

    /**
     * Returns one TextValue per datasource name, and an empty list when the service returns null.
     */
    private ValueObjectList<TextValue> showSQL() throws ReportException
    {
        // handle parameter
        String[] datasourceNames = dbService.listDatasourceNames();
        // execute method
        List<TextValue> result = new ArrayList<TextValue>();
        if( datasourceNames != null )
        {
            for( String s : datasourceNames )
            {
                result.add( new TextValue( s ) );
            }
        }
        // return result
        return new ValueObjectList<TextValue>( result );
    }

    /**
     * Page data is the datasource being replaced and user choices the replacement. P_RIS and P_IST
     * default to false when absent.
     */
    private Database2 replaceDatasource( HashMap<String, XMLValue> properties, Page page ) throws ReportException
    {
        // handle parameters
        DataSource oldDs = (DataSource)page.getPageData();
        DataSource newDs = (DataSource)page.getUserChoices();
        XMLBoolean ris = (XMLBoolean)properties.get( "P_RIS" );
        boolean bIncludeRemote = ris == null ? false : ris.getValue();
        XMLBoolean ist = (XMLBoolean)properties.get( "P_IST" );
        boolean bConfirm = ist == null ? false : ist.getValue();
        // execute method
        return dbService.mergeDatasources( oldDs, newDs, bIncludeRemote, bConfirm );
    }

    /**
     * A missing P_NAME passes null to the service.
     */
    private void removeDatasource( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameters
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        // execute methode
        dbService.removeDatasource( sName );
    }

    /**
     * Returns null when the service has no SQL, so the response page then carries no user choices.
     */
    private TextValue getSQL( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sDbName = name != null ? name.getValue() : null;
        // execute method
        String sSql = dbService.getSql( sDbName );
        // return result
        if( sSql != null )
        {
            return new TextValue( sSql );
        }
        return null;
    }

    /**
     * The table source from the page data is handed to findColumn, and its result becomes the
     * response element.
     */
    private TableSource2 convertToCommand( TableSource2 tableSource2 ) throws ReportException
    {
        // execute method
        return dbService.findColumn( tableSource2 );
    }

    /**
     * Page data holds the current command table source and user choices the new one; the service's
     * RefreshResult is returned unchanged.
     */
    private RefreshResult changeCommand( TableSource2 oldSQL, TableSource2 newSQL ) throws ReportException
    {
        // execute method
        return dbService.changeCommand( oldSQL, newSQL );
    }

    /**
     * Unlike setPassword, the P_PWD value is passed on exactly as received, without decryption.
     */
    private void checkPassword( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString pwd = (XMLString)properties.get( "P_PWD" );
        String sPassword = pwd != null ? pwd.getValue() : null;
        // execute method
        dbService.checkPassword( sPassword );
    }

    /**
     * The join list is read from the page's user choices and handed to the service unchanged.
     */
    private void applyJoins( Page page ) throws ReportException
    {
        // handle parameter
        JoinList joins = (JoinList)page.getUserChoices();
        // execute method
        dbService.updateTable( joins );
    }

    /**
     * User choices hold the table source to add, and page data may hold the current selection. A
     * non-list page data or null items give an empty list, so the service never receives a null
     * selection. A ModelValidationException reaches handle, which returns the validation errors.
     */
    private TableSource2 addDBItem( Page page ) throws ReportException, ModelValidationException
    {
        // handle parameter
        TableSource2 tsSearch = (TableSource2)page.getUserChoices();
        List<TableSource2> selection = null;
        if( page.getPageData() instanceof ValueObjectList )
        {
            selection = ( (ValueObjectList<TableSource2>)page.getPageData() ).getItems();
        }
        if( selection == null )
        {
            selection = new ArrayList<TableSource2>();
        }
        return dbService.addColumn( tsSearch, selection );
    }

    /**
     * A missing P_IST counts as false, and a missing P_NAME is passed as null.
     */
    private ModelElement enableDatasource( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        XMLBoolean ist = (XMLBoolean)properties.get( "P_IST" );
        String sName = name != null ? name.getValue() : null;
        boolean bConfirm = ist == null ? false : ist.getValue();
        // execute method
        return dbService.enableDatasource( sName, bConfirm );
    }

    /**
     * Same parameters as enableDatasource: P_NAME or null, and P_IST defaulting to false.
     */
    private Database2 refreshDatasource( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        XMLBoolean ist = (XMLBoolean)properties.get( "P_IST" );
        String sName = name != null ? name.getValue() : null;
        boolean bConfirm = ist == null ? false : ist.getValue();
        return dbService.refreshDatasource( sName, bConfirm );
    }

    /**
     * The datasource named by P_NAME is opened through the service; P_IST defaults to false when
     * absent.
     */
    private Database2 addDatasource( HashMap<String, XMLValue> properties ) throws ReportException
    {
        // handle parameter
        XMLString name = (XMLString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        XMLBoolean ist = (XMLBoolean)properties.get( "P_IST" );
        boolean bConfirm = ist == null ? false : ist.getValue();
        // execute method
        return dbService.openDatasource( sName, bConfirm );
    }

    /**
     * The service receives the SQL first and the name second, the reverse of the order in which
     * they are read here.
     */
    private TextValue getSqlValidateMessage( HashMap<String, XMLValue> properties ) throws ReportException
    {
        XMLString sqlName = (XMLString)properties.get( "P_NAME" );
        String sqlNameValue = sqlName != null ? sqlName.getValue() : null;
        XMLString sql = (XMLString)properties.get( "P_STM" );
        String sqlValue = sql != null ? sql.getValue() : null;
        return new TextValue( dbService.getSqlValidateMessage( sqlValue, sqlNameValue ) );
    }

}
