package com.inet.cache.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.inet.cache.InetSerializable;
import com.inet.cache.InetSerializer;

/**
 * Writes and reads an {@link InetSerializable} with the name of its serializer in front, so that it
 * can be read without knowing its type.
 */
class SerializableData
{
    private SerializableData()
    {
        // static helpers only
    }

    /**
     * Writes the value.
     *
     * @param value the value
     * @param output the target, not closed
     * @throws IOException if writing fails
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    static void write( InetSerializable value, OutputStream output ) throws IOException
    {
        InetSerializer serializer = value.getSerializer();
        DataOutputStream out = new DataOutputStream( output );
        // writeUTF puts a two-byte length before the name, so the encoded name is limited to 65535
        // bytes.
        out.writeUTF( serializer.getClass().getName() );
        out.flush();
        // The serializer writes to the underlying stream, right after the flushed name.
        serializer.write( output, value );
        output.flush();
    }

    /**
     * Reads a value written by {@link #write(InetSerializable, OutputStream)}.
     *
     * @param input the data, not closed
     * @return the value
     * @throws IOException if reading fails or the serializer is unknown
     */
    @SuppressWarnings( "rawtypes" )
    static InetSerializable read( InputStream input ) throws IOException
    {
        // DataInputStream reads only the bytes of the name, so the serializer starts reading
        // exactly at its own data.
        String name = new DataInputStream( input ).readUTF();
        try
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The context class loader of the thread is tried first, and this class's loader only
            // when it is null.
            Class<?> clazz = Class.forName( name, true, loader != null ? loader : SerializableData.class.getClassLoader() );
            InetSerializer serializer = (InetSerializer)clazz.getDeclaredConstructor().newInstance();
            return serializer.read( input );
        }
        catch( ReflectiveOperationException | ClassCastException e )
        {
            throw new IOException( "Can not create the serializer " + name, e );
        }
    }
}
