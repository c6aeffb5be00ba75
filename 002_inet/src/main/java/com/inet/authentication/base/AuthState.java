package com.inet.authentication.base;

/** TODO skeleton own-platform */
class AuthState
{
}
