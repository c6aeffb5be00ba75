/*
 * Stand-in for the report engine's group name field: the field that shows the name of a group.
 */
package com.inet.report;

/**
 * The group name field of a group.
 */
public class GroupField extends Field implements ReferenceHolder
{
    private final Group group;

    /**
     * Creates the group name field of a group.
     * @param group the group
     */
    GroupField( Group group )
    {
        super( 12, "GroupName", 11 );
        this.group = group;
    }

    @Override
    public String getName()
    {
        Field field = group.getField();
        return "GroupName(" + ( field == null ? "" : field.getRefName() ) + ")";
    }

    @Override
    public Group getGroup()
    {
        return group;
    }

    /**
     * Returns the field by which the group groups.
     * @return the field
     */
    @Override
    public Field getField()
    {
        return group.getField();
    }

    /**
     * Returns the type of the group.
     * @return the group type
     */
    public int getGroupType()
    {
        return group.getGroupType();
    }

    @Override
    public ReferencedObject[] getReferencedObjects()
    {
        return group.getField() == null ? new ReferencedObject[0] : new ReferencedObject[] { group.getField() };
    }
}
