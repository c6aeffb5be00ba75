// Stand-in for the server platform's object streams for cached data: they resolve the classes of
// the read objects through the class loaders of the program and of the jars added at run time.
package com.inet.classloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Object streams for cached and copied data.
 */
public class ObjectStreams
{
    /**
     * Reads objects; classes are found also in the jars added at run time.
     */
    public static class CacheObjectInputStream extends ObjectInputStream
    {
        /**
         * Creates the stream.
         *
         * @param in the underlying stream
         * @throws IOException if the stream header can not be read
         */
        public CacheObjectInputStream( InputStream in ) throws IOException
        {
            super( in );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
        {
            try
            {
                return super.resolveClass( desc );
            }
            catch( ClassNotFoundException e )
            {
                return LoaderUtils.classForName( desc.getName(), null );
            }
        }
    }

    /**
     * Writes objects for a {@link CacheObjectInputStream}.
     */
    public static class CacheObjectOutputStream extends ObjectOutputStream
    {
        /**
         * Creates the stream.
         *
         * @param out the underlying stream
         * @throws IOException if the stream header can not be written
         */
        public CacheObjectOutputStream( OutputStream out ) throws IOException
        {
            super( out );
        }
    }
}
