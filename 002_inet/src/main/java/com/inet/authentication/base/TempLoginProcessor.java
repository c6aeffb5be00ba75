package com.inet.authentication.base;

/** TODO skeleton own-platform */
public class TempLoginProcessor extends com.inet.authentication.LoginProcessor
{
}
