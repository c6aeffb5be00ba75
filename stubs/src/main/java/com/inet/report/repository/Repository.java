/*
 * Stand-in for the reporting server's report repository: a place where reports are stored, known
 * by its location.
 */
package com.inet.report.repository;

import java.net.URL;

/**
 * A report repository.
 */
public class Repository
{
    private final URL location;

    /**
     * Creates the repository.
     * @param location the location of the repository
     */
    public Repository( URL location )
    {
        this.location = location;
    }

    /**
     * Returns the location of the repository.
     * @return the location
     */
    public URL getLocation()
    {
        return location;
    }
}
