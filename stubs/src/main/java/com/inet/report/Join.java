/*
 * Stand-in for the report engine's join of two table sources: keeps its join type and its conditions.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A join of two table sources. Each condition links a column of the source with a column of the target.
 */
public class Join implements Serializable
{
    private final TableSource source;

    private final TableSource target;

    private final int joinType;

    /** The columns of the source, one for each condition. */
    final List<DatabaseField> sourceFields = new ArrayList<>();

    /** The columns of the target, one for each condition. */
    final List<DatabaseField> targetFields = new ArrayList<>();

    /** The link types of the conditions, e.g. 0 for equal. */
    final List<Integer> linkTypes = new ArrayList<>();

    /**
     * Creates a join without conditions.
     * @param source the source table
     * @param target the target table
     * @param joinType the join type, e.g. 0 inner join
     */
    Join( TableSource source, TableSource target, int joinType )
    {
        this.source = source;
        this.target = target;
        this.joinType = joinType;
    }

    /**
     * Returns the source table.
     * @return the source
     */
    public TableSource getSourceTableSource()
    {
        return source;
    }

    /**
     * Returns the target table.
     * @return the target
     */
    public TableSource getTargetTableSource()
    {
        return target;
    }

    /**
     * Returns the alias of the source table.
     * @return the alias
     */
    public String getSourceAlias()
    {
        return source.getAlias();
    }

    /**
     * Returns the alias of the target table.
     * @return the alias
     */
    public String getTargetAlias()
    {
        return target.getAlias();
    }

    /**
     * Returns the join type.
     * @return the join type
     */
    public int getJoinType()
    {
        return joinType;
    }

    /**
     * Returns the count of conditions.
     * @return the count
     */
    public int getConditionCount()
    {
        return sourceFields.size();
    }

    /**
     * Returns the columns of the source of the conditions.
     * @return the columns
     */
    public DatabaseField[] getConditionSourceFields()
    {
        return sourceFields.toArray( new DatabaseField[sourceFields.size()] );
    }

    /**
     * Returns the columns of the target of the conditions.
     * @return the columns
     */
    public DatabaseField[] getConditionTargetFields()
    {
        return targetFields.toArray( new DatabaseField[targetFields.size()] );
    }

    /**
     * Returns the name of the source column of a condition.
     * @param index the position of the condition
     * @return the column name
     */
    public String getConditionSourceColumn( int index )
    {
        return sourceFields.get( index ).getShortName();
    }

    /**
     * Returns the name of the target column of a condition.
     * @param index the position of the condition
     * @return the column name
     */
    public String getConditionTargetColumn( int index )
    {
        return targetFields.get( index ).getShortName();
    }

    /**
     * Returns the link type of a condition.
     * @param index the position of the condition
     * @return the link type, e.g. 0 for equal
     */
    public int getConditionLinkType( int index )
    {
        return linkTypes.get( index ).intValue();
    }

    /**
     * Adds a condition.
     * @param sourceColumn the column of the source
     * @param targetColumn the column of the target
     * @param linkType the link type, e.g. 0 equal
     * @throws ReportException if a column does not exist
     */
    public void addCondition( String sourceColumn, String targetColumn, int linkType ) throws ReportException
    {
        DatabaseField sourceField = source.getDatabaseField( sourceColumn );
        DatabaseField targetField = target.getDatabaseField( targetColumn );
        if( sourceField == null || targetField == null )
        {
            throw new ReportException( "There is no column " + ( sourceField == null ? sourceColumn : targetColumn ) + ".", 0 );
        }
        sourceFields.add( sourceField );
        targetFields.add( targetField );
        linkTypes.add( Integer.valueOf( linkType ) );
    }
}
