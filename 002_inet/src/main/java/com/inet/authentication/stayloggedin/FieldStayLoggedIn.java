package com.inet.authentication.stayloggedin;

/** TODO skeleton own-platform */
public class FieldStayLoggedIn
{
}
