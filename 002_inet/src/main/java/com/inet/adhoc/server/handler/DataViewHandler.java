package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ReportLoader;
import com.inet.adhoc.server.model.LocalizedText;
import com.inet.report.BaseUtils;
import com.inet.report.CascadingSource;
import com.inet.report.CascadingValueProvider;
import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.DynamicValueProvider;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldValueProvider;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Join;
import com.inet.report.PromptField;
import com.inet.report.QueryValueProvider;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.SummaryInfo;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.translation.Translations;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.annotation.SuppressFBWarnings;

/**
 * This page handler creates the 'DataView' page on an AdHoc designer and applies
 * a selected DataView to the engine.
 */
public class DataViewHandler implements LabelFormatHandler {

    /**
     * If the layout is already ready for running then this page doesn't need a
     * DataView selection.
     */
    @Override
    public Page createLabelPage( Engine engine, ReportState state ) {
        // A layout that is already ready to run has its data settled, so no DataView page is
        // offered and the caller gets null.
        if( state.isReadyReport() ) {
            return null;
        }
        return new Page( PageType.DataView );
    }

    /**
     * Imports a DataView to an engine.
     *
     * @param engine the curent Engine
     * @param element the dataView
     * @param state the current state of the report
     * @return the given engine with the loaded DataView applied
     */
    @Override
    public Engine applyLabelProperties( Engine engine, ModelElement element, ReportState state, RenderContext ctx )
        throws ReportException {
        if( element instanceof DataView ) {
            DataView dv = (DataView)element;
            if( dv.getUrl() == null ) {
                // Without a URL the DataView carries no layout; the report is built from the
                // column names, types and rows held by the render context instead.
                return setUserData( engine, ctx.getColumnNames(), ctx.getIndexes(), ctx.getValues() );
            } else {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "[AdHoc] set data view properties" );
                }

                // The data view's own layout is loaded as a separate engine; everything below
                // copies parts of it into the target engine, which is the one returned.
                Engine sourceEngine = loadEngine( dv, engine.getLocale() );

                // apply all required data sources to the layout
                for( int i = 0; i < sourceEngine.getDatabaseTables().getDatasourceCount(); i++ ) {
                    Datasource ds = sourceEngine.getDatabaseTables().getDatasource( i );
                    String dsName = ds.getDataSourceConfigurationName();
                    // A fresh datasource is created per source datasource, so applying the same
                    // data view twice adds duplicate datasources.
                    Datasource currentDs = engine.getDatabaseTables().createDatasource( null );
                    currentDs.setDataSourceConfigurationName( dsName );
                    // Only the server-side DataView model takes a password from the context
                    // format, looked up by the configuration name; a null result leaves the
                    // password unset.
                    if( dv instanceof com.inet.adhoc.server.model.DataView ) {
                        ValueAccessor format = ctx.getFormat();
                        if( format != null ) {
                            String dbpassword = format.convert( ds.getDataSourceConfigurationName() );
                            if( dbpassword != null ) {
                                currentDs.setPassword( dbpassword );
                            }
                        }
                    }
                    // Table sources must exist before joins are copied, because joins refer to
                    // table aliases.
                    copyTableSources( ds, currentDs, dv );
                }

                // copy all joins between the table sources.
                copyJoins( sourceEngine.getDatabaseTables(), engine.getDatabaseTables() );

                // Formula fields come before SQL and prompt fields; any field they reference is
                // pulled in recursively by applyField, so the later passes mostly find fields
                // already present.
                applyFormulaFields( sourceEngine.getFields(), engine, dv );
                applySqlFields( sourceEngine.getFields(), engine, dv );
                applyPromptFields( sourceEngine.getFields(), engine );

                // availability of an element indicates that the layout contains a field with this name
                // and a field element which is printable for this field
                ctx.setElements( getFieldElements( sourceEngine, dv ) );

                // apply the record selection formula
                if( sourceEngine.getSFField() != null && !sourceEngine.getSFField().isEmpty() ) {
                    // The record selection formula is applied through applyField so the fields it
                    // references are copied too.
                    ctx.setName( sourceEngine.getSF() );
                    applyField( sourceEngine.getSFField(), engine );
                }

                Fields fields = sourceEngine.getFields();
                // User functions are added without a check for existing names, so repeated
                // application adds them again.
                if( fields.getFunctionsCount() > 0 ) {
                    for( int i = 0; i < fields.getFunctionsCount(); i++ ) {
                        UserFunction func = fields.getFunction( i );
                        engine.getFields().addFunction( func.getName(), func.getFormula(), func.getSyntax() );
                    }
                }

                // Distinct is only switched on, never off: a target that is already distinct stays
                // so.
                if( sourceEngine.getReportProperties().isDistinct() ) {
                    engine.getReportProperties().setDistinct( true );
                }
            }

        }
        return engine;
    }

    /**
     * Applies the given field to the engine and, if the field did not exist there before,
     * also its referenced sub fields.
     * 
     * @param field the field of the data view to apply
     * @param engine the Engine to which the field is to be applied
     * @throws ReportException unexpected problem
     */
    private void applyField( Field field, Engine engine ) throws ReportException {
        // Records whether the field existed in the target before this call; only a newly added
        // field has its referenced fields copied.
        boolean isConfigured = false;
        Fields engineFields = engine.getFields();
        switch( field.getType() ) {
            case 13: // formula field
                FormulaField dataViewFF = (FormulaField)field;
                // only process the main formula fields (formula type 0)
                if( dataViewFF.getFormulaType() == 0 ) {
                    isConfigured = engineFields.getFormulaField( field.getName() ) != null;
                    applyFormulaField( dataViewFF, engine );
                }
                break;
            case 16: // prompt field
                isConfigured = engineFields.getPromptField( field.getName() ) != null;
                applyPromptField( (PromptField)field, engine );
                break;
            case 17: // SQL expression field
                isConfigured = engineFields.getSQLExpressionField( field.getName() ) != null;
                applySqlField( (SQLField)field, engine );
                break;
            default:
                // Any other field type, such as database fields, is not copied and its references
                // are not followed.
                return;
        }
        // do not renew subfield-configurations as long as the field itself already existed before
        if( isConfigured ) {
            // Stopping here also ends recursion on cyclic references once a field has been added,
            // since the second visit finds it configured.
            return;
        }
        // apply the referenced subfields
        if( field instanceof ReferenceHolder ) {
            ReferencedObject[] subfields = ((ReferenceHolder)field).getReferencedObjects();
            if( subfields != null && subfields.length > 0 ) {
                for( ReferencedObject subfield : subfields ) {
                    if( subfield instanceof Field ) {
                        applyField( (Field)subfield, engine );
                    }
                }
            }
        }
    }

    /**
     * Appends the prompt fields of the data view to the already configured report fields
     * 
     * @param dataViewFields the set of field settings to be applied to the specified report
     * @param engine the report to which the given field settings are to be applied
     * @throws ReportException unexpected problem
     */
    private void applyPromptFields( Fields dataViewFields, Engine engine ) throws ReportException {
        for( int i = 0; i < dataViewFields.getPromptFieldsCount(); i++ ) {
            applyField( dataViewFields.getPromptField( i ), engine );
        }
    }

    /**
     * Creates or updates the prompt field of the same name in the target, then copies every
     * setting, so an existing prompt is overwritten by the data view's values.
     */
    private void applyPromptField( PromptField promptField, Engine engine ) throws ReportException {
        Fields reportFields = engine.getFields();
        PromptField currentPromptField = reportFields.getPromptField( promptField.getName() );
        if( currentPromptField == null ) {
            currentPromptField =
                reportFields.addPromptField( promptField.getName(), promptField.getPromptText(), promptField.getValueType() );
        } else {
            currentPromptField.setPromptText( promptField.getPromptText() );
            currentPromptField.setValueType( promptField.getValueType() );
        }
        currentPromptField.setAllowMultipleValues( promptField.getAllowMultipleValues() );
        currentPromptField.setDescriptionOnly( promptField.isDescriptionOnly() );
        currentPromptField.setEditable( promptField.isEditable() );
        currentPromptField.setField( promptField.getField() );
        currentPromptField.setGroup( promptField.getGroup() );
        currentPromptField.setDiscreteOrRangeType( promptField.getDiscreteOrRangeType() );
        currentPromptField.setUseRange( promptField.getUseRange() );
        promptField.copySPParametersTo( currentPromptField );
        // Range limits are only copied when ranges are in use; otherwise the target keeps whatever
        // limits it had.
        if( promptField.getUseRange() ) {
            currentPromptField.setMinMaxRangeValues( promptField.getMinRangeValue(), promptField.getMaxRangeValue() );
        }
        currentPromptField.setPasswordField( promptField.isPasswordField() );
        DynamicValueProvider defProvider = promptField.getDefaultValueProvider();
        if( defProvider != null ) {
            if( defProvider instanceof QueryValueProvider ) {
                // A query provider is rebuilt against the target datasource with the same
                // configuration name; the source engine's datasource object is never shared.
                String currentDatasourceAlias = ((QueryValueProvider)defProvider).getDatasource().getDataSourceConfigurationName();
                Datasource currentDatasource = engine.getDatabaseTables().getDatasource( currentDatasourceAlias );
                String query = ((QueryValueProvider)defProvider).getQuery();
                currentPromptField.setDefaultValueProvider( new QueryValueProvider( query, currentDatasource ) );
            } else if( defProvider instanceof FieldValueProvider ) {
                // Field-based providers are rebound to the target's database fields by name;
                // descriptions are optional and stay null when absent.
                DatabaseField currentValuesField =
                    engine.getFields().getDatabaseField( ((FieldValueProvider)defProvider).getValues().getName() );
                DatabaseField currentDescriptionsField = (((FieldValueProvider)defProvider).getDescriptions() == null) ? null
                    : engine.getFields().getDatabaseField( ((FieldValueProvider)defProvider).getDescriptions().getName() );
                int sortType = ((FieldValueProvider)defProvider).getSortType();
                if( defProvider instanceof CascadingValueProvider ) {
                    PromptField currentParent = ((CascadingValueProvider)defProvider).getParent();
                    // The parent prompt must already exist in the target with a CascadingSource
                    // provider, otherwise this cast or the dereference fails; it is normally
                    // applied first as a referenced field.
                    PromptField currentPrompt = engine.getFields().getPromptField( currentParent.getName() );
                    CascadingSource source = (CascadingSource)(currentPrompt.getDefaultValueProvider());
                    currentPromptField.setDefaultValueProvider(
                        new CascadingValueProvider( currentPrompt, source, currentValuesField, currentDescriptionsField, sortType ) );
                } else {
                    currentPromptField
                        .setDefaultValueProvider( new FieldValueProvider( currentValuesField, currentDescriptionsField, sortType ) );
                }
            } else {
                // Other provider types are shared as they are with the source engine.
                currentPromptField.setDefaultValueProvider( defProvider );
            }
        } else {
            // Without a provider the static default values and their descriptions are copied
            // instead.
            currentPromptField.setDefaultValues( promptField.getDefaultValues() );
            currentPromptField.setPromptValueDescriptions( promptField.getPromptValueDescriptions() );
        }
    }

    /**
     * Loads all fields, that are represented by an element in the layout
     *
     * @param engine the dataView or the user data
     * @param dataView the DataView model.
     * @return all fields with a visible element in the layout
     */
    private HashMap<String, Element> getFieldElements( Engine engine, DataView dataView ) {
        // Keys are field reference names; when two elements show the same field, the last one
        // found wins.
        HashMap<String, Element> result = new HashMap<>();
        try {
            // Only the details area "D" is searched, so fields shown only in headers or footers
            // are not included.
            List<Element> elements = ReportModelConverter.findElementsInArea( engine.getArea( "D" ), FieldElement.class );
            for( Element element : elements ) {
                if( element instanceof FieldElement && ((FieldElement)element).getField() != null ) {
                    result.put( ((FieldElement)element).getField().getRefName(), element );
                }
            }
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
            // On failure null is returned instead of an empty map, so callers must handle null.
            return null;
        }
        return result;
    }

    /**
     * @param source the dataView's datasource
     * @param target the report's datasource
     * @param dataView the DataView model.
     * @throws ReportException if the model is not valid.
     */
    private void copyTableSources( Datasource source, Datasource target, DataView dataView ) throws ReportException {
        for( int i = 0; i < source.getTableSourceCount(); i++ ) {
            TableSource ts = source.getTableSource( i );
            TableSource newTS = target.createTableSource( ts.getDatabaseIdentifier(), ts.getAlias() );
            for( int col = 0; col < ts.getColumnCount(); col++ ) {
                DatabaseField field = ts.getDatabaseField( col );
                // Columns are recreated by short name, then looked up again to set the label from
                // the model alias.
                newTS.addColumn( field.getShortName(), field.getValueType(), field.getColumnLabel() );
                DatabaseField newField = newTS.getDatabaseField( field.getShortName() );
                ReportField modelField = dataView.getField( field.getName() );
                if( modelField != null ) {
                    // A model alias overrides the column label; fields not in the model keep the
                    // source label.
                    newField.setColumnLabel( modelField.getAlias() );
                }
            }
            // A table source with its own SQL keeps the SQL and the prompt quoting setting; plain
            // tables need neither.
            if( ts.getSql() != null ) {
                newTS.setSql( ts.getSql() );
                newTS.setQuoteStringPrompts( ts.getQuoteStringPrompts() );
            }
        }
    }

    /**
     * Create the joins between the table sources.
     *
     * @param source the joins source
     * @param target the joins goal
     */
    private void copyJoins( DatabaseTables source, DatabaseTables target ) {
        Vector<Join> sourceJoins = source.getJoinsEntries();

        try {
            for( Join join : sourceJoins ) {
                // The first condition is passed when the join is created, so every join is assumed
                // to have at least one condition; the rest are added from index 1.
                Join newJoin = target.addJoin( join.getSourceAlias(),
                    join.getConditionSourceColumn( 0 ),
                    join.getTargetAlias(),
                    join.getConditionTargetColumn( 0 ),
                    join.getJoinType(),
                    join.getConditionLinkType( 0 ) );
                for( int i = 1; i < join.getConditionCount(); i++ ) {
                    newJoin.addCondition( join.getConditionSourceColumn( i ),
                        join.getConditionTargetColumn( i ),
                        join.getConditionLinkType( i ) );
                }
            }
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
        }
    }

    /**
     * @param fields the Fields that contains all FormularFields.
     * @param engine the Engine to which the area settings are to be applied.
     * @param dataView the DataView model.
     * @throws ReportException unexpected problem.
     */
    private void applyFormulaFields( Fields fields, Engine engine, DataView dataView ) throws ReportException {
        for( ReportField f : dataView.getFields() ) {
            if( f.isFormulaField() ) {
                FormulaField formulaField = fields.getFormulaField( f.getName() );
                if( formulaField == null ) {
                    // A model formula field missing from the data view layout is a hard error, not
                    // a warning.
                    throw new IllegalStateException(
                        "The formula field '" + f.getName() + "' is not defined in the dataview '" + dataView.getName() + "'" );
                }
                applyField( formulaField, engine );
                // a value type of -1 marks a formula with an error
                if( formulaField.getValueType() == -1 && BaseUtils.isWarning() ) {
                    BaseUtils.warning( "AdHoc: Formula field '" + f.getName() + "' of DataView '" + dataView.getName()
                        + "' seems to have an error and should be reviewed." );
                }
            }
        }
    }

    /**
     * @param field the FormulaField that used for this dataView
     * @param engine the Engine to which the area settings are to be applied.
     * @throws ReportException unexpected problem.
     */
    private void applyFormulaField( FormulaField field, Engine engine ) throws ReportException {
        Fields fields = engine.getFields();
        FormulaField currentField = fields.getFormulaField( field.getName() );
        if( currentField == null ) {
            // Formula type 0 adds a main formula, matching the type applyField accepts.
            currentField = fields.addFormulaField( field.getName(), field.getFormula(), 0 );
        } else {
            currentField.setFormula( field.getFormula() );
        }
        currentField.setSyntax( field.getSyntax() );
        currentField.setNullBehavior( field.getNullBehavior() );
        currentField.setSyntax( field.getSyntax() );
        currentField.setValueType( field.getValueType() );
    }

    /**
     * @param fields the Fields that contains all SQLFields.
     * @param engine the Engine to which the area settings are to be applied.
     * @param dataView the DataView model.
     * @throws ReportException unexpected problem.
     */
    private void applySqlFields( Fields fields, Engine engine, DataView dataView ) throws ReportException {
        for( ReportField f : dataView.getFields() ) {
            if( f.isSQLField() ) {
                applyField( fields.getSQLExpressionField( f.getName() ), engine );
            }
        }
    }

    /**
     * @param sqlField the SqlField that used for this dataView
     * @param engine the Engine to which the area settings are to be applied.
     * @throws ReportException unexpected problem.
     */
    private void applySqlField( SQLField sqlField, Engine engine ) throws ReportException {
        // The SQL field is bound to the target datasource with the same configuration name; null
        // if none was created.
        Datasource currentDatasource = findDatasource( engine, sqlField.getDatasource().getDataSourceConfigurationName() );
        Fields fields = engine.getFields();
        SQLField currentSQLField = fields.getSQLExpressionField( sqlField.getName() );
        if( currentSQLField == null ) {
            // An existing SQL field keeps its expression and datasource; only its value type is
            // refreshed.
            currentSQLField = fields.addSQLField( sqlField.getName(), sqlField.getValueType(), sqlField.getSQLExpression(),
                currentDatasource );
        }
        currentSQLField.setValueType( sqlField.getValueType() );
    }

    /**
     * Returns the datasource of the engine with the given configuration name.
     *
     * @param engine the engine.
     * @param datasourceName the name of the datasource.
     * @return the corresponding datasource or null if none is found.
     */
    private Datasource findDatasource( Engine engine, String datasourceName ) {
        try {
            for( int i = 0; i < engine.getDatabaseTables().getDatasourceCount(); i++ ) {
                Datasource ds = engine.getDatabaseTables().getDatasource( i );
                // Names are compared exactly; a datasource with a null configuration name throws
                // here.
                if( ds.getDataSourceConfigurationName().equals( datasourceName ) ) {
                    return ds;
                }
            }
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
        }
        return null;
    }

    /**
     * Removes the table sources and the layout data sources from the given engine.
     *
     * @param engine the engine to clean up
     * @throws ReportException unexpected problem
     */
    public void applyToEngine( Engine engine ) throws ReportException {
        TableSourceHandler tableSourceHandler = new TableSourceHandler();
        // Table sources are removed before the layout datasources that hold them.
        tableSourceHandler.removeTableSources( engine );
        DatasourceHandler datasourceHandler = new DatasourceHandler();
        datasourceHandler.removeLayoutDatasources( engine );
    }

    /**
     * Returns a list of all fields that have an element in the details area of
     * the selected dataView.
     *
     * @param dataView a DataView model.
     * @param locale a locale to translate system fields
     * @return a list of fields.
     * @throws ReportException if the data view can't be loaded
     */
    public List<ReportField> getDataViewFields( DataView dataView, Locale locale ) throws ReportException {
        Engine sourceEngine = null;
        try {
            sourceEngine = loadEngine( dataView, locale );
        } catch( ReportException e ) {
            // A data view whose layout cannot be loaded is disabled in the server model before the
            // error is passed on.
            if( dataView instanceof com.inet.adhoc.server.model.DataView ) {
                ((com.inet.adhoc.server.model.DataView)dataView).setEnabled( false );
            }
            throw e;
        }

        List<ReportField> fields = new ArrayList<>();

        List<Element> elements = ReportModelConverter.findElementsInArea( sourceEngine.getArea( "D" ), FieldElement.class );
        for( Element element : elements ) {
            if( element instanceof FieldElement && ((FieldElement)element).getField() != null ) {
                Field field = ((FieldElement)element).getField();
                ReportField f = ReportModelConverter.toFieldModel( field );
                fields.add( f );
                // database field
                if( field.getType() == 14 ) {
                    f.setAlias( ReportModelConverter.getNonBlankLabel( (DatabaseField)field ) );
                }
            }
        }
        // Pictures bound to database fields are listed as fields too, after all text field
        // elements.
        elements = ReportModelConverter.findElementsInArea( sourceEngine.getArea( "D" ), DatabasePicture.class );
        for( Element element : elements ) {
            if( element instanceof DatabasePicture && element.getField() != null ) {
                fields.add( ReportModelConverter.toFieldModel( element.getField() ) );
            }
        }
        if( dataView instanceof com.inet.adhoc.server.model.DataView ) {
            com.inet.adhoc.server.model.DataView svrdv = (com.inet.adhoc.server.model.DataView)dataView;
            Translations translations = sourceEngine.getTranslations();
            SummaryInfo info = sourceEngine.getSummaryInfo();
            svrdv.setNameTranslation( new LocalizedText( info.getReportTitle(), translations, LocalizedText.REPORT_PATTERN ) );
            svrdv.setDescriptionTranslation( new LocalizedText( info.getComments(), translations ) );

            DatabaseTables databaseTables = sourceEngine.getDatabaseTables();
            if( databaseTables.getDatasourceCount() > 0 ) {
                for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
                    final Datasource datasource = databaseTables.getDatasource( i );
                    DataSourceConfiguration configuration = datasource.getDataSourceConfiguration();
                    // A datasource that needs a password and has none stored is recorded as a
                    // requirement, so the client can ask for it.
                    if( configuration != null && configuration.isNeedPassword() && (datasource.getPassword() == null || datasource.getPassword().length() == 0) ) {
                        svrdv.addRequirement( datasource.getDataSourceConfigurationName() );
                    }
                }
            }

        }

        return fields;
    }

    /**
     * Loads the engine of a data view from its URL.
     *
     * @param dataView the data view.
     * @param language the locale, currently unused
     * @return the regular engine.
     * @throws ReportException if there is a problem with the engine.
     */
    @SuppressFBWarnings(value="URLCONNECTION_SSRF_FD", justification="Only admin set the directory")
    private Engine loadEngine( DataView dataView, Locale language ) throws ReportException {
        URL dataViewURL = dataView.getUrl();
        try {
            // The locale is not passed on; the layout loads the same for every language.
            return ReportLoader.loadEngine( dataViewURL, null, null );
        } catch( IOException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorIOReadingDataview, new Object[] { dataViewURL } );
        }
    }

    /**
     * Initializes the new Engine, that use only the user selected columns And
     * the given data.
     *
     * @param engine the Engine to which the area settings are to be applied.
     * @param columns an array with all valid selected columns.
     * @param fieldTypes an array of all valid field types.
     * @param data the selected data.
     * @return an initialized Engine.
     * @throws ReportException unexpected problem.
     * @throws IllegalArgumentException when input parameters are invalid.
     */
    private Engine setUserData( Engine engine, String[] columns, int[] fieldTypes, Object[][] data ) throws ReportException, IllegalArgumentException {
        if( columns == null ) {
            throw new IllegalArgumentException( "Parameter 'columns' is null." );
        }
        if( fieldTypes == null ) {
            throw new IllegalArgumentException( "Parameter 'fieldTypes' is null." );
        }
        if( data == null ) {
            throw new IllegalArgumentException( "Parameter 'data' is null." );
        }
        if( columns.length != fieldTypes.length ) {
            throw new IllegalArgumentException( "The count of column names is not equal to the count of column value types" );
        }
        // Row width is only checked against the first row; an empty data array is allowed.
        if( data.length > 0 && columns.length != data[0].length ) {
            throw new IllegalArgumentException( "The count of column names is not equal to the count of data columns" );
        }
        // add a temporary datasource with a table source for the user data
        DataSourceConfiguration datasourceConfig = DataSourceConfigurationManager.createDataSourceConfiguration( "userDataTempConfig", 4 ); //$NON-NLS-1$
        TableSource table =
            engine.getDatabaseTables().createDatasource( datasourceConfig.getConfigurationName() ).createTableSource( "csv" ); //$NON-NLS-1$
        // add all columns to the table source
        for( int i = 0; i < columns.length; i++ ) {
            // Column names and types are paired by index, which the length check above ensures.
            table.addColumn( columns[i], fieldTypes[i] );
        }

        DataSourceConfigurationManager.removeDatasourceConfiguration( "userDataTempConfig", 4 ); //$NON-NLS-1$
        engine.setData( columns, data );
        return engine;
    }

}
