// Stand-in for the remote web interface's service method: a named method that the web client calls
// with an input and that answers with an output.
package com.inet.remote.gui.angular;

import java.io.IOException;

/**
 * A method of the web interface's service.
 *
 * @param <I> the input type
 * @param <O> the output type
 */
public abstract class ServiceMethod<I, O>
{
    /**
     * Returns the name under which the client calls the method.
     *
     * @return the name
     */
    public abstract String getMethodName();

    /**
     * Runs the method.
     *
     * @param input the input
     * @return the output
     * @throws IOException if the method fails
     */
    public abstract O invoke( I input ) throws IOException;
}
