package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldMatcher;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * The association of a data source with a table name. The table name is stored as a {@link QualifiedName}.
 */
public class TableSource2 extends ModelElement implements FieldMatcher, Comparable {

    private int type = 0;

    private String dataSource;

    private String alias;

    private List<ReportField> fields;

    private QualifiedName path;

    private String sqlStatement;

    private boolean quoteStringPrompts = true;

    private List<QueryParameter> parameters = new ArrayList<QueryParameter>();

    /**
     * Creates a table source of the alias type (3).
     *
     * @param datasource
     * @param alias
     * @param sqlStatement
     */
    public TableSource2( String datasource, String alias, String sqlStatement, boolean quoteStringPrompts ) {
        if( datasource == null ) {
            throw new IllegalArgumentException( "null argument 'datasource'" );
        }
        if( alias == null ) {
            throw new IllegalArgumentException( "null argument 'alias'" );
        }
        type = 3;
        dataSource = datasource;
        path = new QualifiedName( null, null, "" );
        this.alias = alias;
        this.sqlStatement = sqlStatement;
        this.quoteStringPrompts = quoteStringPrompts;
    }

    /**
     * Creates a new instance.
     *
     * @param type
     *            One of 0, 1 or 2 (derived table).
     * @param datasource
     *            The name of a data source.
     * @param path
     *            A qualified name for the source table.
     */
    public TableSource2( int type, String datasource, QualifiedName path ) {

        // Type 3 is rejected here; only the alias constructor can create a type-3 source.
        if( type != 0 && type != 1 && type != 2 ) {
            throw new IllegalArgumentException( "illegal argument 'type' " + type );
        }

        if( datasource == null ) {
            throw new IllegalArgumentException( "null argument 'datasource'" );
        }
        if( path == null ) {
            throw new IllegalArgumentException( "null argument 'path'" );
        }

        this.type = type;
        dataSource = datasource;
        this.path = path;
        alias = null;
    }

    /**
     * Constructor for entity instantiation
     */
    public TableSource2() {
        // enable brief xml parse
    }

    /**
     * Gets the table type. One of 0, 1, 2 (derived table) or 3 (alias).
     *
     * @return The current value of the type property of the table source.
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the name of a data source.
     *
     * @return The current value of the datasource property of the table source.
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Gets the table name or the table alias
     *
     * @return the name or alias property
     */
    public String getSourceName() {
        if( type == 3 ) {
            return getEffectiveAlias();
        } else {
            return path.getQualifiedName();
        }
    }

    /**
     * Sets the alias name for the table.
     *
     * @param alias
     *            The new value of the alias property.
     */
    public void setAlias( String alias ) {

        if( alias == null || alias.trim().length() == 0 ) {
            throw new IllegalArgumentException( "Empty alias is not allowed" );
        }

        // Each field is rebuilt with the new alias as its table, keeping its own name, type and
        // field alias. The fields become new objects, not the ones passed in earlier.
        if( fields != null ) {
            // the fields get the new alias as their table
            List<ReportField> newFields = new ArrayList<ReportField>( fields.size() );
            for( ReportField rf : fields ) {
                ReportField copy = new ReportField( rf.getName(), alias, rf.getValueType() );
                copy.setAlias( rf.getAlias() );
                newFields.add( copy );
            }
            fields = newFields;
        }

        this.alias = alias;
    }

    /**
     * Gets the alias name for the table. If no alias is available - use the name
     *
     * @return The current value of the alias property.
     */
    public String getEffectiveAlias() {
        // Falls back to the table name, which is the empty string for type 3 because that
        // constructor sets it so.
        return alias != null ? alias : path.getName();
    }

    /**
     * @return True if the table source has no alias
     */
    public boolean hasNoAlias() {
        return alias == null;
    }

    /**
     * Gets the catalog part of the table name.
     *
     * @return The current value of the catalog property of the table source.
     */
    public String getCatalog() {
        return path.getCatalog();
    }

    /**
     * Gets the schema part of the table name.
     *
     * @return The current value of the schema property of the table source.
     */
    public String getSchema() {
        return path.getSchema();
    }

    /**
     * Gets the name of a table (without "fully-qualified" catalog and/or schema). If the table source has an alias
     * variant, the name will be equals to alias
     *
     * @return The current value of the name property of the table source.
     */
    public String getName() {
        return type == 3 ? getEffectiveAlias() : path.getName();
    }

    /**
     * Gets the fields of the table source.
     *
     * @return The list of ReportFields.
     */
    public List<ReportField> getFields() {
        return fields;
    }

    /**
     * Sets the fields of the table source.
     *
     * @param fields
     *            The new list of ReportFields.
     */
    public void setFields( List<ReportField> fields ) {
        this.fields = fields;
    }

    /**
     * @param sql
     */
    public void setSqlStatement( String sql ) {
        sqlStatement = sql;
    }

    /**
     * @return a not null value, if the table source will be a derived table
     */
    public String getSqlStatement() {
        return sqlStatement;
    }

    /**
     * @return if the sql composer will quote the string prompts
     */
    public boolean isQuoteStringPrompts() {
        return quoteStringPrompts;
    }

    /**
     * @return true, if the table source describes a derived table
     */
    public boolean isDerived() {
        return getType() == 2;
    }

    /**
     * @return true iff this is a table source of the alias type (3)
     **/
    public boolean isAliasType() {
        return getType() == 3;
    }

    @Override
    public boolean isEmpty2() {
        return fields == null || fields.isEmpty();
    }

    /**
     * @return the number of fields in the table source
     */
    public int getFieldCount() {
        return fields == null ? 0 : fields.size();
    }

    /**
     * Compares the passed object with this instance and returns an integer less than, equal to, or greater than zero if
     * this object is less than, equal to, or greater than the specified object.
     *
     * Two objects are considered to be equal if their effective alias, data source, type and path are equal.
     *
     * @param tableDef
     *            The table source to compare with this instance.
     * @return An integer less than, equal to, or greater than zero if this object is less than, equal to, or greater
     *         than the specified object.
     */
    public int compareDefinition( TableSource2 tableDef ) {
        // Sources are ordered by effective alias, then data source, type and path. equals uses
        // this same order, so the fields, parameters and SQL do not affect equality.
        int k = ModelFactory.compareNullable( getEffectiveAlias(), tableDef.getEffectiveAlias() );
        if( k != 0 ) {
            return k;
        }

        k = ModelFactory.compareNullable( this.dataSource, tableDef.dataSource );
        if( k != 0 ) {
            return k;
        }
        if( this.getType() != tableDef.getType() ) {
            // Integer.compare would give the same result; it gives the numeric order of the two
            // types.
            return Integer.valueOf( this.getType() ).compareTo( tableDef.getType() );
        }

        return ModelFactory.compareNullable( path, tableDef.path );
    }

    /**
     * Creates and returns a safe copy of this instance. The SQL statement and the quoting of string prompts are copied
     * for every type.
     *
     * @return A copy of this instance.
     */
    public TableSource2 copy() {
        TableSource2 copy;
        if( isAliasType() ) {
            copy = new TableSource2( this.dataSource, this.alias, this.sqlStatement, this.quoteStringPrompts );
        } else {
            // The alias, SQL statement and quoting flag are carried over for types 0 to 2.
            copy = new TableSource2( this.type, this.dataSource, path.copy() );
            copy.alias = this.alias;
            copy.sqlStatement = this.sqlStatement;
            copy.quoteStringPrompts = this.quoteStringPrompts;
        }
        // The copy gets new lists from XmlUtil, so editing the copy's fields or parameters does
        // not change the original's lists.
        copy.setFields( XmlUtil.copyList( fields ) );
        copy.setParameters( XmlUtil.copyList( parameters ) );
        return copy;
    }

    /**
     * Checks the passed object for equality with this instance.
     *
     * @param obj
     *            The object to compare with this instance.
     * @return True if the object is equal to this instance; otherwise, false.
     */
    @Override
    public boolean equals( Object obj ) {
        return obj instanceof TableSource2 && compareDefinition( (TableSource2)obj ) == 0;
    }

    /**
     * Checks if the two lists of table sources are equals
     *
     * @param first
     * @param second
     * @return true iff the lists are equals
     */
    public static boolean sameSources( List<TableSource2> first, List<TableSource2> second ) {
        TableSource2[] f = first == null ? new TableSource2[0] : first.toArray( new TableSource2[first.size()] );
        TableSource2[] s = second == null ? new TableSource2[0] : second.toArray( new TableSource2[second.size()] );

        // Sorting first makes the comparison ignore order, and it relies on compareTo, which is
        // the definition comparison. Null entries in a list would throw here.
        Arrays.sort( f );
        Arrays.sort( s );

        return Arrays.equals( f, s );
    }

    @Override
    public Element toXml( Document ownerDocument, Locale locale ) {
        // TableSource
        Element element = ownerDocument.createElement( ElementName.TableSource.name() );

        AttributeName.setAttributeValue( element, AttributeName.type, String.valueOf( type ) );
        // The alias attribute is written even when the alias is null; fromXml turns an empty alias
        // back into null.
        element.setAttribute( TableSourceAttribute.datasource.name(), dataSource );

        if( path.getCatalog() != null ) {
            element.setAttribute( TableSourceAttribute.catalog.name(), path.getCatalog() );
        }
        if( path.getSchema() != null ) {
            element.setAttribute( TableSourceAttribute.schema.name(), path.getSchema() );
        }

        AttributeName.setAttributeValue( element, AttributeName.name, path.getName() );
        element.setAttribute( TableSourceAttribute.alias.name(), alias );

        if( sqlStatement != null ) {
            Element sql = ownerDocument.createElement( TableSourceAttribute.sqlStatement.name() );
            sql.appendChild( ownerDocument.createCDATASection( sqlStatement ) );
            element.appendChild( sql );
        }
        // The flag is written only when it is false, matching the default of true that fromXml
        // assumes when the attribute is missing.
        if( !quoteStringPrompts ) {
            element.setAttribute( TableSourceAttribute.quoteStringPrompts.name(), "false" );
        }

        if( fields != null ) {
            for( ReportField reportField : fields ) {
                element.appendChild( reportField.toXml( ownerDocument, locale ) );
            }
        }
        for( QueryParameter qp : parameters ) {
            element.appendChild( qp.toXml( ownerDocument, locale ) );
        }

        return element;
    }

    /**
     * Assigns the state of the format object from the specified XML node.
     *
     * @param element
     *            The XML element expected to have <code>TableSource</code> as node name.
     */
    @Override
    public void fromXml( Element element ) {
        // <TableSource type="0" name="..." catalog="" schema="" datasource="" alias="">
        // <field/><field/>
        // </TableSource>

        type = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.type ) );
        // getAttribute returns an empty string, not null, for an absent attribute, so each
        // optional value is turned back to null here.
        dataSource = element.getAttribute( TableSourceAttribute.datasource.name() );

        String catalog = element.getAttribute( TableSourceAttribute.catalog.name() );
        if( catalog.length() == 0 ) {
            catalog = null;
        }
        String schema = element.getAttribute( TableSourceAttribute.schema.name() );
        if( schema.length() == 0 ) {
            schema = null;
        }

        String name = AttributeName.getAttributeValue( element, AttributeName.name );
        path = new QualifiedName( catalog, schema, name );

        alias = element.getAttribute( TableSourceAttribute.alias.name() );
        if( alias != null && alias.length() == 0 ) {
            alias = null;
        }
        quoteStringPrompts = !"false".equalsIgnoreCase( element.getAttribute( TableSourceAttribute.quoteStringPrompts.name() ) );

        NodeList nl = element.getChildNodes();
        // The fields list is created only when children exist, so a source with none keeps a null
        // list and isEmpty2 returns true.
        if( nl.getLength() > 0 ) {
            fields = new ArrayList<ReportField>();

            for( int i = 0; i < nl.getLength(); i++ ) {
                Node node = nl.item( i );
                if( TableSourceAttribute.sqlStatement.name().equals( node.getNodeName() ) ) {
                    // The SQL text is taken from the first child, which is the CDATA section
                    // written by toXml.
                    sqlStatement = node.getFirstChild().getTextContent();
                } else // check for query prompt
                    if( ElementName.Parameter.name().equals( node.getNodeName() ) ) {
                        QueryParameter qp = new QueryParameter();
                        qp.fromXml( (Element)node );
                        // Parameters are added to the existing list, so calling fromXml twice on
                        // one instance doubles them.
                        parameters.add( qp );
                    } else if( node instanceof Element ) {

                        ReportField rf = new ReportField();
                        rf.fromXml( (Element)node );
                        fields.add( rf );
                    }
            }
        }
    }

    @Override
    public boolean matches( ModelElement obj ) {
        if( !( obj instanceof TableSource2 ) ) {
            return false;
        }

        TableSource2 other = (TableSource2)obj;
        // Two sources match on their effective alias alone, which is narrower than equals.
        return ModelFactory.compareNullable( this.getEffectiveAlias(), other.getEffectiveAlias() ) == 0;
    }

    enum TableSourceAttribute {
        datasource,
        catalog,
        schema,
        name,
        alias,
        sqlStatement,
        quoteStringPrompts
    }

    /**
     * @param parameterList
     */
    public void setParameters( List<QueryParameter> parameterList ) {
        if( parameterList == null ) {
            throw new IllegalArgumentException( "List 'parameters' is null." );
        }

        parameters = parameterList;
    }

    /**
     * @return a not null value
     */
    public List<QueryParameter> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return getEffectiveAlias();
    }

    /**
     * Copy with changed data source.
     *
     * @param tableSource
     * @param dataSource2
     * @param params
     * @return a not null value
     */
    public static TableSource2 copyWithDataSource( TableSource2 tableSource, String dataSource2, boolean params ) {
        TableSource2 copy = tableSource.copy();
        copy.dataSource = dataSource2;
        // The path gets a new QualifiedName with the same parts, so the copy does not share it
        // with the source.
        copy.path = new QualifiedName( tableSource.path.getCatalog(), tableSource.path.getSchema(),
            tableSource.path.getName() );
        return copy;
    }

    /**
     * Copy with alias and SQL.
     *
     * @param tableSource
     * @param alias2
     * @param sql
     * @return a not null value
     */
    public static TableSource2 copyWithAliasAndSql( TableSource2 tableSource, String alias2, String sql ) {
        TableSource2 copy = tableSource.copy();
        copy.setAlias( alias2 );
        copy.setSqlStatement( sql );
        return copy;
    }

    /**
     * Copy with type.
     *
     * @param tableSource
     * @param t
     * @return a not null value
     */
    public static TableSource2 copyWithType( TableSource2 tableSource, int t ) {
        switch( t ) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                throw new IllegalArgumentException( "illegal argument 'type' " + t );
        }
        TableSource2 copy = tableSource.copy();
        // The type is changed without changing the path or alias, so changing the type to or from
        // 3 changes which of them getName uses.
        copy.type = t;
        return copy;
    }

    @Override
    public ModelElement copyModel() {
        return copy();
    }

    @Override
    public int compareTo( Object o ) {
        // Comparing with any object that is not a TableSource2 throws ClassCastException.
        return compareDefinition( (TableSource2)o );
    }
}
