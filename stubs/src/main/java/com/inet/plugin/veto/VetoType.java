// Stand-in for the server platform's veto type: names a kind of veto (for example the start of a
// search index) and its priority.
package com.inet.plugin.veto;

/**
 * A kind of veto; two types are equal if their names are equal.
 */
public class VetoType
{
    private final String name;

    private final int    priority;

    /**
     * Creates a veto type.
     *
     * @param name the name
     * @param priority the priority; vetoes with lower values are checked first
     */
    public VetoType( String name, int priority )
    {
        this.name = name;
        this.priority = priority;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the priority.
     *
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof VetoType && name.equals( ((VetoType)obj).name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return name;
    }
}
