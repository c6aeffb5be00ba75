package com.inet.classloader.translations;

/** TODO skeleton own-platform */
public class LabelSearchTag
{
}
