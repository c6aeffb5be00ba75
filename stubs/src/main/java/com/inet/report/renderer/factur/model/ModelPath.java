/*
 * Stand-in for the Factur-X renderer's path of an element in the invoice model: the names from
 * the root down to the element, with the number of the copy of the repeated group it is in.
 */
package com.inet.report.renderer.factur.model;

/**
 * The path of an element, like "/Invoice/Line/Name", or "/Invoice/Line/Name#2" in the second copy
 * of the repeated group "Line". Paths are equal if their text is.
 */
public class ModelPath
{
    private final String path;

    /**
     * Creates a path.
     * @param names the names from the root down to the element, joined with "/"
     * @param number the number of the copy of the repeated group, 0 for the first
     */
    ModelPath( String names, int number )
    {
        path = names + (number > 0 ? "#" + number : "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof ModelPath && path.equals( ((ModelPath)obj).path );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return path.hashCode();
    }

    /**
     * Returns the path as text.
     * @return the path
     */
    @Override
    public String toString()
    {
        return path;
    }
}
