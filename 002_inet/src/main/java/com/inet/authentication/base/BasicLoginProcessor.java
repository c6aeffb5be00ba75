package com.inet.authentication.base;

/** TODO skeleton own-platform */
public class BasicLoginProcessor
{
}
