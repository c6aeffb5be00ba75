// Stand-in for the drive plugin's exception for an operation that conflicts with the state of the
// drive (a name that exists already, a changed version, a missing folder).
package com.inet.drive.api;

/**
 * Thrown if a drive operation conflicts with the current state of the drive.
 */
public class DriveOperationConflictException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason
     */
    public DriveOperationConflictException( String message )
    {
        super( message );
    }
}
