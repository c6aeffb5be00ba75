package com.inet.authentication;

/**
 * An {@link AuthenticationProvider} for the login with the accounts of the operating system or of a directory. All
 * system providers share one row "system" of the authentication settings, in which the user selects one of them.
 */
public interface SystemAuthenticationProvider extends AuthenticationProvider
{
}
