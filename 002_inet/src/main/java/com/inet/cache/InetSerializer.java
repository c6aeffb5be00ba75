/*
 * Declares how a value is written to an output stream as bytes and read back from an input stream;
 * the value type and the serializer type each name the other.
 */
package com.inet.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface InetSerializer<V extends InetSerializable<V, S>, S extends InetSerializer<V, S>> {

    void write( OutputStream outputStream, V value ) throws IOException;

    V read(InputStream inputStream) throws IOException;
}
