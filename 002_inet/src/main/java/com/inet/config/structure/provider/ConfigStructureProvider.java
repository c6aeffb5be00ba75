package com.inet.config.structure.provider;

/** TODO skeleton own-platform */
public interface ConfigStructureProvider
{
}
