package com.inet.config.structure;

/** TODO skeleton own-platform */
public interface ConfigStructure
{
}
