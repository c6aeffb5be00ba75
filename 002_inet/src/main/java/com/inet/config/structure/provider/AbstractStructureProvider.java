package com.inet.config.structure.provider;

/** TODO skeleton own-platform */
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
}
