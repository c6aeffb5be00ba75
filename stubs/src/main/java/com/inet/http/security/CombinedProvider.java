// Stand-in for the server platform's security provider that combines the key stores of the server: gives the type of
// the key store; registers no provider.
package com.inet.http.security;

import java.security.KeyStore;

import javax.annotation.Nonnull;

/**
 * The security provider of the key stores of the server.
 */
public class CombinedProvider
{
    /**
     * @return the type of the key stores of the server, the default type of the Java runtime
     */
    @Nonnull
    public static String getKeystoreType()
    {
        return KeyStore.getDefaultType();
    }
}
