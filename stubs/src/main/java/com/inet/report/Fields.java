/*
 * Stand-in for the report engine's fields of a report: keeps the formula, prompt, SQL expression, summary, sort and
 * special fields and the user functions in lists; the database fields are the columns of the table sources and
 * the group name fields those of the groups. Tells the registered listeners what changes.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.inet.report.formula.userfunctions.UserFunction;

/**
 * The fields of a report.
 */
public class Fields implements Serializable
{
    private static final String[] SPECIAL_NAMES = { "PrintDate", "PrintTime", "ModificationDate", "ModificationTime", "DataDate",
        "DataTime", "RecordNumber", "PageNumber", "GroupNumber", "TotalPageCount", "ReportTitle", "ReportComments",
        "RecordSelection", "GroupSelection", "FileName", "FileAuthor", "FileCreationDate", "PageNofM", "RecordCount",
        "HorizontalPageNumber", "CurrentUserName", "CurrentUserLocale", "CurrentUserTimeZone", "PrintTimeZone",
        "DataTimeZone", "ContentLocale", "SelectionLocale" };

    private static final int[] SPECIAL_TYPES = { 9, 10, 9, 10, 9, 10, 6, 6, 6, 6, 11, 11, 11, 11, 11, 11, 9, 11, 6, 6, 11, 11, 11,
        11, 11, 11, 11 };

    private final Engine engine;

    private final List<SpecialField> specialFields = new ArrayList<>();

    private final List<FormulaField> formulaFields = new ArrayList<>();

    private final List<PromptField> promptFields = new ArrayList<>();

    private final List<SQLField> sqlFields = new ArrayList<>();

    private final List<SummaryField> summaryFields = new ArrayList<>();

    private final List<SortField> sortFields = new ArrayList<>();

    private final List<UserFunction> functions = new ArrayList<>();

    private transient List<RDC.FieldsRefreshListener> listeners;

    /**
     * Creates the fields of a report with its special fields.
     * @param engine the engine of the report
     */
    Fields( Engine engine )
    {
        this.engine = engine;
        for( int i = 0; i < SPECIAL_NAMES.length; i++ )
        {
            SpecialField field = new SpecialField( i, SPECIAL_NAMES[i], SPECIAL_TYPES[i] );
            field.engine = engine;
            specialFields.add( field );
        }
    }

    /**
     * Adds a field to the list of its kind and tells the listeners.
     * @param field the field
     */
    void add( Field field )
    {
        field.engine = engine;
        switch( field.getType() )
        {
            case 11:
                summaryFields.add( (SummaryField)field );
                break;
            case 13:
                if( ( (FormulaField)field ).getFormulaType() == 0 )
                {
                    formulaFields.add( (FormulaField)field );
                }
                break;
            case 15:
                sortFields.add( (SortField)field );
                break;
            case 16:
                promptFields.add( (PromptField)field );
                break;
            case 17:
                sqlFields.add( (SQLField)field );
                break;
            default:
                break;
        }
        fire( 0, field );
    }

    /**
     * Returns the list that holds a field.
     * @param field the field
     * @return the list or null
     */
    private List<? extends Field> listOf( Field field )
    {
        switch( field.getType() )
        {
            case 10:
                return specialFields;
            case 11:
                return summaryFields;
            case 12:
                return getGroupNameFields();
            case 13:
                return formulaFields;
            case 14:
                return getDatabaseFields();
            case 15:
                return sortFields;
            case 16:
                return promptFields;
            case 17:
                return sqlFields;
            default:
                return null;
        }
    }

    /**
     * Returns the position of a field in the list of its kind.
     * @param field the field
     * @return the index or -1
     */
    int indexOf( Field field )
    {
        List<? extends Field> list = listOf( field );
        return list == null ? -1 : list.indexOf( field );
    }

    /**
     * Finds a field by the name with which formulas refer to it.
     * @param refName the reference name without braces
     * @return the field or null
     */
    Field findByRefName( String refName )
    {
        List<Field> all = new ArrayList<>( getDatabaseFields() );
        all.addAll( formulaFields );
        all.addAll( promptFields );
        all.addAll( sqlFields );
        all.addAll( summaryFields );
        all.addAll( specialFields );
        all.addAll( getGroupNameFields() );
        for( Field field : all )
        {
            if( refName.equalsIgnoreCase( field.getRefName() ) )
            {
                return field;
            }
        }
        return null;
    }

    /**
     * Replaces the references to a renamed field in the formulas that refer to it.
     * @param field the renamed field
     * @param oldRef the old reference name
     */
    void renameReferences( Field field, String oldRef )
    {
        for( ReferenceHolder holder : field.getReferenceHolders() )
        {
            if( holder instanceof FormulaField )
            {
                FormulaField formula = (FormulaField)holder;
                formula.setFormula( formula.getFormula().replace( "{" + oldRef + "}", "{" + field.getRefName() + "}" ) );
            }
        }
        fire( 2, field );
    }

    /**
     * Tells the listeners of a change.
     * @param cause 0 added, 1 removed, 2 changed, 3 all fields changed
     * @param field the field or null
     */
    void fire( int cause, Field field )
    {
        RDC.FieldsRefreshEvent event = new RDC.FieldsRefreshEvent( engine, cause, field );
        for( RDC.FieldsRefreshListener listener : listeners == null ? new ArrayList<RDC.FieldsRefreshListener>() : new ArrayList<>( listeners ) )
        {
            listener.refresh( event );
        }
    }

    /**
     * Registers a listener that is told when fields are added, removed or changed.
     * @param listener the listener
     */
    public void addListener( RDC.FieldsRefreshListener listener )
    {
        if( listeners == null )
        {
            listeners = new ArrayList<>();
        }
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removeListener( RDC.FieldsRefreshListener listener )
    {
        if( listeners != null )
        {
            listeners.remove( listener );
        }
    }

    /**
     * Whether a field of a kind has a name.
     * @param fieldType the kind of field
     * @param name the name
     * @return true if the name is taken
     */
    public boolean checkIfNameExists( int fieldType, String name )
    {
        List<? extends Field> list;
        switch( fieldType )
        {
            case 11:
                list = summaryFields;
                break;
            case 13:
                list = formulaFields;
                break;
            case 16:
                list = promptFields;
                break;
            case 17:
                list = sqlFields;
                break;
            default:
                return false;
        }
        for( Field field : list )
        {
            if( field.getName().equalsIgnoreCase( name ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a field from the report.
     * @param field the field
     */
    public void removeField( Field field )
    {
        List<? extends Field> list = listOf( field );
        if( list != null && list.remove( field ) )
        {
            fire( 1, field );
        }
    }

    // ---- database fields

    private List<DatabaseField> getDatabaseFields()
    {
        List<DatabaseField> result = new ArrayList<>();
        DatabaseTables tables = engine.databaseTables;
        for( int i = 0; i < tables.getDatasourceCount(); i++ )
        {
            Datasource ds = tables.getDatasource( i );
            for( int j = 0; j < ds.getTableSourceCount(); j++ )
            {
                for( DatabaseField field : ds.getTableSource( j ).getDatabaseFields() )
                {
                    result.add( field );
                }
            }
        }
        return result;
    }

    /**
     * Returns the count of database fields.
     * @return the count
     */
    public int getDatabaseFieldsCount()
    {
        return getDatabaseFields().size();
    }

    /**
     * Returns a database field.
     * @param index the position
     * @return the field
     */
    public DatabaseField getDatabaseField( int index )
    {
        return getDatabaseFields().get( index );
    }

    /**
     * Returns a database field by its name, alias and column.
     * @param name the name, e.g. "Customers.Name"
     * @return the field or null
     */
    public DatabaseField getDatabaseField( String name )
    {
        return find( getDatabaseFields(), name );
    }

    private static <F extends Field> F find( List<F> list, String name )
    {
        for( F field : list )
        {
            if( field.getName().equalsIgnoreCase( name ) )
            {
                return field;
            }
        }
        return null;
    }

    // ---- formula fields

    /**
     * Adds a formula field. Property formulas (type 3) and selection formulas are not listed among the formula
     * fields.
     * @param name the name
     * @param formula the formula text
     * @param formulaType 0 user formula, 1 record selection, 2 group selection, 3 property formula
     * @return the field
     */
    public FormulaField addFormulaField( String name, String formula, int formulaType )
    {
        FormulaField field = new FormulaField( name, formula, formulaType );
        add( field );
        field.setReferences();
        return field;
    }

    /**
     * Returns the count of formula fields.
     * @return the count
     */
    public int getFormulaFieldsCount()
    {
        return formulaFields.size();
    }

    /**
     * Returns a formula field.
     * @param index the position
     * @return the field
     */
    public FormulaField getFormulaField( int index )
    {
        return formulaFields.get( index );
    }

    /**
     * Returns a formula field by its name.
     * @param name the name
     * @return the field or null
     */
    public FormulaField getFormulaField( String name )
    {
        return find( formulaFields, name );
    }

    // ---- user functions

    /**
     * Adds a user function.
     * @param name the name
     * @param formula the code of the function
     * @param syntax the syntax, 1001 or 1002
     * @return the function
     * @throws IllegalArgumentException if a function has the name
     */
    public UserFunction addFunction( String name, String formula, int syntax )
    {
        for( UserFunction function : functions )
        {
            if( function.getName().equalsIgnoreCase( name ) )
            {
                throw new IllegalArgumentException( "A function with the name " + name + " exists." );
            }
        }
        UserFunction function = new UserFunction( functions, name, formula, syntax );
        functions.add( function );
        return function;
    }

    /**
     * Returns the count of user functions.
     * @return the count
     */
    public int getFunctionsCount()
    {
        return functions.size();
    }

    /**
     * Returns a user function by its name.
     * @param name the name
     * @return the function or null
     */
    public UserFunction getFunction( String name )
    {
        for( UserFunction function : functions )
        {
            if( function.getName().equalsIgnoreCase( name ) )
            {
                return function;
            }
        }
        return null;
    }

    /**
     * Returns a user function.
     * @param index the position
     * @return the function
     */
    public UserFunction getFunction( int index )
    {
        return functions.get( index );
    }

    // ---- group name fields

    private List<GroupField> getGroupNameFields()
    {
        List<GroupField> result = new ArrayList<>();
        for( Group group : engine.groups )
        {
            result.add( group.getGroupNameField() );
        }
        return result;
    }

    /**
     * Returns the count of group name fields, one for each group.
     * @return the count
     */
    public int getGroupNameFieldsCount()
    {
        return engine.groups.size();
    }

    /**
     * Returns a group name field.
     * @param index the position
     * @return the field
     * @throws ReportException never in the stand-in
     */
    public GroupField getGroupNameField( int index ) throws ReportException
    {
        return getGroupNameFields().get( index );
    }

    /**
     * Returns a group name field by its name.
     * @param name the name
     * @return the field or null
     */
    public GroupField getGroupNameField( String name )
    {
        return find( getGroupNameFields(), name );
    }

    // ---- prompt fields

    /**
     * Adds a prompt field.
     * @param name the name
     * @param promptText the text shown when asking for the value
     * @param valueType the value type
     * @return the field
     */
    public PromptField addPromptField( String name, String promptText, int valueType )
    {
        PromptField field = new PromptField( name, promptText, valueType );
        add( field );
        return field;
    }

    /**
     * Returns the count of prompt fields.
     * @return the count
     */
    public int getPromptFieldsCount()
    {
        return promptFields.size();
    }

    /**
     * Returns a prompt field.
     * @param index the position
     * @return the field
     */
    public PromptField getPromptField( int index )
    {
        return promptFields.get( index );
    }

    /**
     * Returns a prompt field by its name.
     * @param name the name
     * @return the field or null
     */
    public PromptField getPromptField( String name )
    {
        return find( promptFields, name );
    }

    // ---- SQL expression fields

    /**
     * Adds an SQL expression field for the first data source.
     * @param name the name
     * @param expression the SQL expression
     * @return the field
     */
    public SQLField addSQLField( String name, String expression )
    {
        DatabaseTables tables = engine.databaseTables;
        SQLField field = new SQLField( name, expression, tables.getDatasourceCount() > 0 ? tables.getDatasource( 0 ) : null );
        add( field );
        return field;
    }

    /**
     * Adds an SQL expression field.
     * @param name the name
     * @param valueType the value type
     * @param expression the SQL expression
     * @param datasource the data source that computes it
     * @return the field
     */
    public SQLField addSQLField( String name, int valueType, String expression, Datasource datasource )
    {
        SQLField field = new SQLField( name, expression, datasource );
        field.setValueType( valueType );
        add( field );
        return field;
    }

    /**
     * Returns the count of SQL expression fields.
     * @return the count
     */
    public int getSQLExpressionFieldsCount()
    {
        return sqlFields.size();
    }

    /**
     * Returns an SQL expression field.
     * @param index the position
     * @return the field
     */
    public SQLField getSQLExpressionField( int index )
    {
        return sqlFields.get( index );
    }

    /**
     * Returns an SQL expression field by its name.
     * @param name the name
     * @return the field or null
     */
    public SQLField getSQLExpressionField( String name )
    {
        return find( sqlFields, name );
    }

    // ---- summary fields

    /**
     * Adds a summary field.
     * @param field the field to summarize
     * @param summaryOperation the operation
     * @param name the name
     * @return the summary field
     */
    public SummaryField addSummaryField( Field field, int summaryOperation, String name )
    {
        SummaryField summary = new SummaryField( field, summaryOperation, name );
        add( summary );
        return summary;
    }

    /**
     * Returns the count of summary fields.
     * @return the count
     */
    public int getSummaryFieldsCount()
    {
        return summaryFields.size();
    }

    /**
     * Returns a summary field.
     * @param index the position
     * @return the field
     */
    public SummaryField getSummaryField( int index )
    {
        return summaryFields.get( index );
    }

    /**
     * Returns a summary field by its name.
     * @param name the name
     * @return the field or null
     */
    public SummaryField getSummaryField( String name )
    {
        return find( summaryFields, name );
    }

    /**
     * Removes a summary field.
     * @param index the position
     */
    public void removeSummaryField( int index )
    {
        removeField( summaryFields.get( index ) );
    }

    // ---- sort fields

    /**
     * Adds a sort field.
     * @param field the field to sort by
     * @param sort 0 ascending, 1 descending
     * @return the sort field
     * @throws ReportException never in the stand-in
     */
    public SortField addSortField( Field field, int sort ) throws ReportException
    {
        SortField sortField = new SortField( field, sort );
        add( sortField );
        return sortField;
    }

    /**
     * Adds a sort field.
     * @param refName the reference name of the field to sort by
     * @param sort 0 ascending, 1 descending
     * @return the sort field
     * @throws IllegalArgumentException if no field has the reference name
     */
    public SortField addSortField( String refName, int sort )
    {
        Field field = findByRefName( refName );
        if( field == null )
        {
            throw new IllegalArgumentException( "No field " + refName );
        }
        SortField sortField = new SortField( field, sort );
        add( sortField );
        return sortField;
    }

    /**
     * Returns the count of sort fields.
     * @return the count
     */
    public int getSortFieldsCount()
    {
        return sortFields.size();
    }

    /**
     * Returns a sort field.
     * @param index the position
     * @return the field
     * @throws ReportException never in the stand-in
     */
    public SortField getSortField( int index ) throws ReportException
    {
        return sortFields.get( index );
    }

    /**
     * Moves a sort field.
     * @param from the old position
     * @param to the new position
     */
    public void moveSortField( int from, int to )
    {
        sortFields.add( to, sortFields.remove( from ) );
    }

    /**
     * Removes a sort field.
     * @param index the position
     */
    public void removeSortField( int index )
    {
        removeField( sortFields.get( index ) );
    }

    // ---- special fields

    /**
     * Returns the count of special fields.
     * @return the count
     */
    public int getSpecialFieldsCount()
    {
        return specialFields.size();
    }

    /**
     * Returns a special field.
     * @param specialType the special type, e.g. 0 print date, 7 page number
     * @return the field
     */
    public SpecialField getSpecialField( int specialType )
    {
        return specialFields.get( specialType );
    }

    /**
     * Whether the report reads only tables, no SQL commands or procedures, over one connection.
     * @return true if so
     */
    public boolean onlyTablesAndOneConnection()
    {
        DatabaseTables tables = engine.databaseTables;
        if( tables.getDatasourceCount() != 1 )
        {
            return false;
        }
        Datasource ds = tables.getDatasource( 0 );
        for( int i = 0; i < ds.getTableSourceCount(); i++ )
        {
            if( ds.getTableSource( i ).type != 1 )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes the references to the columns of the table sources of a data source refer to the columns of the same
     * name of one of its table sources.
     * @param alias the alias of the table source whose columns are kept
     * @param datasource the data source
     * @throws ReportException if the data source has no table source with the alias
     */
    public void changeAllAliases( String alias, Datasource datasource ) throws ReportException
    {
        TableSource target = datasource.getTableSource( alias );
        for( int i = 0; i < datasource.getTableSourceCount(); i++ )
        {
            TableSource source = datasource.getTableSource( i );
            for( DatabaseField column : source == target ? new DatabaseField[0] : source.getDatabaseFields() )
            {
                DatabaseField replacement = target.getDatabaseField( column.getShortName() );
                for( ReferenceHolder holder : replacement == null ? new ReferenceHolder[0] : column.getReferenceHolders() )
                {
                    if( holder instanceof FormulaField )
                    {
                        FormulaField formula = (FormulaField)holder;
                        formula.setFormula( formula.getFormula().replace( "{" + column.getRefName() + "}", "{" + replacement.getRefName() + "}" ) );
                    }
                    else if( holder instanceof Element )
                    {
                        ( (Element)holder ).setField( replacement );
                    }
                }
            }
        }
    }
}
