package com.inet.http.servlet;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * An output stream that drops everything that is written.
 */
public class NopServletOutputStream extends ServletOutputStream
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void write( int b )
    {
        // dropped
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write( byte[] b, int off, int len )
    {
        // dropped
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReady()
    {
        // Always ready, so a non-blocking writer never waits. The write listener is ignored and
        // never called.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWriteListener( WriteListener writeListener )
    {
        // no asynchronous output
    }
}
