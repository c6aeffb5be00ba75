package com.inet.config;

/** TODO skeleton own-platform */
public class ModulePriority
{
}
