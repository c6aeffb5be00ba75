package com.inet.permissions;

/** TODO skeleton own-platform */
public class AnonymousLoginProcessor extends com.inet.authentication.LoginProcessor
{
}
