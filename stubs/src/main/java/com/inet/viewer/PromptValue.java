package com.inet.viewer;

/**
 * Stand-in for the viewer's prompt value.
 */
public abstract class PromptValue
{
}
