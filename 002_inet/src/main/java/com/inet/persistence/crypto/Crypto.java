package com.inet.persistence.crypto;

import java.security.GeneralSecurityException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.plugin.ServerPluginManager;

/**
 * Finds the registered {@link CryptoAlgorithmFactory} for a value and creates its algorithm.
 */
class Crypto {

    private Crypto() {
        // static helpers only
    }

    /**
     * Creates the algorithm for a value.
     *
     * @param password the secret
     * @param salt the salt for the key
     * @param data the header of an existing value, or null for a new value, which uses the first
     *            registered factory
     * @return the algorithm
     * @throws GeneralSecurityException if no factory fits or the algorithm can not be set up
     */
    @Nonnull
    static CryptoAlgorithm create( @Nonnull char[] password, @Nonnull byte[] salt, @Nullable EncryptionData data ) throws GeneralSecurityException {
        // Factories are tried in the order the plugin manager returns them. For a new value (data
        // null), the first factory wins, so that order decides the algorithm of new values.
        for( CryptoAlgorithmFactory factory : ServerPluginManager.getInstance().get( CryptoAlgorithmFactory.class ) ) {
            if( data == null || factory.getAlgorithmName().equals( data.getAlgorithm() ) ) {
                return factory.create( password, salt, data );
            }
        }
        // This is reached when no factory is registered, or when none has the name written in the
        // header. Only the second case names the algorithm.
        throw new GeneralSecurityException( "No crypto algorithm registered" + ( data == null ? "" : " for " + data.getAlgorithm() ) );
    }
}
