/*
 * Stand-in for the report engine's status of a run: the errors that happened.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of a run of the engine.
 */
public class EngineStatus
{
    private final List<Throwable> errors = new ArrayList<>();

    /**
     * Records an error of the run.
     * @param error the error
     */
    void addError( Throwable error )
    {
        errors.add( error );
    }

    /**
     * Returns the count of errors.
     * @return the count
     */
    public int getErrorCount()
    {
        return errors.size();
    }

    /**
     * Returns an error.
     * @param index the position
     * @return the error
     */
    public Throwable getError( int index )
    {
        return errors.get( index );
    }
}
