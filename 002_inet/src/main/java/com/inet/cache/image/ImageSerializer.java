/*
 * Writes an image value with Java object serialization and reads it back, also accepting older
 * stored forms. Reading first tries object deserialization through a nested stream that adjusts
 * class descriptors whose serial version differs from the loaded class. If that fails and the
 * stream supports mark, it rewinds and reads a length-prefixed raw image instead.
 */
package com.inet.cache.image;

import com.inet.cache.InetSerializer;
import com.inet.classloader.LoaderUtils;
import com.inet.logging.LogManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImageSerializer implements InetSerializer<SerializableImage, ImageSerializer> {

    @Override
    public void write( OutputStream outputStream, SerializableImage value ) throws IOException {
        // Each call opens a new ObjectOutputStream, so each record carries its own stream header,
        // which read matches by opening a new ObjectInputStream; flush pushes out buffered bytes
        // without closing the caller's stream.
        final ObjectOutputStream oos = new ObjectOutputStream( outputStream );
        oos.writeObject( value );
        oos.flush();
    }

    @Override
    public SerializableImage read( InputStream inputStream) throws IOException {
        // mark the stream so that the legacy raw image format can be read if the object deserialization fails
        if (inputStream.markSupported()) {
            // The mark limit is what available() reports now, so the later reset is only promised
            // within that many bytes.
            inputStream.mark( inputStream.available() );
        }
        try {
            final Object obj = new LegacyAwareObjectInputStream( inputStream ).readObject();
            // An object read through the backward-compatible class is rebuilt as the current
            // SerializableImage type from its parts.
            if (obj instanceof SerializableImagePre22) {
                final SerializableImagePre22 preImage = (SerializableImagePre22)obj;
                return new SerializableImage( preImage.getImage(), preImage.getRawData(), preImage.getPersistenceKey(), preImage.getOriginalFormat() );
            }
            return (SerializableImage)obj;
        } catch (Throwable t) {
            // Without mark there is no way back to the start of the record, so the first failure
            // is reported, wrapped in an IOException.
            if (!inputStream.markSupported()) {
                LogManager.getApplicationLogger().debug( "Failed to deserialize legacy Image since the input stream does not support mark." );
                throw new IOException(t);
            }
            try {
                inputStream.reset();
                final DataInputStream dis = new DataInputStream( inputStream );
                // The fallback layout is an int byte count followed by encoded image bytes that
                // ImageIO decodes; those same bytes are kept as the raw data.
                int size = dis.readInt();
                byte[] data = new byte[size];
                dis.readFully( data, 0, size );

                BufferedImage readImage = ImageIO.read( new MemoryCacheImageInputStream( new ByteArrayInputStream( data ) ) );
                return new SerializableImage( readImage, data );

            } catch(Throwable t2) {
                // If the fallback also fails, the first failure is rethrown: unchecked ones as
                // they are, and checked ones as an IOException.
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
                if (t instanceof Error) {
                    throw (Error)t;
                }
                if (t instanceof IOException) {
                    throw (IOException)t;
                }
                throw new IOException(t);
            }
        }
    }


    /**
     * Adjusts each class descriptor read from the stream so that objects written under another
     * serial version can still be read.
     */
    private static class LegacyAwareObjectInputStream extends ObjectInputStream {

        public LegacyAwareObjectInputStream( InputStream in ) throws IOException {
            super( in );
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass desc = super.readClassDescriptor();
            Class<?> clazz;
            try {
                // If the named class cannot be loaded here, the descriptor from the stream is
                // returned unchanged.
                clazz = LoaderUtils.classForName( desc.getName(), null );
            } catch (ClassNotFoundException e) {
                // no class, nothing to do
                LogManager.getApplicationLogger().debug( "ImageSerializer: No local class for "+desc.getName() );
                return desc;
            }
            ObjectStreamClass local = ObjectStreamClass.lookup( clazz );
            if (local != null) {
                long localUID = local.getSerialVersionUID();
                long streamUID = desc.getSerialVersionUID();
                if (streamUID != localUID) {
                    // On a version mismatch, a SerializableImage record with exactly one field is
                    // read as SerializableImagePre22; any other mismatch uses the local class's
                    // descriptor, so its fields are read by the local layout.
                    if (clazz == SerializableImage.class && desc.getFields().length == 1) {
                        // we switch to backward compatible class
                        desc = ObjectStreamClass.lookup( SerializableImagePre22.class );
                    } else {
                        // we must use expected class for objects and hope that this can be casted to other version
                        desc = local;
                    }
                }
            }
            return desc;
        }
    }
}
