/*
 * Stand-in for the report engine's group of a report: keeps its field, header and footer areas, order and options.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * A group of a report with a header and a footer area.
 */
public class Group implements Serializable
{
    private int sort;
    private int groupType;
    private BySummaryOrder bySummaryOrder;
    private SpecifiedOrder specifiedOrder;
    private int customizeGroupNameField;
    private DatabaseField groupNameDbField;
    private FormulaField groupNameFormula;
    private FormulaField groupDirectionFormula;
    private int keepTogether;
    private boolean repeatGroupHeader;
    private boolean repeatGroupHeaderWithinFooter;
    private int sectionWillBePrinted;

    /**
     * Returns the sort order of the groups, 0 ascending, 1 descending, others by summary or specified order.
     * @return the sort order of the groups, 0 ascending, 1 descending, others by summary or specified order
     */
    public int getSort()
    {
        return sort;
    }

    /**
     * Sets the sort order of the groups, 0 ascending, 1 descending, others by summary or specified order.
     * @param sort the sort order of the groups, 0 ascending, 1 descending, others by summary or specified order
     */
    public void setSort( int sort )
    {
        this.sort = sort;
    }

    /**
     * Returns the type of grouping.
     * @return the type of grouping
     */
    public int getGroupType()
    {
        return groupType;
    }

    /**
     * Sets the type of grouping.
     * @param groupType the type of grouping
     */
    public void setGroupType( int groupType )
    {
        this.groupType = groupType;
    }

    /**
     * Returns the order of the groups by a summary.
     * @return the order of the groups by a summary
     */
    public BySummaryOrder getBySummaryOrder()
    {
        return bySummaryOrder;
    }

    /**
     * Sets the order of the groups by a summary.
     * @param bySummaryOrder the order of the groups by a summary
     */
    public void setBySummaryOrder( BySummaryOrder bySummaryOrder )
    {
        this.bySummaryOrder = bySummaryOrder;
    }

    /**
     * Returns the order of the groups that the user specified.
     * @return the order of the groups that the user specified
     */
    public SpecifiedOrder getSpecifiedOrder()
    {
        return specifiedOrder;
    }

    /**
     * Sets the order of the groups that the user specified.
     * @param specifiedOrder the order of the groups that the user specified
     */
    public void setSpecifiedOrder( SpecifiedOrder specifiedOrder )
    {
        this.specifiedOrder = specifiedOrder;
    }

    /**
     * Returns the how the group name is made: 0 the group value, 1 a database field, 2 a formula.
     * @return the how the group name is made: 0 the group value, 1 a database field, 2 a formula
     */
    public int getCustomizeGroupNameField()
    {
        return customizeGroupNameField;
    }

    /**
     * Sets the how the group name is made: 0 the group value, 1 a database field, 2 a formula.
     * @param customizeGroupNameField the how the group name is made: 0 the group value, 1 a database field, 2 a formula
     */
    public void setCustomizeGroupNameField( int customizeGroupNameField )
    {
        this.customizeGroupNameField = customizeGroupNameField;
    }

    /**
     * Returns the database field that gives the group name.
     * @return the database field that gives the group name
     */
    public DatabaseField getGroupNameDbField()
    {
        return groupNameDbField;
    }

    /**
     * Sets the database field that gives the group name.
     * @param groupNameDbField the database field that gives the group name
     */
    public void setGroupNameDbField( DatabaseField groupNameDbField )
    {
        this.groupNameDbField = groupNameDbField;
    }

    /**
     * Returns the formula that gives the group name.
     * @return the formula that gives the group name
     */
    public FormulaField getGroupNameFormula()
    {
        return groupNameFormula;
    }

    /**
     * Sets the formula that gives the group name.
     * @param groupNameFormula the formula that gives the group name
     */
    public void setGroupNameFormula( FormulaField groupNameFormula )
    {
        this.groupNameFormula = groupNameFormula;
    }

    /**
     * Returns the formula that gives the sort order.
     * @return the formula that gives the sort order
     */
    public FormulaField getGroupDirectionFormula()
    {
        return groupDirectionFormula;
    }

    /**
     * Sets the formula that gives the sort order.
     * @param groupDirectionFormula the formula that gives the sort order
     */
    public void setGroupDirectionFormula( FormulaField groupDirectionFormula )
    {
        this.groupDirectionFormula = groupDirectionFormula;
    }

    /**
     * Returns the how the group is kept together on a page.
     * @return the how the group is kept together on a page
     */
    public int getKeepTogether()
    {
        return keepTogether;
    }

    /**
     * Sets the how the group is kept together on a page.
     * @param keepTogether the how the group is kept together on a page
     */
    public void setKeepTogether( int keepTogether )
    {
        this.keepTogether = keepTogether;
    }

    /**
     * Returns the whether the group header is repeated on each page.
     * @return the whether the group header is repeated on each page
     */
    public boolean getRepeatGroupHeader()
    {
        return repeatGroupHeader;
    }

    /**
     * Sets the whether the group header is repeated on each page.
     * @param repeatGroupHeader the whether the group header is repeated on each page
     */
    public void setRepeatGroupHeader( boolean repeatGroupHeader )
    {
        this.repeatGroupHeader = repeatGroupHeader;
    }

    /**
     * Returns the whether the repeated group header is printed within the footer.
     * @return the whether the repeated group header is printed within the footer
     */
    public boolean getRepeatGroupHeaderWithinFooter()
    {
        return repeatGroupHeaderWithinFooter;
    }

    /**
     * Sets the whether the repeated group header is printed within the footer.
     * @param repeatGroupHeaderWithinFooter the whether the repeated group header is printed within the footer
     */
    public void setRepeatGroupHeaderWithinFooter( boolean repeatGroupHeaderWithinFooter )
    {
        this.repeatGroupHeaderWithinFooter = repeatGroupHeaderWithinFooter;
    }

    /**
     * Returns the section code of the row where the group is printed.
     * @return the section code of the row where the group is printed
     */
    public int getSectionWillBePrinted()
    {
        return sectionWillBePrinted;
    }

    /**
     * Sets the section code of the row where the group is printed.
     * @param sectionWillBePrinted the section code of the row where the group is printed
     */
    public void setSectionWillBePrinted( int sectionWillBePrinted )
    {
        this.sectionWillBePrinted = sectionWillBePrinted;
    }

    private final Engine engine;

    private final Area header = new Area( 5 );

    private final Area footer = new Area( 6 );

    private final GroupField groupNameField = new GroupField( this );

    private Field field;

    private boolean hierarchicalGrouping;

    private Field parentField;

    private int indentation;

    /**
     * Creates a group that belongs to no report, e.g. a group of a chart.
     */
    public Group()
    {
        this( null, null );
    }

    /**
     * Creates a group with one section in the header and one in the footer.
     * @param engine the engine
     * @param field the field to group by
     */
    Group( Engine engine, Field field )
    {
        this.engine = engine;
        groupNameField.engine = engine;
        header.attach( this, engine );
        header.addSection();
        footer.attach( this, engine );
        footer.addSection();
        setField( field );
    }

    /**
     * Returns the number of this group, from 1 for the outermost group, as {@link Engine#getGroup(int)} takes it.
     * @return the number, or -1 if the group has no report
     */
    public int indexOf()
    {
        return engine == null ? -1 : engine.groups.indexOf( this ) + 1;
    }

    /**
     * Returns the header area.
     * @return the header
     */
    public Area getHeader()
    {
        return header;
    }

    /**
     * Returns the footer area.
     * @return the footer
     */
    public Area getFooter()
    {
        return footer;
    }

    /**
     * Returns the field that shows the name of this group.
     * @return the group name field
     */
    public GroupField getGroupNameField()
    {
        return groupNameField;
    }

    /**
     * Returns the field by which this group groups.
     * @return the field
     */
    public Field getField()
    {
        return field;
    }

    /**
     * Sets the field by which this group groups.
     * @param field the field
     */
    public void setField( Field field )
    {
        if( this.field != null )
        {
            this.field.removeReferenceHolder( groupNameField );
        }
        this.field = field;
        if( field != null )
        {
            field.addReferenceHolder( groupNameField );
        }
    }

    /**
     * Whether the group is a hierarchy of the values of its field and a parent field.
     * @return true for hierarchical grouping
     */
    public boolean getHierarchicalGrouping()
    {
        return hierarchicalGrouping;
    }

    /**
     * Returns the field that gives the parent value of a hierarchical group.
     * @return the parent field or null
     */
    public Field getParentField()
    {
        return parentField;
    }

    /**
     * Returns the indentation of each level of a hierarchical group.
     * @return the indentation in twips
     */
    public int getIndentation()
    {
        return indentation;
    }

    /**
     * Sets the hierarchical grouping.
     * @param hierarchicalGrouping true for hierarchical grouping
     * @param parentField the field that gives the parent value
     * @param indentation the indentation of each level in twips
     * @throws ReportException never in the stand-in
     */
    public void setHierarchicalGrouping( boolean hierarchicalGrouping, Field parentField, int indentation ) throws ReportException
    {
        this.hierarchicalGrouping = hierarchicalGrouping;
        this.parentField = parentField;
        this.indentation = indentation;
    }

    /**
     * Names the group by its number and the field by which it groups, e.g. "Group 1: ORDERS.CUSTOMER".
     * @return the name
     */
    @Override
    public String toString()
    {
        return "Group " + indexOf() + ( field == null ? "" : ": " + field.getName() );
    }
}
