package com.inet.permissions;

/** TODO skeleton own-platform */
public class AnonymousAuthenticationProvider implements com.inet.authentication.AuthenticationProvider
{
}
