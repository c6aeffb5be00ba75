package com.inet.config.structure.model;

/** TODO skeleton own-platform */
public class ConfigPropertyGroup
{
}
