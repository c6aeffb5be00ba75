package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.TextValue;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.lib.json.Json;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.formula.javafunctions.MethodProvider;
import com.inet.report.formula.javafunctions.Signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link VisualDbService} for the data sources of a report server. Each call is sent as a
 * {@link ServerCommand#VLRequest} to the server, whose {@link VisualLinkingHandler} runs it on its copy of the engine.
 * The engine of the client is sent with the first request; {@link #createEngine(boolean)} fetches the changed engine
 * back.
 */
public class RemoteVisualDb implements VisualDbService {

    /**
     * The commands of a visual linking request, sent in the property "VL_CMD".
     */
    public enum VisualDbCommand {
        checkDatasources( true ), checkPassword( false ), setPassword( false ), addDatasource( true ), addDBItem( true ),
        applyJoins( false ), changeTablesource( true ), convertToCommand( true ), getAllDatasourceVOs( true ),
        getSQL( true ), getTablesAndJoins( true ), refreshDatasource( true ), enableDatasource( true ),
        removeDatasource( false ), removeDBItem( false ), replaceDatasource( true ), changeCommand( true ),
        showSQL( true ), addSQLfield( false ), setSQLfield( false ), duplicateSQLfield( false ), getEngine( true ),
        clearEngine( false ), getFields( true ), replaceColumns( false ), refreshTableSource( true ), clean( false ),
        getExpanderClasses( true ), getMethodProvider( true ), getSqlValidateMessage( true );

        private final boolean returnsResult;

        VisualDbCommand( boolean returnsResult ) {
            this.returnsResult = returnsResult;
        }

        /**
         * @return true, if the command returns data; false, if it only changes the state of the server
         */
        public boolean returnsResult() {
            return returnsResult;
        }
    }

    private final RequestProcessor processor;

    private final ValueAccessor passwords;

    private final int subReportID;

    private Engine engine;

    private boolean engineSent;

    /**
     * Creates the service for an engine.
     *
     * @param processor the processor that sends the requests to the server
     * @param engine the engine of the report, can be null
     * @param passwords keeps the passwords of the data sources that the user entered, can be null
     * @param subReportID the id of the subreport to work on, 0 for the main report
     */
    public RemoteVisualDb( RequestProcessor processor, Engine engine, ValueAccessor passwords, int subReportID ) {
        this.processor = processor;
        this.engine = engine;
        this.passwords = passwords;
        this.subReportID = subReportID;
    }

    /**
     * Decodes a password that {@link #setPassword(String, String)} has encoded for the transport.
     *
     * @param password the encoded password
     * @return the password
     */
    public static String decryptPassword( String password ) {
        return new String( Base64.getDecoder().decode( password ), StandardCharsets.UTF_8 );
    }

    /**
     * @param password the password
     * @return the password encoded for the transport
     */
    private static String encryptPassword( String password ) {
        return Base64.getEncoder().encodeToString( password.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Sends a command to the server.
     *
     * @param command the command
     * @param pageData the first model of the request, can be null
     * @param userChoices the second model of the request, can be null
     * @param parameters the parameters of the command, name and value pairs
     * @return the response
     * @throws ReportException if the server reports an error
     */
    private Response send( VisualDbCommand command, ModelElement pageData, ModelElement userChoices, Object... parameters )
                    throws ReportException {
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        properties.put( "VL_CMD", new XMLString( command.name() ) );
        if( subReportID > 0 ) {
            properties.put( "VL_SID", new XMLInteger( subReportID ) );
        }
        for( int i = 0; i + 1 < parameters.length; i += 2 ) {
            Object value = parameters[i + 1];
            if( value instanceof Boolean ) {
                properties.put( (String)parameters[i], new XMLBoolean( ((Boolean)value).booleanValue() ) );
            } else if( value != null ) {
                properties.put( (String)parameters[i], new XMLString( value.toString() ) );
            }
        }
        if( !engineSent && engine != null ) {
            Engine mainEngine = engine.isSubEngine() ? engine.getParent() : engine;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                RDC.saveEngine( out, mainEngine );
            } catch( IOException e ) {
                throw ReportExceptionFactory.createReportExceptionWithCause( e );
            }
            properties.put( "KEY_ENGINE_DATA", new XMLByteArray( out.toByteArray() ) );
            if( mainEngine.getReportFile() != null ) {
                properties.put( "KEY_ENGINE_NAME", new XMLString( mainEngine.getReportFile().toString() ) );
            }
        }
        Page page = new Page( PageType.RemoteVL, userChoices, pageData );
        try {
            Response response = processor.process( new DefaultRequest( ServerCommand.VLRequest, page, properties ), false );
            engineSent = true;
            return response;
        } catch( ResponseException ex ) {
            Response response = ex.getResponse();
            if( response != null && response.getProperties() != null && response.getProperties().containsKey( "KEY_PR" )
                && response.getPage() != null && response.getPage().getUserChoices() instanceof ValueObjectList ) {
                throw new ModelValidationException( ((ValueObjectList<QueryParameter>)response.getPage().getUserChoices()).getItems() );
            }
            throw new ReportException( ex.getMessage(), ex.getErrorCode() );
        }
    }

    /**
     * Sends a command and returns the model of the response.
     *
     * @param command the command
     * @param pageData the first model of the request, can be null
     * @param userChoices the second model of the request, can be null
     * @param parameters the parameters of the command, name and value pairs
     * @return the model or null
     * @throws ReportException if the server reports an error
     */
    private ModelElement call( VisualDbCommand command, ModelElement pageData, ModelElement userChoices, Object... parameters )
                    throws ReportException {
        Response response = send( command, pageData, userChoices, parameters );
        return response.getPage() != null ? response.getPage().getUserChoices() : null;
    }

    /**
     * @param element a text value or null
     * @return the text or null
     */
    private static String text( ModelElement element ) {
        return element instanceof TextValue ? ((TextValue)element).getText() : null;
    }

    @Override
    public Database2 openDatasource( String tableId, boolean open ) throws ReportException {
        return (Database2)call( VisualDbCommand.addDatasource, null, null, "P_NAME", tableId, "P_IST", Boolean.valueOf( open ) );
    }

    @Override
    public void removeDatasource( String datasourceName ) throws ReportException {
        send( VisualDbCommand.removeDatasource, null, null, "P_NAME", datasourceName );
    }

    @Override
    public Database2 refreshDatasource( String datasourceName, boolean merge ) throws ReportException {
        return (Database2)call( VisualDbCommand.refreshDatasource, null, null, "P_NAME", datasourceName, "P_IST", Boolean.valueOf( merge ) );
    }

    @Override
    public Database2 mergeDatasources( DataSource base1, DataSource base2, boolean append1, boolean append2 ) throws ReportException {
        return (Database2)call( VisualDbCommand.replaceDatasource, base1, base2, "P_RIS", Boolean.valueOf( append1 ), "P_IST",
                                Boolean.valueOf( append2 ) );
    }

    @Override
    public String[] listDatasourceNames() throws ReportException {
        ModelElement result = call( VisualDbCommand.showSQL, null, null );
        if( !(result instanceof ValueObjectList) ) {
            return new String[0];
        }
        List<TextValue> items = ((ValueObjectList<TextValue>)result).getItems();
        String[] names = new String[items.size()];
        for( int i = 0; i < names.length; i++ ) {
            names[i] = items.get( i ).getText();
        }
        return names;
    }

    @Override
    public String getSql( String datasourceName ) throws ReportException {
        return text( call( VisualDbCommand.getSQL, null, null, "P_NAME", datasourceName ) );
    }

    @Override
    public TableSource2 findColumn( TableSource2 tableSource2 ) throws ReportException {
        return (TableSource2)call( VisualDbCommand.convertToCommand, tableSource2, null );
    }

    @Override
    public TableSource2 addColumn( TableSource2 column, List<TableSource2> columns ) throws ReportException, ModelValidationException {
        return (TableSource2)call( VisualDbCommand.addDBItem, new ValueObjectList<TableSource2>( columns ), column );
    }

    @Override
    public void removeColumn( TableSource2 element ) throws ReportException {
        send( VisualDbCommand.removeDBItem, null, element );
    }

    @Override
    public RefreshResult changeCommand( TableSource2 oldCommand, TableSource2 newCommand ) throws ReportException {
        return (RefreshResult)call( VisualDbCommand.changeCommand, oldCommand, newCommand );
    }

    @Override
    public RefreshResult changeTableSource( TableSource2 tableSource, String datasourceName, String alias, String databaseIdentifier,
                                         List<QueryParameter> parameters ) throws ReportException {
        ValueObjectList<QueryParameter> prompts = parameters == null ? null : new ValueObjectList<QueryParameter>( parameters );
        return (RefreshResult)call( VisualDbCommand.changeTablesource, tableSource, prompts, "P_NAME", datasourceName, "P_ALIAS", alias,
                                    "P_ID", databaseIdentifier );
    }

    @Override
    public void updateTable( JoinList data ) throws ReportException {
        send( VisualDbCommand.applyJoins, null, data );
    }

    /**
     * Fetches the engine that the server has changed and uses it from now on.
     *
     * @param create not used; the engine always comes from the server
     * @return the engine of the server, or the engine of the client if the server has none
     */
    @Override
    public Engine createEngine( boolean create ) {
        try {
            Response response = send( VisualDbCommand.getEngine, null, null );
            XMLValue data = response.getProperties() != null ? response.getProperties().get( "KEY_ENGINE_DATA" ) : null;
            if( data instanceof XMLByteArray && ((XMLByteArray)data).getBytes() != null ) {
                Engine mainEngine = engine != null && engine.isSubEngine() ? engine.getParent() : engine;
                engine = RDC.loadEngine( mainEngine != null ? mainEngine.getReportFile() : null,
                                         new ByteArrayInputStream( ((XMLByteArray)data).getBytes() ), "java", null );
            }
        } catch( ReportException e ) {
            throw new IllegalStateException( e );
        }
        return engine;
    }

    @Override
    public Engine getEngine2() {
        return engine;
    }

    @Override
    public JoinList getTable() throws ReportException {
        return (JoinList)call( VisualDbCommand.getTablesAndJoins, null, null );
    }

    @Override
    public void checkPassword( String datasourceName ) throws ReportException {
        send( VisualDbCommand.checkPassword, null, null, "P_PWD", datasourceName );
    }

    /**
     * Sets the password of a data source on the server and keeps it for this client.
     *
     * @param datasourceName the name of the data source
     * @param password the password
     * @throws ReportException if the server reports an error
     */
    @Override
    public void setPassword( String datasourceName, String password ) throws ReportException {
        send( VisualDbCommand.setPassword, null, null, "P_NAME", datasourceName, "P_PWD", password == null ? null : encryptPassword( password ) );
        if( passwords != null ) {
            passwords.store( password, datasourceName );
        }
    }

    @Override
    public List<DataSource> listDatasources() throws ReportException {
        ModelElement result = call( VisualDbCommand.getAllDatasourceVOs, null, null );
        return result instanceof ValueObjectList ? ((ValueObjectList<DataSource>)result).getItems() : new ArrayList<DataSource>();
    }

    @Override
    public void resetState() {
        try {
            send( VisualDbCommand.clean, null, null );
        } catch( ReportException e ) {
            throw new IllegalStateException( e );
        }
    }

    @Override
    public boolean isReady() {
        return processor != null;
    }

    /**
     * Adds an SQL field to the engine of the server.
     *
     * @return null; the field is in the engine of the server, see {@link #createEngine(boolean)}
     */
    @Override
    public SQLField addSqlField( String fieldName, String statement ) throws ReportException {
        send( VisualDbCommand.addSQLfield, null, null, "P_NAME", fieldName, "P_STM", statement );
        return null;
    }

    /**
     * Sets the statement of an SQL field in the engine of the server.
     *
     * @return the given field
     */
    @Override
    public SQLField setSqlField( SQLField field, String statement ) throws ReportException {
        send( VisualDbCommand.setSQLfield, null, null, "P_NAME", field.getName(), "P_STM", statement );
        return field;
    }

    /**
     * Copies an SQL field in the engine of the server.
     *
     * @return null; the copy is in the engine of the server, see {@link #createEngine(boolean)}
     */
    @Override
    public SQLField duplicateSqlField( SQLField field, String name ) throws ReportException {
        send( VisualDbCommand.duplicateSQLfield, null, null, "P_ID", field.getName(), "P_NAME", name );
        return null;
    }

    @Override
    public Database2 enableDatasource( String datasourceName, boolean resolveFields ) throws ReportException {
        return (Database2)call( VisualDbCommand.enableDatasource, null, null, "P_NAME", datasourceName, "P_IST", Boolean.valueOf( resolveFields ) );
    }

    @Override
    public RefreshResult refreshTableSource( TableSource2 tableSource ) throws ReportException {
        return (RefreshResult)call( VisualDbCommand.refreshTableSource, tableSource, null );
    }

    @Override
    public void replaceColumns( List<ReportField[]> fieldGroups ) throws ReportException {
        List<ValueObjectList<ReportField>> groups = new ArrayList<ValueObjectList<ReportField>>();
        for( ReportField[] group : fieldGroups ) {
            List<ReportField> fields = new ArrayList<ReportField>();
            for( ReportField field : group ) {
                fields.add( field );
            }
            groups.add( new ValueObjectList<ReportField>( fields ) );
        }
        send( VisualDbCommand.replaceColumns, new ValueObjectList<ValueObjectList<ReportField>>( groups ), null );
    }

    @Override
    public List<String> checkNames( List<NamedFlag> names ) throws ReportException {
        List<TextValue> nameList = new ArrayList<TextValue>();
        List<TextValue> flagList = new ArrayList<TextValue>();
        for( NamedFlag name : names ) {
            nameList.add( new TextValue( name.getName() ) );
            flagList.add( new TextValue( String.valueOf( name.isFlag() ) ) );
        }
        ModelElement result = call( VisualDbCommand.checkDatasources, new ValueObjectList<TextValue>( nameList ),
                                    new ValueObjectList<TextValue>( flagList ) );
        List<String> duplicates = new ArrayList<String>();
        if( result instanceof ValueObjectList ) {
            for( TextValue value : ((ValueObjectList<TextValue>)result).getItems() ) {
                duplicates.add( value.getText() );
            }
        }
        return duplicates;
    }

    @Override
    public TableSource2 resolveColumn( TableSource2 tableSource ) throws ReportException, ModelValidationException, IllegalArgumentException {
        return (TableSource2)call( VisualDbCommand.getFields, tableSource, null );
    }

    @Override
    public String getExpanderClasses() throws ReportException {
        return text( call( VisualDbCommand.getExpanderClasses, null, null ) );
    }

    /**
     * @return true, the data sources are those of the server
     */
    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public String getRootName() {
        return processor != null ? processor.getName() : null;
    }

    /**
     * Returns the Java methods that the formulas of the server can call.
     *
     * @return the methods of the server
     * @throws ReportException if the server reports an error
     */
    @Override
    public MethodProvider getFunctionProvider() throws ReportException {
        ModelElement result = call( VisualDbCommand.getMethodProvider, null, null );
        final Map<String, List<Signature>> methods = new LinkedHashMap<String, List<Signature>>();
        if( result instanceof ValueObjectList ) {
            List<TextValue> items = ((ValueObjectList<TextValue>)result).getItems();
            Json json = new Json();
            // the first item holds the expander classes, all others a signature each
            for( int i = 1; i < items.size(); i++ ) {
                RemoteSignature signature = new RemoteSignature( json.fromJson( items.get( i ).getText(), SignatureData.class ) );
                List<Signature> list = methods.get( signature.getName() );
                if( list == null ) {
                    list = new ArrayList<Signature>();
                    methods.put( signature.getName(), list );
                }
                list.add( signature );
            }
        }
        return new MethodProvider() {
            @Override
            public Map<String, List<Signature>> getMethodNames() {
                return methods;
            }
        };
    }

    @Override
    public String getSqlValidateMessage( String name, String datasourceName ) throws ReportException {
        return text( call( VisualDbCommand.getSqlValidateMessage, null, null, "P_NAME", datasourceName, "P_STM", name ) );
    }

    /**
     * The JSON form of a method signature as the server writes it.
     */
    private static class SignatureData {

        private String name;

        private String returnType;

        private String[] parameterTypes;

        private boolean deprecated;
    }

    /**
     * A method signature of the server, known by the names of its types.
     */
    private static class RemoteSignature extends Signature {

        private final SignatureData data;

        /**
         * @param data the JSON form of the signature
         */
        RemoteSignature( SignatureData data ) {
            super( null );
            this.data = data;
        }

        @Override
        public String getName() {
            return data.name;
        }

        @Override
        public String[] getParameterTypes() {
            return data.parameterTypes;
        }

        @Override
        public Class<?>[] getParameterClasses() {
            if( data.parameterTypes == null ) {
                return null;
            }
            Class<?>[] classes = new Class<?>[data.parameterTypes.length];
            for( int i = 0; i < classes.length; i++ ) {
                classes[i] = toClass( data.parameterTypes[i] );
            }
            return classes;
        }

        @Override
        public Class<?> getReturnClass() {
            return toClass( data.returnType );
        }

        @Override
        public boolean isDeprecated() {
            return data.deprecated;
        }

        /**
         * @param name the name of a class
         * @return the class, or Object if it is not known here
         */
        private static Class<?> toClass( String name ) {
            try {
                return Class.forName( name );
            } catch( ClassNotFoundException | RuntimeException e ) {
                return Object.class;
            }
        }
    }
}
