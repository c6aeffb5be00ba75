// Stand-in for the server platform's AES encryption of persisted values: AES in counter mode with a
// 256 bit key derived from the password and salt (PBKDF2), so any position of a value can be
// decrypted on its own. The initialization vector is the parameter in the header of each value.
package com.inet.persistence.crypto.aes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.inet.persistence.RandomAccessRead;
import com.inet.persistence.crypto.CryptoAlgorithm;
import com.inet.persistence.crypto.CryptoAlgorithmFactory;
import com.inet.persistence.crypto.EncryptionData;

/**
 * Creates the AES encryption of persisted values.
 */
public class AESAlgorithmFactory implements CryptoAlgorithmFactory
{
    private static final String       NAME       = "AES/CTR";

    private static final int          ITERATIONS = 65536;

    private static final SecureRandom RANDOM     = new SecureRandom();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAlgorithmName()
    {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CryptoAlgorithm create( char[] password, byte[] salt, EncryptionData data ) throws GeneralSecurityException
    {
        byte[] key = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" ).generateSecret( new PBEKeySpec( password, salt, ITERATIONS, 256 ) ).getEncoded();
        AESAlgorithm algorithm = new AESAlgorithm( new SecretKeySpec( key, "AES" ) );
        if( data != null )
        {
            algorithm.iv = data.getParameters();
        }
        else
        {
            algorithm.reset();
        }
        return algorithm;
    }

    /**
     * AES in counter mode with one key; the initialization vector changes per value.
     */
    private static class AESAlgorithm implements CryptoAlgorithm
    {
        private final SecretKeySpec key;

        private byte[]              iv;

        /**
         * Creates the algorithm.
         *
         * @param key the AES key
         */
        AESAlgorithm( SecretKeySpec key )
        {
            this.key = key;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public EncryptionData getEncryptionData()
        {
            return new EncryptionData( NAME, iv );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void reset()
        {
            iv = new byte[16];
            RANDOM.nextBytes( iv );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public byte[] decryptBlock( long position, byte[] data, boolean last ) throws GeneralSecurityException
        {
            return cipherAt( position, Cipher.DECRYPT_MODE ).doFinal( data );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RandomAccessRead getDecryptRA( RandomAccessRead encrypted )
        {
            return new RandomAccessRead()
            {
                private long position;

                @Override
                public int read() throws IOException
                {
                    byte[] one = new byte[1];
                    return read( one, 0, 1 ) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read( byte[] buf, int offset, int len ) throws IOException
                {
                    int count = encrypted.read( buf, offset, len );
                    if( count > 0 )
                    {
                        try
                        {
                            byte[] plain = cipherAt( position, Cipher.DECRYPT_MODE ).update( buf, offset, count );
                            System.arraycopy( plain, 0, buf, offset, count );
                        }
                        catch( GeneralSecurityException e )
                        {
                            throw new IOException( e );
                        }
                        position += count;
                    }
                    return count;
                }

                @Override
                public void seek( long newPosition ) throws IOException
                {
                    encrypted.seek( newPosition );
                    position = newPosition;
                }

                @Override
                public long length() throws IOException
                {
                    return encrypted.length();
                }

                @Override
                public void close() throws IOException
                {
                    encrypted.close();
                }
            };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public InputStream getDecryptingStream( InputStream encrypted )
        {
            try
            {
                return new CipherInputStream( encrypted, cipherAt( 0, Cipher.DECRYPT_MODE ) );
            }
            catch( GeneralSecurityException e )
            {
                throw new IllegalStateException( e );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public OutputStream getEncryptingStream( OutputStream out ) throws IOException
        {
            try
            {
                return new CipherOutputStream( out, cipherAt( 0, Cipher.ENCRYPT_MODE ) );
            }
            catch( GeneralSecurityException e )
            {
                throw new IOException( e );
            }
        }

        /**
         * Creates a cipher that starts at a byte position of the value: the counter is advanced by
         * the whole blocks before it and the rest of the block is skipped.
         *
         * @param position the byte position
         * @param mode encrypt or decrypt
         * @return the cipher
         * @throws GeneralSecurityException if the cipher can not be set up
         */
        private Cipher cipherAt( long position, int mode ) throws GeneralSecurityException
        {
            byte[] counter = new BigInteger( 1, iv ).add( BigInteger.valueOf( position / 16 ) ).toByteArray();
            byte[] block = new byte[16];
            int length = Math.min( counter.length, 16 );
            System.arraycopy( counter, counter.length - length, block, 16 - length, length );
            Cipher cipher = Cipher.getInstance( "AES/CTR/NoPadding" );
            cipher.init( mode, key, new IvParameterSpec( block ) );
            cipher.update( new byte[(int)(position % 16)] );
            return cipher;
        }
    }
}
