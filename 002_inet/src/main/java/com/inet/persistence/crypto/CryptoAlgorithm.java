package com.inet.persistence.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.annotation.Nonnull;

import com.inet.persistence.RandomAccessRead;

/**
 * An encryption of the values of the persistence, set up with a key and its parameters.
 */
public interface CryptoAlgorithm {

    /**
     * Returns the header data of the values that this algorithm encrypts.
     *
     * @return the header data
     */
    @Nonnull
    EncryptionData getEncryptionData();

    /**
     * Starts a new value: creates new parameters, so the next encrypted value gets a new header.
     *
     * @throws GeneralSecurityException if the algorithm can not be set up
     */
    void reset() throws GeneralSecurityException;

    /**
     * Decrypts a block of the encrypted value.
     *
     * @param position the position of the block in the encrypted value, after the header
     * @param data the encrypted bytes
     * @param last true if the block ends the value
     * @return the plain bytes
     * @throws GeneralSecurityException if decryption fails
     */
    byte[] decryptBlock( long position, byte[] data, boolean last ) throws GeneralSecurityException;

    /**
     * Returns random read access to the plain value.
     *
     * @param encrypted random read access to the encrypted value, after the header
     * @return the plain view
     */
    RandomAccessRead getDecryptRA( RandomAccessRead encrypted );

    /**
     * Returns a stream that decrypts.
     *
     * @param encrypted the encrypted value, after the header
     * @return the plain value
     */
    InputStream getDecryptingStream( InputStream encrypted );

    /**
     * Returns a stream that encrypts what is written into it.
     *
     * @param out the target, after the header
     * @return the stream to write the plain value into
     * @throws IOException if the stream can not be set up
     */
    OutputStream getEncryptingStream( OutputStream out ) throws IOException;
}
