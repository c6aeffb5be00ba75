package com.inet.persistence.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The plain header in front of an encrypted value: a marker, the name of the algorithm and its
 * parameters (like the initialization vector).
 */
public class EncryptionData {

    /**
     * This is the 8 byte marker: the text "ENCRYPT" followed by the format byte 1. A stored value
     * is read as encrypted only if it starts with exactly these bytes.
     */
    private static final byte[] MAGIC = { 'E', 'N', 'C', 'R', 'Y', 'P', 'T', 1 };

    private final String algorithm;

    private final byte[] parameters;

    /**
     * Creates the data for a new encrypted value.
     *
     * @param algorithm the name of the algorithm, as the factory of the algorithm names it
     * @param parameters the parameters of the algorithm
     */
    public EncryptionData( @Nonnull String algorithm, @Nonnull byte[] parameters ) {
        this.algorithm = algorithm;
        // The array is copied so that later changes to the caller's array do not change the
        // header.
        this.parameters = parameters.clone();
    }

    /**
     * Reads the header at the start of the stream. If the stream has none, it is set back to its
     * start, so the stream must support mark and reset.
     *
     * @param stream the value
     * @return the header, or null if the value is not encrypted
     * @throws IOException if reading fails
     */
    @Nullable
    public static EncryptionData get( @Nonnull InputStream stream ) throws IOException {
        // A read limit of the marker length is enough to reset after the 8 bytes of a plain value.
        stream.mark( MAGIC.length );
        byte[] magic = new byte[MAGIC.length];
        int count = 0;
        // A single read may return fewer bytes than asked for, so this loops until the marker is
        // full or the stream ends.
        while( count < magic.length ) {
            int read = stream.read( magic, count, magic.length - count );
            if( read < 0 ) {
                break;
            }
            count += read;
        }
        // A value shorter than 8 bytes, or with another start, is plain. The reset puts the read
        // bytes back, so the caller reads the value from its start.
        if( count < magic.length || !Arrays.equals( magic, MAGIC ) ) {
            stream.reset();
            return null;
        }
        DataInputStream in = new DataInputStream( stream );
        // This mirrors getFileHeader: the name in modified UTF-8 with a 2 byte length, then a 2
        // byte unsigned parameter count and the parameters. If the stream ends inside the header,
        // an EOFException is thrown.
        String algorithm = in.readUTF();
        byte[] parameters = new byte[in.readUnsignedShort()];
        in.readFully( parameters );
        return new EncryptionData( algorithm, parameters );
    }

    /**
     * Whether the value is encrypted; true for every header.
     *
     * @return true
     */
    public boolean isEncrypted() {
        return true;
    }

    /**
     * Returns the name of the algorithm.
     *
     * @return the name
     */
    @Nonnull
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the parameters of the algorithm.
     *
     * @return a copy of the parameters
     */
    @Nonnull
    public byte[] getParameters() {
        return parameters.clone();
    }

    /**
     * Returns the header as it is written in front of the encrypted value.
     *
     * @return the header
     */
    @Nonnull
    public byte[] getFileHeader() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bytes );
            out.write( MAGIC );
            out.writeUTF( algorithm );
            // Only the low 16 bits are written, so the parameters must stay below 65536 bytes to
            // read back. For example, "AES" with 16 parameter bytes gives 8 + 2 + 3 + 2 + 16 = 31
            // header bytes.
            out.writeShort( parameters.length );
            out.write( parameters );
            out.flush();
            return bytes.toByteArray();
        } catch( IOException e ) {
            // a ByteArrayOutputStream does not throw
            throw new IllegalStateException( e );
        }
    }

    /**
     * Returns the size of the header.
     *
     * @return the size in bytes
     */
    public int getHeaderSize() {
        // The whole header is built again on each call.
        return getFileHeader().length;
    }
}
