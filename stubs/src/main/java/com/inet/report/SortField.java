/*
 * Stand-in for the report engine's sort field: a field by which the records are sorted.
 */
package com.inet.report;

/**
 * A field by which the records of a report are sorted.
 */
public class SortField extends Field
{
    private final Field field;

    private int sort;

    private FormulaField sortDirectionFormula;

    /**
     * Creates a sort field.
     * @param field the field to sort by
     * @param sort the sort direction, 0 ascending, 1 descending
     */
    SortField( Field field, int sort )
    {
        super( 15, field.getName(), field.getValueType() );
        this.field = field;
        this.sort = sort;
    }

    @Override
    public Field getField()
    {
        return field;
    }

    @Override
    public String getName()
    {
        return field.getRefName();
    }

    @Override
    public int getValueType()
    {
        return field.getValueType();
    }

    /**
     * Returns the sort direction.
     * @return 0 ascending, 1 descending
     */
    public int getSort()
    {
        return sort;
    }

    /**
     * Sets the sort direction.
     * @param sort 0 ascending, 1 descending
     */
    public void setSort( int sort )
    {
        this.sort = sort;
    }

    /**
     * Returns the formula that sets the sort direction.
     * @return the formula or null
     */
    public FormulaField getSortDirectionFormula()
    {
        return sortDirectionFormula;
    }

    /**
     * Sets the formula that sets the sort direction.
     * @param sortDirectionFormula the formula or null
     * @throws ReportException never in the stand-in
     */
    public void setSortDirectionFormula( FormulaField sortDirectionFormula ) throws ReportException
    {
        this.sortDirectionFormula = sortDirectionFormula;
    }
}
