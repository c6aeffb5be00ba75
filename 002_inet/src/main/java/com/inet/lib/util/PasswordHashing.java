package com.inet.lib.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import com.inet.annotations.InternalApi;

/**
 * Salted hashes of passwords and tokens (PBKDF2 with HMAC SHA-256), written as
 * "iterations:salt:hash" with salt and hash in Base64.
 */
@InternalApi
public class PasswordHashing {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";

    /**
     * Stored in each hash, so changing it leaves existing hashes verifiable.
     */
    private static final int ITERATIONS = 10000;

    /**
     * A 32-byte hash, 44 characters in Base64; the 16-byte salt gives 24.
     */
    private static final int KEY_BITS = 256;

    private PasswordHashing() {
        // static helpers only
    }

    /**
     * Creates a salted hash of the password.
     * @param password the password
     * @return the hash as "iterations:salt:hash"
     */
    @Nonnull
    public static String hash( @Nonnull char[] password ) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes( salt );
        Base64.Encoder encoder = Base64.getEncoder();
        // The iteration count goes in front so that isMatching uses the count the hash was made
        // with.
        return ITERATIONS + ":" + encoder.encodeToString( salt ) + ":" + encoder.encodeToString( pbkdf2( password, salt, ITERATIONS ) );
    }

    /**
     * Checks whether the password gives the hash.
     * @param hash a hash made by {@link #hash(char[])}, may be null
     * @param password the password
     * @return true if it matches; false also for a null or malformed hash
     */
    public static boolean isMatching( @Nullable String hash, @Nonnull char[] password ) {
        if( hash == null ) {
            return false;
        }
        String[] parts = hash.split( ":" );
        // split drops a trailing empty field, so "10000:salt:" also fails here.
        if( parts.length != 3 ) {
            return false;
        }
        try {
            int iterations = Integer.parseInt( parts[0] );
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] expected = decoder.decode( parts[2] );
            // Compares in a time that does not depend on where the bytes differ.
            return MessageDigest.isEqual( expected, pbkdf2( password, decoder.decode( parts[1] ), iterations ) );
        } catch( IllegalArgumentException ex ) {
            return false;
        }
    }

    private static byte[] pbkdf2( char[] password, byte[] salt, int iterations ) {
        try {
            PBEKeySpec spec = new PBEKeySpec( password, salt, iterations, KEY_BITS );
            return SecretKeyFactory.getInstance( ALGORITHM ).generateSecret( spec ).getEncoded();
        } catch( GeneralSecurityException ex ) {
            // This is not an IllegalArgumentException, so isMatching lets a missing algorithm
            // through instead of reporting a mismatch.
            throw new IllegalStateException( ex );
        }
    }
}
