package com.inet.persistence.crypto;

import java.security.GeneralSecurityException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates a {@link CryptoAlgorithm}. Factories are registered as extensions of the server plugin
 * manager; a stored value is decrypted with the factory whose name its header names.
 */
public interface CryptoAlgorithmFactory {

    /**
     * Returns the name of the algorithm, as written in the headers of the values.
     *
     * @return the name
     */
    @Nonnull
    String getAlgorithmName();

    /**
     * Creates the algorithm.
     *
     * @param password the secret
     * @param salt the salt for the key
     * @param data the header of an existing value, or null for a new value
     * @return the algorithm
     * @throws GeneralSecurityException if the algorithm can not be set up
     */
    @Nonnull
    CryptoAlgorithm create( @Nonnull char[] password, @Nonnull byte[] salt, @Nullable EncryptionData data ) throws GeneralSecurityException;
}
